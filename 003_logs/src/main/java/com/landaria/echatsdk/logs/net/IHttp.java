/*
 * Network contract: blocking get and post calls that return a Result, with SUCCESS and three error
 * codes for a caught exception, a non-2xx reply and a DNS failure.
 */
package com.landaria.echatsdk.logs.net;

import java.util.HashMap;

/**
 * 关于网络层的操作
 * */
public interface IHttp {
    int SUCCESS = 0;
    /** 失败-捕获到异常 **/
    int ERROR_CATCH_EXCEPTION = 1;
    /** 失败-请求了但是系统返回了错误信息 **/
    int ERROR_HTTP = 2;
    /** 失败-DNS 解析失败 **/
    int ERROR_DNS = 3;
    <T> Result<T> get(String url, HashMap<String, String> params, ResponseHandler<T> handle);
    <T> Result<T> post(String url, HashMap<String, Object> params, ResponseHandler<T> handle);
}

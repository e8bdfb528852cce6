/*
 * Serves the page's getStaffInfo request. It reads companyId from the JSON parameters and loads
 * that company's staff list on an IO thread. The list is sent back as a forwardStaffInfo call
 * through callJSFunction. Empty parameters return at once with no reply to the page. A cancelled
 * or failed load still replies with a null value, so the page gets an answer in every case after
 * the task starts.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 转接数据获取
 *
 */

public class GetStaffInfoHandler extends BaseBridge {

    public final static String FUNCTION_NAME = "getStaffInfo";

    public GetStaffInfoHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public String handle(String params) {
        if (TextUtils.isEmpty(params)) {
            return null;
        }

        JSONObject json = JsonUtils.fromJson(params);
        json.optString("visitorId");
        // optLong yields 0 when companyId is absent or not a number, so the query then runs for
        // company 0.
        final long companyId = json.optLong("companyId");

        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {

                List<?> staffs = EChatCore.getInstance().getStaffsRepository().getStaffsByCompany(companyId);

                Map<String, Object> data = new HashMap<>();
                data.put("functionName", "forwardStaffInfo");
                // An empty result is replaced with a fresh empty list; either way the value
                // serializes as a JSON array.
                if (staffs.size() > 0) {
                    data.put("value", staffs);
                } else {
                    data.put("value", new ArrayList<>());
                }

                return GsonUtils.toJson(data);
            }

            @Override
            public void onSuccess(String result) {
                callJSFunction(result);
            }

            @Override
            public void onCancel() {
                callJSFunction("forwardStaffInfo", null);
            }

            @Override
            public void onFail(Throwable t) {
                // Any exception from the lookup, including a null list reaching size(), ends up
                // here and is answered with a null value.
                LogUtils.eTag("EChat_Bridge", t);

                callJSFunction("forwardStaffInfo", null);
            }
        }, 10);
        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }
}

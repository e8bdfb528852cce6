/*
 * Contract for objects that must release their resources when destroyed.
 */
package com.landaria.echatsdk.sdk.pro;

public interface Destroyable {

    /**
     * 当对象销毁时,回调该方法, 请在该方法中进行资源回收工作
     */
    void onDestroy();
}

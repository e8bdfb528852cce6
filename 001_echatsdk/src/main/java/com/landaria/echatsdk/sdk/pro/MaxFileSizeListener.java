/*
 * Turns the picker's over-size signal into a short toast that names the configured file size
 * limit, reading the string through the handler's activity.
 */
package com.landaria.echatsdk.sdk.pro;

import android.text.TextUtils;

import com.echat.matisse.listener.OnMaxFileSizeListener;
import com.landaria.echatsdk.R;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;

public class MaxFileSizeListener implements OnMaxFileSizeListener {

    public final UploadMediaHandler handler;

    public MaxFileSizeListener(UploadMediaHandler handler) {
        this.handler = handler;
    }

    @Override
    public void triggerLimit() {
        // The limit is divided by 1048576 and truncated to int, so a 5242880-byte limit shows as
        // 5; any exception, such as a missing activity, is only logged and no toast appears.
        try {
            //触发上限后的逻辑
            final String tip = handler.getActivity().getString(R.string.echat_exceed_size_limit,
                    (int) ConvertUtils.byte2MemorySize(UploadConfig.InstanceHolder.getInstance().getFileSize(), 1048576));
            if (!TextUtils.isEmpty(tip)) {
                ToastUtils.showShort(tip);
            }
        } catch (Exception e) {
            LogUtils.eTag("EChat_Bridge", e);
        }
    }
}

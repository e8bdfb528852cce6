/*
 * Bridge handler for the page's map function. It requests fine and coarse location permission;
 * once granted, it logs the action and opens MapActivity for a result. When that activity returns
 * RESULT_OK under the same request code, onActivityResult reads the chosen MapPoi and passes it to
 * the page as JSON through callEchatJs, tagged with functionName location. handle itself always
 * returns null, so the page gets the location only through that later call.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatConstants;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.pub.LogContent;
import com.landaria.echatsdk.model.MapPoi;
import com.landaria.echatsdk.permissions.EPermissions;
import com.landaria.echatsdk.permissions.OnPermissionCallback;
import com.landaria.echatsdk.ui.map.MapActivity;
import com.landaria.echatsdk.utils.pub.permission.RealPermissionInterceptor;

import java.util.HashMap;
import java.util.List;

public class MapLocationHandler extends BaseBridge {

    public static final String FUNCTION_NAME = "map";

    public MapLocationHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public String handle(final String value) {

        StringUtils.getString(R.string.echat_permission_map_description);
        EPermissions.with(getActivity())
                .permission(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"})
                .interceptor(new RealPermissionInterceptor(getActivity()))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        LogManager.getInstance().collectLog(LogAction.LOCATION, new LogContent("openLocation"));
                        // This request code is what onActivityResult tests to recognise the
                        // result.
                        getActivity().startActivityForResult(new Intent(getActivity(), MapActivity.class), EChatConstants.REQUEST_CODE_FROM_MAP_LOCATION);
                    }
                });

        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    // Sends the location picked in the map screen back to the page.
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == EChatConstants.REQUEST_CODE_FROM_MAP_LOCATION && resultCode == Activity.RESULT_OK) {
            // The picked place comes back as a serialized MapPoi under the extra_map_poi key.
            final MapPoi mapPoi = (MapPoi) data.getSerializableExtra("extra_map_poi");
            final HashMap<String, Object> result = new HashMap<>();
            result.put("functionName", "location");
            result.put("value", mapPoi);
            // Android requires WebView calls to run on the UI thread, so the JavaScript call is
            // posted there.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentWeb.getJsAccessEntrace().quickCallJs("callEchatJs", GsonUtils.toJson(result));
                }
            });
        }
    }
}

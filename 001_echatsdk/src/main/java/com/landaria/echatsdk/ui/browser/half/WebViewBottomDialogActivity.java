/*
 * Opens web content in a bottom-sheet dialog instead of an activity layout. start() puts the url,
 * bridge flag, company id and init configuration into the intent. initData copies them into a
 * BrowserViewModel and the config field. initView shows the dialog and registers a receiver for
 * forwarded messages, and doBusiness loads the url into the dialog once async SDK init completes.
 * Lifecycle, key and result callbacks go to the dialog's AgentWeb only while isDialogShowing
 * holds, and dismissing the sheet finishes the activity with animations disabled.
 */
package com.landaria.echatsdk.ui.browser.half;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import cn.jzvd.Jzvd;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.agentweb.AgentWebConfig;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.OnePaces;
import com.landaria.echatsdk.core.base.BaseActivity;
import com.blankj.utilcode.util.AppUtils;

import com.landaria.echatsdk.sdk.pro.ServiceBooter;
import com.landaria.echatsdk.sdk.pro.ConfigMissingWarning;
import com.landaria.echatsdk.sdk.pro.ConversationInfo;
import com.landaria.echatsdk.sdk.pro.OnePacesInitializer;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.ui.browser.normal.BrowserViewModel;
import com.landaria.echatsdk.ui.browser.widget.EChatWebviewBottomSheetDialog;
import com.landaria.echatsdk.ui.common.AbstractJavaScriptBridge;

/**
 * Hosts web content in a bottom-sheet dialog rather than in its own layout. Dismissing the dialog
 * finishes the activity. getMode reports 2 for this host.
 */
public class WebViewBottomDialogActivity extends BaseActivity implements ConversationInfo {

    public static final String LOG_TAG = "EChat_BR";

    public OnePaces.Config config;
    public String url;

    /**
     * Does nothing when the context is null. The extra keys written here are the ones initData
     * reads back, and ServiceBooter adds the init configuration to the same intent before launch.
     */
    public static void start(Context pContext, String pUrl, int registerBridge, long companyId) {
        if (pContext != null) {
            Intent i = new Intent(pContext, WebViewBottomDialogActivity.class);
            i.putExtra("extra_brower_url", pUrl);
            i.putExtra("extra_brower_js_params", registerBridge);
            i.putExtra("extra_brower_companyid", companyId);
            ServiceBooter.putInitConfig(i);
            pContext.startActivity(i);
        }
    }

    public BrowserViewModel viewModel;
    public EChatWebviewBottomSheetDialog dialog;
    public ConfigMissingWarning jsHelper = new ConfigMissingWarning();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 26 (Android O) the requested orientation is left unspecified. Every other version
        // uses the screen type configured in EChatCore.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(EChatCore.getInstance().getScreenType());
        }
    }

    @Override
    public void initData(@NonNull Bundle pBundle) {
        // The view model is scoped to this activity, so its values outlive a configuration change.
        // The title LiveData stores the url: an empty url extra falls back to whatever title is
        // held, which may be null on a first launch.
        viewModel = ViewModelProviders.of(this).get(BrowserViewModel.class);
        url = pBundle.getString("extra_brower_url");
        if (!TextUtils.isEmpty(url)) {
            viewModel.title.setValue(url);
        } else {
            url = viewModel.title.getValue();
        }
        // status holds the registerBridge flag and lastUpdateTime holds the company id. Both
        // default to 0 when the extra is absent. getFlags and getCompanyId read them
        // back.
        viewModel.status.setValue(pBundle.getInt("extra_brower_js_params", 0));
        viewModel.lastUpdateTime.setValue(pBundle.getLong("extra_brower_companyid", 0L));
        // Any failure reading or casting the parcelable is swallowed, so config keeps its previous
        // value (null on a fresh instance) and initAsync receives that.
        try {
            config = (OnePaces.Config) pBundle.getParcelable("echat_init_config");
        } catch (Exception e) {

        }
    }

    @Override
    public int bindLayout() {
        // Returns 0 instead of a layout resource, because the visible content is the dialog built
        // in initView.
        return 0;
    }

    @Override
    public void initView(@Nullable Bundle pBundle, @Nullable View view) {
        // The dismiss listener ties the sheet to the activity: however the sheet closes, the host
        // finishes with it.
        dialog = new EChatWebviewBottomSheetDialog(this, R.style.BottomSheetEdit);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();

        if (DebugFlags.isLogEnabled()) {
            AgentWebConfig.debug();
        }

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver is
        // unregistered in onDestroy.
        receiver = new ForwardReceiver();
        IntentFilter f = new IntentFilter("com.landaria.echatsdk.action.FORWARD_OTHER_CONTENT");
        ContextCompat.registerReceiver(this, receiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void doBusiness() {
        // The runnable uses the dialog, so initView must have run before doBusiness. After
        // loading, a debuggable app whose core is still not initialized shows the warning dialog
        // from ConfigMissingWarning.
        OnePacesInitializer.initAsync(this.getApplication(), config, new Runnable() {
            @Override
            public void run() {
                dialog.loadUrl(url);
                if (!EChatCore.getInstance().isInitialized() && AppUtils.isAppDebug()) {
                    jsHelper.showExitDialog(WebViewBottomDialogActivity.this);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDebouncingClick(@NonNull View view) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // isDialogShowing only checks that the dialog and its AgentWeb exist, not that the sheet
        // is visible.
        if (isDialogShowing()) {
            dialog.getAgentWeb().getWebLifeCycle().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // NoClassDefFoundError is caught so pausing still works when the Jzvd video classes
            // are absent at runtime.
            Jzvd.releaseAllVideos();
        } catch (NoClassDefFoundError pError) {

        }

        if (isDialogShowing()) {
            dialog.getAgentWeb().getWebLifeCycle().onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the web content and the receiver that initView set up.
        dialog.getAgentWeb().destroy();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order: a Jzvd player that consumes it, then AgentWeb (for example,
        // page history), then the default activity behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (Jzvd.backPress()) {
                    return true;
                }
            } catch (Exception | NoClassDefFoundError e) {

            }
        }

        if (isDialogShowing() && dialog.getAgentWeb().handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the raw message string to the page function callEchatJsConnect. The call is dropped
     * silently while the dialog or its AgentWeb is missing.
     */
    public void callJsConnect(String pJsMessage) {
        if (dialog != null && dialog.getAgentWeb() != null) {
            dialog.getAgentWeb().getJsAccessEntrace().quickCallJs("callEchatJsConnect", pJsMessage);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The sheet state changes only on a switch to landscape. A return to portrait leaves the
        // sheet as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏处理
            if (dialog != null) {
                dialog.getBehavior().setState(3);
            }
        }
    }

    /**
     * Ignores the requested animations and always passes 0, 0, so every transition this activity
     * asks for, including the one in finish, is disabled.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public long getCompanyId() {
        // Reports 0 until initData has created the view model. Otherwise it returns the company id
        // stored from the intent.
        return viewModel != null ? viewModel.lastUpdateTime.getValue() : 0;
    }

    @Override
    public int getFlags() {
        // Returns the bridge flag that initData stored in status.
        return viewModel.status.getValue();
    }

    @Override
    public int getMode() {
        return 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results reach the dialog's JS bridge, cast to AbstractJavaScriptBridge, only
        // when both the web view and the bridge exist.
        if (isDialogShowing() && dialog.getJsBridge() != null) {
            ((AbstractJavaScriptBridge) dialog.getJsBridge()).onActivityResult(requestCode, resultCode, data);
        }
    }

    public final boolean isDialogShowing() {
        return dialog != null && dialog.getAgentWeb() != null;
    }

    public ForwardReceiver receiver;

    /**
     * Accepts only broadcasts whose extra_sdk_package_name equals this app's package. A missing
     * extra also fails the equals check and is ignored. Empty messages are ignored too, and a
     * non-empty one is passed to callJsConnect.
     */
    public class ForwardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            String orgPackageName = pIntent.getStringExtra("extra_sdk_package_name");
            if (!pContext.getPackageName().equals(orgPackageName)) {
                Log.w(LOG_TAG, "PackageName different, not work");
                return;
            }

            String action = pIntent.getAction();
            if ("com.landaria.echatsdk.action.FORWARD_OTHER_CONTENT".equals(action)) {
                String jsMessage = pIntent.getStringExtra("extra_subscription_message");

                if (!TextUtils.isEmpty(jsMessage)) {
                    callJsConnect(jsMessage);
                }
            }
        }
    }
}

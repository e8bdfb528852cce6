/*
 * Shows web content full screen under a title bar. start() and initData carry the url, bridge flag
 * and company id from the intent into a BrowserViewModel, as in the bottom-sheet host. initView
 * builds a BrowserView, which creates the AgentWeb in this layout, and attaches a BrowserPresenter
 * that installs the page bridge. doBusiness loads the url after async SDK init. Lifecycle, menu
 * and key events go to the view, and activity results go through the presenter to its bridge.
 */
package com.landaria.echatsdk.ui.browser.normal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.OnePaces;
import com.landaria.echatsdk.core.activity.CommonActivity;
import com.landaria.echatsdk.core.activity.CommonActivityTitleView;
import com.blankj.utilcode.util.AppUtils;
import com.landaria.echatsdk.sdk.pro.ServiceBooter;
import com.landaria.echatsdk.sdk.pro.EChatTitleView;
import com.landaria.echatsdk.sdk.pro.ConfigMissingWarning;
import com.landaria.echatsdk.sdk.pro.ConversationInfo;
import com.landaria.echatsdk.sdk.pro.OnePacesInitializer;

/**
 * Full-screen browser with a title bar. Content and the back key are handled by BrowserView, and
 * page bridging by BrowserPresenter. getMode reports 1.
 */
public class BrowserActivity extends CommonActivity implements ConversationInfo {

    public static final String LOG_TAG = "EChat_BR";

    public BrowserViewModel viewModel;
    public BrowserView view;
    public OnePaces.Config config;
    public String url;
    public ConfigMissingWarning jsHelper = new ConfigMissingWarning();

    /**
     * Returns a real resource id, so bindTitleView takes its resource branch.
     */
    @Override
    public int bindTitleRes() {
        return R.string.title_default;
    }

    @Override
    public int bindLayout() {
        return R.layout.echat_content;
    }

    @Override
    public boolean isSupportScroll() {
        return false;
    }

    /**
     * Does nothing when the context is null. It writes the same extras that initData reads.
     */
    public static void start(Context pContext, String pUrl, int registerBridge, long companyId) {
        if (pContext != null) {
            Intent i = new Intent(pContext, BrowserActivity.class);
            i.putExtra("extra_brower_url", pUrl);
            i.putExtra("extra_brower_js_params", registerBridge);
            i.putExtra("extra_brower_companyid", companyId);
            ServiceBooter.putInitConfig(i);
            pContext.startActivity(i);
        }
    }

    @Override
    public long getCompanyId() {
        return viewModel != null ? viewModel.lastUpdateTime.getValue() : 0;
    }

    @Override
    public int getFlags() {
        return viewModel.status.getValue();
    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public String getTAG() {
        return LOG_TAG;
    }

    /**
     * Uses the title resource unless bindTitleRes returns -1. Otherwise it uses the bindTitle
     * text, and returns null (no title view) when that text is empty.
     */
    @Override
    public CommonActivityTitleView bindTitleView() {
        CommonActivityTitleView titleView = null;
        int titleRes = bindTitleRes();
        if (titleRes != -1) {
            titleView = new EChatTitleView(this, titleRes, isSupportScroll());
        } else {
            CharSequence title = bindTitle();
            if (!TextUtils.isEmpty(title)) {
                titleView = new EChatTitleView(this, title, isSupportScroll());
            }
        }
        return titleView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always applies the configured screen type. Unlike the bottom-sheet host, API 26 gets no
        // special case.
        setRequestedOrientation(EChatCore.getInstance().getScreenType());
    }

    @Override
    public void initData(@Nullable Bundle pBundle) {
        super.initData(pBundle);

        // The title LiveData stores the url. When the extra is empty, the url falls back to the
        // held value, which may be null.
        viewModel = ViewModelProviders.of(this).get(BrowserViewModel.class);
        url = pBundle.getString("extra_brower_url");
        if (!TextUtils.isEmpty(url)) {
            viewModel.title.setValue(url);
        } else {
            url = viewModel.title.getValue();
        }
        // status holds the bridge flag and lastUpdateTime holds the company id. Both default to 0.
        viewModel.status.setValue(pBundle.getInt("extra_brower_js_params", 0));
        viewModel.lastUpdateTime.setValue(pBundle.getLong("extra_brower_companyid", 0L));

        try {
            // A failed read or cast leaves config null, and that null is what initAsync then
            // receives.
            config = (OnePaces.Config) pBundle.getParcelable("echat_init_config");
        } catch (Exception e) {

        }
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, @Nullable View view) {
        super.initView(savedInstanceState, view);
        // BrowserView looks up R.id.container in its constructor, so the layout from bindLayout
        // must already be in place when super.initView returns.
        this.view = new BrowserView(this);
        this.view.addPresenter(new BrowserPresenter());
    }

    @Override
    public void doBusiness() {
        // Needs the view from initView. A debuggable app whose core remains uninitialized after
        // init sees the ConfigMissingWarning dialog.
        OnePacesInitializer.initAsync(this.getApplication(), config, new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
                if (!EChatCore.getInstance().isInitialized() && AppUtils.isAppDebug()) {
                    jsHelper.showExitDialog(BrowserActivity.this);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle forward is skipped while the view has no AgentWeb.
        if (view.getAgentWeb() != null) {
            view.getAgentWeb().getWebLifeCycle().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (view.getAgentWeb() != null) {
            view.getAgentWeb().getWebLifeCycle().onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The web lifecycle is destroyed before super.onDestroy runs.
        if (view.getAgentWeb() != null) {
            view.getAgentWeb().getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The view always inflates the close menu and returns true, so the super call runs only if
        // that changes.
        if (view.onCreateMenu(menu)) {
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close finishes the activity, and Home steps back in web history. Other items fall
        // through to the default handling.
        if (view != null && view.onMenuItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view handles the video player and the web back stack first. Only unconsumed keys
        // reach the default handling.
        if (view.onKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter is looked up by class and passes the result on to its JS bridge.
        view.getPresenter(BrowserPresenter.class)
                .onActivityResult(requestCode, resultCode, data);
    }

}

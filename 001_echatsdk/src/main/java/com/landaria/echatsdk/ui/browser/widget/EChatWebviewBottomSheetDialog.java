/*
 * A bottom-sheet dialog that hosts a web page. initView runs from both constructors: it inflates
 * the toolbar layout and wraps an EChatCustomWebview in AgentWeb. It also exposes a
 * NoChatJavaScriptBridge to the page and registers that bridge on the activity lifecycle. show()
 * installs the webview's touch sharing on the sheet, and onStop destroys the webview and
 * unregisters the bridge. The toolbar title follows the page title, and its back arrow walks web
 * history before dismissing.
 */
package com.landaria.echatsdk.ui.browser.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.agentweb.AgentWebView;
import com.landaria.echatsdk.agentweb.DefaultWebClient;
import com.landaria.echatsdk.agentweb.IAgentWebSettings;
import com.landaria.echatsdk.agentweb.PermissionInterceptor;
import com.landaria.echatsdk.agentweb.WebChromeClient;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.sdk.pro.CustomJsWebSettings;
import com.landaria.echatsdk.ui.common.NoChatJavaScriptBridge;

import java.lang.ref.WeakReference;

public class EChatWebviewBottomSheetDialog extends EChatBottomSheetDialog {

    public static final String TAG = "EChatWeb";

    public EChatCustomWebview webview;

    public AgentWeb agentWeb;

    public boolean canGoBack = true;

    public boolean showNavigation = true;

    public LinearLayout toolbarClose;
    public ImageView toolbarNavigation;
    public TextView toolbarTitle;

    public NoChatJavaScriptBridge jsBridge;

    public WeakReference<FragmentActivity> activityRef = null;

    /**
     * Returns false for every request, so no permission is intercepted; in debug builds it logs
     * the URL, the permissions as JSON and the action.
     */
    public PermissionInterceptor permissionInterceptor = new PermissionInterceptor() {

        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            if (DebugFlags.isDebugEnabled()) {
                Log.i(TAG, "mUrl:" + url + "  permission:" + GsonUtils.toJson(permissions) + " action:" + action);
            }
            return false;
        }
    };

    public AgentWeb getAgentWeb() {
        return agentWeb;
    }

    public NoChatJavaScriptBridge getJsBridge() {
        return jsBridge;
    }

    /**
     * The context must be a FragmentActivity, because initView casts it and throws
     * ClassCastException otherwise.
     */
    public EChatWebviewBottomSheetDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public EChatWebviewBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    /**
     * Does nothing while no webview exists.
     */
    public void loadUrl(String url) {
        if (webview == null) return;
        webview.loadUrl(url);
    }

    public void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    /**
     * Applies the visibility at once, because initView has already run from the constructor.
     */
    public void setShowNavigation(boolean showNavigation) {
        this.showNavigation = showNavigation;
        toolbarNavigation.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
    }

    /**
     * Overrides Dialog.setTitle(int) so a string resource shows in the custom toolbar rather than
     * a window title.
     */
    public void setTitle(@StringRes final int resId) {
        final String title = getContext().getResources().getText(resId).toString();
        setToolbarTitle(title);
    }

    public void setToolbarTitle(String title) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏时直接展开
            getBehavior().setState(3);
        }
    }

    /**
     * Tears down the webview: it is detached from its parent, blanked, stopped and stripped of its
     * clients before destroy(). The bridge then leaves the activity lifecycle; if the activity was
     * collected, get() returns null and the exception is ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (webview != null) {
            webview.clearHistory();
            ViewGroup parent = (ViewGroup) webview.getParent();
            if (parent != null) {
                parent.removeView(webview);
            }
            webview.loadUrl("about:blank");
            webview.stopLoading();
            webview.setWebChromeClient(null);
            webview.setWebViewClient(null);
            webview.destroy();
        }
        try {
            activityRef.get().getLifecycle().removeObserver(jsBridge);
        } catch (Exception ignored) {
        }
    }

    /**
     * Installs the touch listener on each show; this works because initView already turned
     * openTouchInject on.
     */
    @Override
    public void show() {
        super.show();
        webview.attachContainer(getBottomSheet());
    }

    public final void initView(Context context) {
        // Kept weakly so the dialog does not hold the activity alive; later uses of get() in
        // initView assume it is still reachable.
        activityRef = new WeakReference<>((FragmentActivity) context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.echat_layout_dialog_webview, null);
        final RelativeLayout toolbar_layout = dialogView.findViewById(R.id.toolbarLayout);
        //得到toolbar各个部件
        toolbarNavigation = dialogView.findViewById(R.id.ivToolbarNavigation);
        toolbarTitle = dialogView.findViewById(R.id.tvToolbarTitle);
        toolbarClose = dialogView.findViewById(R.id.llToolbarClose);
        setupToolbarBackground(context, toolbar_layout);

        //初始化webview
        webview = new EChatCustomWebview(context);
        webview.setOpenTouchInject(true);

        FrameLayout webViewContainer = dialogView.findViewById(R.id.container);
        // -1 is MATCH_PARENT, so the webview fills the container in both directions.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);

        // chromeClient and permissionInterceptor are instance-field initializers, so they are
        // already set when the constructor runs initView. setWebView makes AgentWeb wrap this
        // custom webview, and go(null) starts without a page; callers load pages via loadUrl.
        agentWeb = AgentWeb.with(activityRef.get())//传入Activity
                .setAgentWebParent(webViewContainer, lp)//传入AgentWeb 的父控件。
                .useDefaultIndicator()//使用默认进度条
                .setPermissionInterceptor(permissionInterceptor)
                .setAgentWebWebSettings(createWebSettings())//设置 IAgentWebSettings。
                .setWebChromeClient(chromeClient)//WebChromeClient
                .setMainFrameErrorView(R.layout.echat_agentweb_error_page, -1) //自定义加载失败的布局
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他页面时，弹窗质询用户前往其他应用
                .interceptUnkownUrl()
                .setWebView(webview)
                .createAgentWeb()//创建AgentWeb。
                .ready()//设置 WebSettings。
                .go(null);
        // The bridge is visible to page scripts as EchatJsBridge and observes the activity
        // lifecycle until onStop removes it.
        jsBridge = new NoChatJavaScriptBridge(activityRef.get(), agentWeb);
        agentWeb.getJsInterfaceHolder().addJavaObject("EchatJsBridge", jsBridge);
        activityRef.get().getLifecycle().addObserver(jsBridge);
        if (!showNavigation) {
            toolbarNavigation.setVisibility(View.GONE);
        }
        //设置关闭点击事件
        toolbarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        toolbarNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    dismiss();
                }
            }
        });
        setContentView(dialogView);

        //webview滑动拦截回调
        webview.setMoveCallbak(new EChatCustomWebview.MoveCallback() {
            @Override
            public boolean shouldIntercept() {
                //由弹窗决定是否拦截
                return shouldInterceptTouch();
            }
        });
    }

    /**
     * Empty titles are skipped, so the toolbar keeps the last non-empty title or the one set by
     * setTitle.
     */
    public final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                setToolbarTitle(title);
            }
        }
    };

    /**
     * Needs activityRef set, so it must run after initView assigns it.
     */
    public final IAgentWebSettings createWebSettings() {
        return new CustomJsWebSettings(activityRef.get());
    }

    /**
     * toolbar背景
     */
    public final void setupToolbarBackground(Context context, RelativeLayout toolbar_layout) {
        //背景圆角
        final float radius = 10;
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, giving 10
        // px rounded top corners and square bottom corners.
        float[] outerR = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        RectF rect = new RectF(0, 0, 0, 0);
        float[] innerR = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        RoundRectShape rr = new RoundRectShape(outerR, rect, innerR);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        //背景颜色跟随主题色
        final TypedValue value = new TypedValue();
        // The resolved theme colorPrimary in value.data is used directly as the paint's ARGB
        // color.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        drawable.getPaint().setColor(value.data);
        // setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            toolbar_layout.setBackground(drawable);
        } else {
            toolbar_layout.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 调用js
     */
    public final void callJs(String script) {
        // evaluateJavascript exists from API 19; on older devices the script goes through loadUrl,
        // so it must then be a javascript: URL.
        if (Build.VERSION.SDK_INT >= 19) {
            ((AgentWebView) webview).evaluateJavascript(script, null);
        } else {
            ((AgentWebView) webview).loadUrl(script);
        }
    }

}

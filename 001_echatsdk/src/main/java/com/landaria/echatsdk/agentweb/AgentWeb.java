/*
 * Wraps one WebView in a FrameLayout, with an optional thin progress bar and an error layout that
 * is inflated when first needed, and adds that frame to the builder's parent as soon as
 * createAgentWeb runs. Calls go in this order: with(activity), the builder setters,
 * createAgentWeb, ready() to apply the settings, then go(url). The clients get a back-reference to
 * this object, so page events can drive the progress bar and the error view. The inner helpers all
 * act on the same webView field, and the loader and JS access pass their WebView calls through
 * runOnMain.
 */
package com.landaria.echatsdk.agentweb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * The SDK's WebView wrapper. Its builder puts a WebView, with an optional progress bar and
 * error view, into a parent and sets its clients; ready() applies the settings. It then hands out
 * the URL loader, the JS access, the JS interface holder and the lifecycle of that WebView.
 */
public class AgentWeb {

    /**
     * Log tag used when STRICT_CHECK refuses a JS object.
     */
    public static final String TAG = "AgentWeb";

    /**
     * STRICT_CHECK: only objects that expose @JavascriptInterface methods are given to the page.
     */
    public enum SecurityType {
        /**
         * This is the only value; a null securityType means objects are added without any check.
         */
        STRICT_CHECK
    }

    public final Activity activity;
    public final WebView webView;
    public final FrameLayout frameLayout;
    public final ProgressBar indicator;
    /**
     * A value of zero or below means no error view; the builder's default is -1.
     */
    public final int errorLayout;
    /**
     * A value of -1 makes the whole error layout act as the reload button.
     */
    public final int reloadViewId;
    /**
     * Not final: it is inflated on the first showErrorView and reused after that.
     */
    public View errorView;
    public final IAgentWebSettings settings;
    public final PermissionInterceptor permissionInterceptor;
    public final SecurityType securityType;
    public final DefaultWebClient.OpenOtherPageWays openOtherPageWays;
    /**
     * WebViewClient returns this as its override result for a non-web link that no installed app
     * can open.
     */
    public final boolean interceptUnknownUrl;
    /**
     * Bound to the main looper, so runOnMain can post work there from any thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Inner, non-static classes, so each one reaches this instance's webView and its runOnMain.
     */
    public final JsAccessEntrace jsAccessEntrace = new JsAccessEntrace();
    public final JsInterfaceHolder jsInterfaceHolder = new JsInterfaceHolder();
    public final UrlLoader urlLoader = new UrlLoader();
    public final WebLifeCycle webLifeCycle = new WebLifeCycle();

    public static AgentBuilder with(FragmentActivity activity) {
        return new AgentBuilder(activity);
    }

    /**
     * builder.parent must already be set through setAgentWebParent; a null parent throws
     * NullPointerException at the addView below.
     */
    AgentWeb(AgentBuilder builder) {
        activity = builder.activity;
        webView = builder.webView != null ? builder.webView : new AgentWebView(activity);
        settings = builder.settings;
        permissionInterceptor = builder.permissionInterceptor;
        securityType = builder.securityType;
        openOtherPageWays = builder.openOtherPageWays;
        interceptUnknownUrl = builder.interceptUnknownUrl;
        errorLayout = builder.errorLayout;
        reloadViewId = builder.reloadViewId;

        frameLayout = new FrameLayout(activity);
        // -1 is MATCH_PARENT in both directions.
        frameLayout.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        if (builder.useIndicator) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            indicator.setVisibility(View.GONE);
            // This is 3dp in pixels, and the cast truncates: a density of 2.75 gives 8.25, so the
            // bar is 8px high.
            int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
            // It is added after the WebView, so it draws on top along the top edge.
            frameLayout.addView(indicator, new FrameLayout.LayoutParams(-1, height));
        } else {
            indicator = null;
        }
        builder.parent.addView(frameLayout, builder.layoutParams);

        // Each client gets its back-reference before it is installed, so its first callback
        // already sees this AgentWeb.
        WebViewClient webViewClient = builder.webViewClient != null ? builder.webViewClient : new DefaultWebClient();
        webViewClient.agentWeb = this;
        webView.setWebViewClient(webViewClient);
        WebChromeClient chromeClient = builder.webChromeClient != null ? builder.webChromeClient : new WebChromeClient();
        chromeClient.agentWeb = this;
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Applies the settings to the WebView: they get this AgentWeb first, then the WebView, then
     * set their download listener.
     */
    public final void applySettings() {
        // Without settings the WebView keeps the platform defaults, which leave JavaScript off.
        if (settings == null) {
            return;
        }
        if (settings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) settings).bindAgentWebSupport(this);
        }
        settings.toSetting(webView);
        // This passes a null listener; the base AbsAgentWebSettings hands it straight to
        // WebView.setDownloadListener unless a subclass overrides setDownloader.
        if (settings instanceof WebListenerManager) {
            ((WebListenerManager) settings).setDownloader(webView, null);
        }
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public UrlLoader getUrlLoader() {
        return urlLoader;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /**
     * Whatever the builder was given; it may be null.
     */
    public PermissionInterceptor getPermissionInterceptor() {
        return permissionInterceptor;
    }

    /**
     * Goes one page back in the WebView's history.
     *
     * @return false when there is no page to go back to
     */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * The back key walks the page history; any other key, or back without history, is left to
     * the caller.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // The && short-circuits, so back() runs only for the back key. The back key with history
        // goes back and returns true; the menu key returns false and leaves the history as it is.
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    /**
     * After this the frame is detached and the WebView destroyed, so this AgentWeb must not be
     * used again.
     */
    public void destroy() {
        webLifeCycle.onDestroy();
    }

    /**
     * Shows the main-frame error layout over the page; its reload view (the whole layout when the
     * id is -1) hides it again and reloads the page.
     */
    public final void showErrorView() {
        // Without a positive layout id from setMainFrameErrorView, errors leave the page as it is.
        if (errorLayout <= 0) {
            return;
        }
        if (errorView == null) {
            // The frame is passed as parent only so it can generate the layout params;
            // attachToRoot is false because the view is added on its own further down.
            errorView = LayoutInflater.from(activity).inflate(errorLayout, frameLayout, false);
            // If the id is not found, reload is null and no click listener is set; the view then
            // stays visible until the next onPageStarted hides it.
            View reload = reloadViewId == -1 ? errorView : errorView.findViewById(reloadViewId);
            if (reload != null) {
                reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view is hidden before the reload, so it does not cover the new page
                        // while it loads.
                        hideErrorView();
                        webView.reload();
                    }
                });
            }
            // It is added last, so it covers both the WebView and the progress bar.
            frameLayout.addView(errorView, new FrameLayout.LayoutParams(-1, -1));
        }
        errorView.setVisibility(View.VISIBLE);
    }

    public final void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public final void setProgress(int progress) {
        if (indicator != null) {
            indicator.setProgress(progress);
            // The bar shows below 100 and hides at 100. For example, 40 shows it at 40%, and 100
            // hides it.
            indicator.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * WebView calls must be made on the main thread; calls from other threads are posted there.
     */
    public final void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once and in order with the caller; from any
        // other thread it is only queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * The fields are public and the AgentWeb constructor reads them directly; setters only fill
     * them in.
     */
    public static class AgentBuilder {
        public final Activity activity;
        public ViewGroup parent;
        public ViewGroup.LayoutParams layoutParams;
        public boolean useIndicator;
        public PermissionInterceptor permissionInterceptor;
        public IAgentWebSettings settings;
        public WebViewClient webViewClient;
        public WebChromeClient webChromeClient;
        public int errorLayout = -1;
        public int reloadViewId = -1;
        /**
         * Null by default, which means no check on JS objects.
         */
        public SecurityType securityType;
        /**
         * Null by default. WebViewClient then starts the other app's activity directly, because
         * null is neither ASK nor DISALLOW.
         */
        public DefaultWebClient.OpenOtherPageWays openOtherPageWays;
        /**
         * False by default: a link that no app can open is handed back to the WebView to load.
         */
        public boolean interceptUnknownUrl;
        public WebView webView;

        public AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Required before createAgentWeb; without it the constructor has nowhere to attach the
         * frame.
         */
        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            useIndicator = true;
            return this;
        }

        /**
         * Same as the default, which is false.
         */
        public AgentBuilder closeIndicator() {
            useIndicator = false;
            return this;
        }

        public AgentBuilder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            this.permissionInterceptor = permissionInterceptor;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setMainFrameErrorView(int errorLayout, int reloadViewId) {
            this.errorLayout = errorLayout;
            this.reloadViewId = reloadViewId;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType securityType) {
            this.securityType = securityType;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            this.openOtherPageWays = openOtherPageWays;
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        /**
         * The given WebView is added to a new FrameLayout, so it must have no parent yet;
         * otherwise addView throws IllegalStateException.
         */
        public AgentBuilder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        /**
         * This builds the views and attaches them to the parent at once, but applies no settings
         * until ready().
         */
        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    /**
     * The AgentWeb between its creation and its first use.
     */
    public static class PreAgentWeb {
        public final AgentWeb agentWeb;

        public PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * Call ready() before go(), so JavaScript and the other settings are in place for the
         * first load.
         */
        public PreAgentWeb ready() {
            agentWeb.applySettings();
            return this;
        }

        public AgentWeb get() {
            return agentWeb;
        }

        /**
         * @param url loaded at once unless empty
         */
        public AgentWeb go(String url) {
            // TextUtils.isEmpty also treats null as empty, so a null or empty url loads nothing
            // and the AgentWeb is still returned.
            if (!TextUtils.isEmpty(url)) {
                agentWeb.urlLoader.loadUrl(url);
            }
            return agentWeb;
        }
    }

    public class JsAccessEntrace {
        /**
         * Calls the page's global function with each parameter as a JS string, for example
         * quickCallJs("callEchatJs", "{\"functionName\":\"voice\"}") runs
         * callEchatJs("{\"functionName\":\"voice\"}").
         */
        public void quickCallJs(String method, String... params) {
            StringBuilder js = new StringBuilder(method).append('(');
            // A null varargs array gives method(). A null element becomes the JS literal null, so
            // quickCallJs("f", "a", null) runs f("a",null).
            for (int i = 0; params != null && i < params.length; i++) {
                if (i > 0) {
                    js.append(',');
                }
                // JSONObject.quote wraps the value in double quotes and escapes quotes,
                // backslashes and control characters, so a"b becomes "a\"b".
                js.append(params[i] == null ? "null" : JSONObject.quote(params[i]));
            }
            // The script is built on the calling thread; only the evaluation moves to the main
            // thread.
            final String script = js.append(')').toString();
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // The null callback throws away whatever the script returns.
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }

    public class JsInterfaceHolder {
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            // getMethods lists only public methods, inherited ones included, so a
            // @JavascriptInterface on a non-public method does not pass. A null object throws here
            // when STRICT_CHECK is set.
            if (securityType == SecurityType.STRICT_CHECK && !hasJavascriptInterface(object)) {
                Log.e(TAG, name + " has no @JavascriptInterface method and is not given to the page");
                return this;
            }
            // The name becomes the global JS name the page uses to reach the object.
            webView.addJavascriptInterface(object, name);
            return this;
        }

        public final boolean hasJavascriptInterface(Object object) {
            for (Method method : object.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    return true;
                }
            }
            return false;
        }
    }

    public class UrlLoader {
        public void loadUrl(final String url) {
            // Posted like the other WebView calls, so loadUrl may be called from a background
            // thread.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }

    public class WebLifeCycle {
        public void onResume() {
            webView.onResume();
        }

        public void onPause() {
            webView.onPause();
        }

        /**
         * Takes the WebView out of its parent, stops it and frees it.
         */
        public void onDestroy() {
            // This is normally the builder's parent; the check skips a frame that is already
            // detached.
            ViewParent parent = frameLayout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(frameLayout);
            }
            // Loading stops before destroy, so no pending load outlives the WebView.
            webView.stopLoading();
            webView.destroy();
        }
    }
}

/*
 * Hosts the chat page in an embedded web view and exposes it to the presenter as the chat view.
 * The constructor builds the web view inside the layout's web view container with a permission
 * interceptor, bridge settings and an error-aware client. Calls into the page all pass through
 * callEChatjs, which wraps a function name and optional value as JSON for the page's callEchatJs
 * function. A failed main-frame load of the local index page shows the error layout, runs a
 * background recovery and reloads the chat page if recovery succeeds. The shop icon and shop menu
 * item are shared state because the icon may load before or after the menu is created.
 */
package com.landaria.echatsdk.ui.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import cn.jzvd.Jzvd;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.agentweb.AgentWebConfig;
import com.landaria.echatsdk.agentweb.DefaultWebClient;
import com.landaria.echatsdk.agentweb.IAgentWebSettings;
import com.landaria.echatsdk.agentweb.PermissionInterceptor;
import com.landaria.echatsdk.agentweb.WebViewClient;
import com.landaria.echatsdk.core.activity.CommonActivity;
import com.landaria.echatsdk.core.base.mvp.BaseView;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.core.utils.audio.AudioPlayManager;
import com.landaria.echatsdk.core.utils.audio.AudioRecordManager;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.sdk.pro.FragmentBridgeHandler;
import com.landaria.echatsdk.sdk.pro.IllegalConfigWarningDialog;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;
import com.landaria.echatsdk.utils.pub.imageloader.EChatImageLoader;
import com.landaria.echatsdk.utils.pub.imageloader.EChatImageUtils;

import org.json.JSONObject;

public class ChatView extends BaseView<ChatView> implements ChatContract.ChatViewContract {

    /**
     * Set once in the constructor; the lifecycle methods dereference it without a null check, so
     * it must stay non-null.
     */
    public AgentWeb agentWeb;
    public final FrameLayout containerLayout;
    public final FrameLayout webViewLayout;
    public final LinearLayout errorLayout;
    /**
     * Null until createOptionsMenu runs, which is why every icon callback checks it first.
     */
    public MenuItem shopMenuItem;
    /**
     * Caches the last loaded shop icon so a menu created after the load can still show it.
     */
    public Drawable shopIcon;
    public IllegalConfigWarningDialog toastHelper = new IllegalConfigWarningDialog();

    public ChatView(ChatActivity chatActivity) {
        super(chatActivity);
        // The activity's layout must contain these three ids; a missing errorLayout is tolerated
        // because its users null-check it.
        containerLayout = ((Activity) chatActivity).findViewById(R.id.container);
        webViewLayout = ((Activity) chatActivity).findViewById(R.id.webviewLayout);
        errorLayout = ((Activity) chatActivity).findViewById(R.id.errorLayout);
        AgentWebConfig.debug();
        // The interceptor and client fields used here are already set, because Java runs field
        // initializers right after the super call and before this constructor body. The -1, -1
        // layout params fill the parent in both directions. Pages may not open other windows and
        // unknown URL schemes are intercepted.
        agentWeb = AgentWeb.with(getActivity())
                .setAgentWebParent(webViewLayout, new FrameLayout.LayoutParams(-1, -1))
                .closeIndicator()
                .setPermissionInterceptor(permissionInterceptor)
                .setAgentWebWebSettings(createWebSettings())
                .setWebViewClient(webViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .get();
    }

    /**
     * Returns a new bridge handler bound to the current activity on every call; the constructor
     * calls it once.
     */
    public final IAgentWebSettings createWebSettings() {
        return new FragmentBridgeHandler(getActivity());
    }

    /**
     * Returns false for every request and only logs the URL, permissions and action when debug
     * mode is on.
     */
    public PermissionInterceptor permissionInterceptor = new PermissionInterceptor() {
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            if(DebugFlags.isDebugEnabled()) {
                Log.i("EChat_MVP","mUrl:" + url + "  permission:" + GsonUtils.toJson(permissions) + " action:" + action);
            }
            return false;
        }
    };

    public WebViewClient webViewClient = new WebViewClient() {

        // Runs on API 21 and later and receives the request object, so it can ignore sub-resource
        // errors before matching URLs.
        @TargetApi(value = Build.VERSION_CODES.M)
        @RequiresApi(api = 21)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            String requestUrl = request.getUrl().toString();
            int errorCode = error.getErrorCode();
            LogUtils.iTag("EChat_MVP", "onReceivedError:" + error.getDescription() + " isForMainFrame:" + request.isForMainFrame() + " code:" + error.getErrorCode() + " failingUrl:" + requestUrl + " getUrl:" + view.getUrl() + " getOriginalUrl:" + view.getOriginalUrl());
            // Errors in images, scripts or frames do not replace the page with the error layout.
            if (!request.isForMainFrame()) {
                return;
            }
            // -12: bad URL, -2: host lookup failed
            if (requestUrl == null && errorCode != -12) {
                return;
            }
            if(errorCode == -2
                    || requestUrl == null
                    || requestUrl.equals(view.getUrl())
                    || requestUrl.equals(view.getOriginalUrl())){
                handleLoadError(view, errorCode, error.getDescription().toString(), requestUrl);
            }
        }

        // The older callback form without a request object, so it cannot tell main frame from
        // sub-resource and adds its own URL filter instead.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.iTag("EChat_MVP", "onReceivedError:" + description + " code:" + errorCode + " failingUrl:" + failingUrl+ " getUrl:" + view.getUrl() + " getOriginalUrl:" + view.getOriginalUrl());
            if (failingUrl == null && errorCode != -12) {
                return;
            }
            if(errorCode == -2
                    || failingUrl == null
                    || failingUrl.equals(view.getUrl())
                    || failingUrl.equals(view.getOriginalUrl())){
                // Only local file pages ending up here are reported. For example, a host lookup
                // failure on an https page passes the check above but fails here, and a null URL
                // with code -12 passes both earlier checks and then stops here.
                if (failingUrl != null && failingUrl.contains(".html") && failingUrl.startsWith("file")) {
                    handleLoadError(view, errorCode, description, failingUrl);
                }
            }
        }

    };

    @Override
    public AgentWeb getAgentWeb() {
        return agentWeb;
    }

    @Override
    public void callEChatjs(String function, Object message) {
        // Builds {"functionName": function, "value": message}, omitting value when message is
        // null, and passes the JSON text as the single argument of the page's callEchatJs. JSON or
        // script errors are logged and swallowed, so callers never see an exception.
        try {
            JSONObject object = new JSONObject();
            object.put("functionName", function);
            if (message != null) {
                object.put("value", message);
            }
            // A local copy keeps the null check and the call on the same reference.
            AgentWeb agentWebLocal = agentWeb;
            if (agentWebLocal != null) {
                agentWebLocal.getJsAccessEntrace().quickCallJs("callEchatJs", object.toString());
            }
        } catch (Exception e) {
            LogUtils.eTag("EChat_MVP", e);
        }
    }

    @Override
    public void closeChat() {
        if (agentWeb != null) {
            // Closing is handed to the page script; nothing here finishes the activity.
            callEChatjs("closeChat", null);
        }
    }

    @Override
    public void updateShopIcon(String shopIconUrl) {
        // A value that is not a URL, including null, hides the shop item if the menu already
        // exists.
        if (RegexUtils.isURL(shopIconUrl)) {
            // Requests a square icon 24 dp wide, converted to pixels for this screen density.
            int size = ConvertUtils.dp2px(24);
            EChatImageUtils.getImageLoader().loadDrawable(getActivity(), shopIconUrl, size, size, new EChatImageLoader.CustomCallback<Drawable>() {
                @Override
                public void set(Drawable data) {
                    LogUtils.iTag("EChat_MVP", data);
                    if (data != null) {
                        // Cached before touching the menu so createOptionsMenu can apply it later
                        // if the menu does not exist yet.
                        shopIcon = data;
                        if (shopMenuItem != null) {
                            shopMenuItem.setVisible(true);
                            shopMenuItem.setIcon(data);
                        }
                    }
                }

                @Override
                public void clear(Drawable data) {
                    if (shopMenuItem != null) {
                        shopMenuItem.setVisible(false);
                    }
                    shopIcon = null;
                }
            });
        } else if (shopMenuItem != null) {
            shopMenuItem.setVisible(false);
        }
    }

    @Override
    public void updateLogo(String logoUrl) {
        // Captured as final for the async callbacks, which check isFinishing so a late image does
        // not touch the title of a closing activity.
        final ChatActivity activity = (ChatActivity) getActivity();
        // The logo is loaded as a 28 dp square bitmap in pixels.
        int size = ConvertUtils.dp2px(28);
        if (RegexUtils.isURL(logoUrl)) {
            EChatImageUtils.getImageLoader().loadBitmap(activity, logoUrl, size, size, new EChatImageLoader.CustomCallback<Bitmap>() {
                @Override
                public void set(Bitmap data) {
                    LogUtils.iTag("EChat_MVP", "updateLogo " + logoUrl, data, activity.isFinishing());
                    if (!activity.isFinishing()) {
                        ((CommonActivity)activity).getTitleView().showLogo(data);
                    }
                }

                @Override
                public void clear(Drawable data) {
                    LogUtils.iTag("EChat_MVP", "updateLogo " + logoUrl, data);
                    if (!activity.isFinishing()) {
                        ((CommonActivity) activity).getTitleView().clearLogo();
                    }
                }
            });
        } else {
            ((CommonActivity) activity).getTitleView().clearLogo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Besides pausing the web view, leaving the screen releases any playing video, stops and
        // destroys audio recording and stops playback.
        agentWeb.getWebLifeCycle().onPause();
        try {
            // The NoClassDefFoundError catch lets pause proceed when the video player classes are
            // absent at runtime.
            Jzvd.releaseAllVideos();
        } catch (NoClassDefFoundError ignored) {
        }
        AudioRecordManager.getInstance(getActivity()).stopRecord();
        AudioRecordManager.getInstance(getActivity()).destroyRecord();
        AudioPlayManager.getInstance().stopPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        agentWeb.getWebLifeCycle().onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the web view after the base view's own destroy handling.
        agentWeb.getWebLifeCycle().onDestroy();
    }

    @Override
    public void setTitle(CharSequence title) {
        ((ChatActivity) getActivity()).getTitleView().updateTitle(title);
    }

    @Override
    public void loadUrl(String url) {
        // Loads through the web view's URL loader, so the web view client above sees any errors
        // from this load.
        if (agentWeb != null) {
            agentWeb.getUrlLoader().loadUrl(url);
        }
    }

    @Override
    public void showToast(String toast) {
        toastHelper.showWithMessage(getActivity(), toast);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the video player takes it; returning false leaves back
        // handling to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Jzvd.backPress()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        ((Activity) getActivity()).getMenuInflater().inflate(R.menu.echat_menu_close, menu);
        // The inflated menu must contain action_shop; a shop icon that loaded before the menu
        // existed is applied here and the item shown.
        shopMenuItem = menu.findItem(R.id.action_shop);
        if (shopIcon != null) {
            shopMenuItem.setIcon(shopIcon);
            shopMenuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_close) {
            closeChat();
            return true;
        } else if (i == R.id.action_shop) {
            // The shop action is decided by the presenter, looked up by class from the base view.
            getPresenter(ChatPresenter.class).shopActionClick();
            return true;
        }
        return false;
    }

    //加载 H5 发生错误回调，显示错误页面
    public final void e() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void hideErrorLayout() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts only when the failing URL is a file URL containing the updater's index URL; other
     * failures are left alone. It shows the error layout at once, then runs recoverFromFailure on
     * a CPU worker thread.
     */
    public final void handleLoadError(WebView view, int errorCode, String description, String failingUrl) {
        H5ResAutoUpdateUtils resAutoUpdateUtils = H5ResAutoUpdateUtils.getInstance(getActivity());
        String indexUrl = resAutoUpdateUtils.getIndexUrl();

        if (failingUrl != null && failingUrl.contains(indexUrl) && failingUrl.startsWith("file")) {
            e();

            ThreadUtils.executeByCpu(new ThreadUtils.Task<Boolean>() {
                @Override
                public Boolean doInBackground() throws Throwable {
                    return H5ResAutoUpdateUtils.getInstance(getActivity()).recoverFromFailure();
                }

                @Override
                public void onSuccess(Boolean result) {
                    // On a true result the chat page is reloaded through the activity before the
                    // error layout is hidden; a false result, cancellation or failure leaves the
                    // error layout showing.
                    if (result) {
                        if (DebugFlags.isLogEnabled()) {
                            Log.i("EChat_MVP", "[H5 Res] html miss to toggle other slot, reload WebView");
                        }
                        ((ChatActivity) getActivity()).loadChatPage();
                        hideErrorLayout();
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFail(Throwable t) {

                }
            });
        }
    }

}

/*
 * Drives the system WebView's browser UI through a SystemBrowserHost. It shows JavaScript alerts,
 * confirms and geolocation prompts as CustomDialogs, moves the page's fullscreen video view onto
 * the window's decor view and back, and hides the progress bar and reveals the page as loading
 * advances. Titles, permission requests and file choosers go to the host's browser, a DispatchTask
 * or the BrowserActivity. The host holds the state these callbacks share: onShowCustomView sets
 * customView and customViewCallback and onHideCustomView clears them, so the two calls must come
 * in pairs.
 */
package browser;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.greenrobot.eventbus.EventBus;

import app.ValueHolder;
import app.browser.GeolocationClickListener;
import app.browser.JsResultClickListener;
import app.browser.SystemBrowserHost;
import app.ui.CountdownTimer;
import app.ui.CustomDialog;
import app.ui.DialogButtonListener;
import app.webview.BrowserActivity;
import app.webview.MainApplication;
import config.AppSettings;
import tasks.DispatchTask;

/**
 * The system WebView's twin of BrowserChromeClient.
 */
public final class SystemChromeClient extends WebChromeClient {

    public final SystemBrowserHost host;

    public SystemChromeClient(SystemBrowserHost host) {
        this.host = host;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The loading view is inflated on the first call only and cached on the host, so every
        // later call returns the same view.
        if (host.loadingView == null) {
            host.loadingView = LayoutInflater.from(host.activity).inflate(2131427371, null);
        }
        return host.loadingView;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        CustomDialog dialog = new CustomDialog(host.activity);
        dialog.bodyText = host.activity.getString(2131492921);
        // The requesting origin is shown as the dialog's message, and the positive button's
        // listener receives both the callback and that origin.
        dialog.htmlMessage = origin;
        dialog.positiveText = host.activity.getString(2131492911);
        dialog.positiveListener = new GeolocationClickListener(callback, origin, 0);
        dialog.negativeText = host.activity.getString(2131492909);
        dialog.negativeListener = new DialogButtonListener(4);
        dialog.show();
    }

    @Override
    public void onHideCustomView() {
        // With fakeVideo on, onShowCustomView never attached a view, so there is nothing to take
        // down; the same holds when no view is showing.
        if (AppSettings.fakeVideo || host.customView == null) {
            return;
        }
        Activity activity = host.activity;
        // An empty videoRotate restores landscape orientation, and any other value restores
        // portrait.
        activity.setRequestedOrientation(AppSettings.videoRotate.equals("") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        host.customView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(host.customView);
        // The field is cleared before the WebView is told, because onShowCustomView refuses a new
        // view while customView is non-null.
        host.customView = null;
        host.customViewCallback.onCustomViewHidden();
        host.webView.setVisibility(View.VISIBLE);
        // Fullscreen returns to the user's setting instead of staying on, as onShowCustomView left
        // it.
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(AppSettings.fullscreen);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return showJsDialog(2131492921, message, result, 0);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return showJsDialog(2131492922, message, result, 2);
    }

    /**
     * The negative button gets cancelKind and the positive one cancelKind + 1, so an alert uses
     * codes 0 and 1 and a confirm uses 2 and 3. Returning true tells the WebView that the dialog
     * is handled here, so it waits for the JsResult to be answered.
     */
    private boolean showJsDialog(int titleId, String message, JsResult result, int cancelKind) {
        CustomDialog dialog = new CustomDialog(host.activity);
        dialog.bodyText = host.activity.getString(titleId);
        dialog.htmlMessage = message;
        dialog.positiveText = host.activity.getString(2131492911);
        dialog.positiveListener = new JsResultClickListener(result, cancelKind + 1);
        dialog.negativeText = host.activity.getString(2131492909);
        dialog.negativeListener = new JsResultClickListener(result, cancelKind);
        dialog.show();
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The request is answered on the UI thread by a DispatchTask with code 6 and this client
        // as its source.
        host.activity.runOnUiThread(new DispatchTask(this, 6, request));
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Thresholds: once host.progress is at least 95 and the page reports at least 40, the bar
        // animates from its current value to 100. At 40 the bar hides, and at 60 a hidden page is
        // made visible, so at 50 the bar is already gone while the page may still be hidden.
        int current = host.progress;
        if (current >= 95 && progress >= 40) {
            host.animateProgress(current, 100, 100);
        }
        if (progress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
        }
        if (progress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title goes to setUrlAndLoad only when a browser is attached; otherwise it is
        // dropped.
        if (host.browser != null) {
            host.browser.setUrlAndLoad(title);
        }
    }

    @Override
    public void onShowCustomView(View customView, CustomViewCallback callback) {
        EventBus.getDefault().post(new ValueHolder(332341));
        // The flags and the switch to fullscreen are set before the view is accepted or refused,
        // so they change in both cases.
        MainApplication.videoPortrait = AppSettings.videoRotate.equals("");
        MainApplication.videoFullscreen = true;
        Activity activity = host.activity;
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(true);
        }
        // With fakeVideo on, or a view already showing, the new view is dismissed at once through
        // its own callback and is never attached.
        if (AppSettings.fakeVideo || host.customView != null) {
            callback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);
            // A view can have only one parent, and addView throws if it already has one, so the
            // view is detached first.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            host.customView = customView;
            host.customViewCallback = callback;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // This path casts the activity to BrowserActivity without checking; it drops the menu
        // popup under view 2131230880 and starts a CountdownTimer with it.
        if (AppSettings.popup) {
            PopupWindow popup = ((BrowserActivity) activity).menuPopup;
            popup.showAsDropDown(activity.findViewById(2131230880));
            new CountdownTimer(popup).start();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // The callback is left on the activity to be answered later from its menu dialog;
        // returning true makes the WebView wait for it.
        BrowserActivity activity = (BrowserActivity) host.activity;
        activity.uploadCallbackSystem = filePathCallback;
        activity.showMenuDialog();
        return true;
    }
}

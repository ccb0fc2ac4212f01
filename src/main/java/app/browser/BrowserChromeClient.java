/*
 * Handles the X5 web view's chrome callbacks for a browser screen, reading and updating shared
 * state in BrowserHost: the activity, web view, progress bar, loading view and full-screen video
 * view. Page alerts, confirms and geolocation prompts appear as CustomDialog instances whose
 * button listeners complete the page's pending result. onShowCustomView and onHideCustomView work
 * as a pair: the first stores the video view and its callback in host and attaches the view to the
 * window's decor view, and the second removes it and clears host.customView. File chooser requests
 * store their callback on BrowserActivity and open its menu dialog.
 */
package app.browser;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.webview.BrowserActivity;
import app.webview.DecodeUtils;
import app.webview.MainApplication;
import tasks.DispatchTask;
import app.ui.CountdownTimer;
import app.ui.CustomDialog;
import app.ui.DialogButtonListener;
import org.greenrobot.eventbus.EventBus;
import app.ValueHolder;
import config.AppSettings;

import java.net.URL;

public final class BrowserChromeClient extends WebChromeClient {
    /**
     * Holds all state this client reads or changes; customView and customViewCallback persist here
     * from one callback to the next.
     */
    public final BrowserHost host;

    public BrowserChromeClient(BrowserHost host) {
        this.host = host;
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String input) {
        String decoded;
        try {
            String raw = new String(Base64.decode(input, Base64.DEFAULT));
            String split = "";
            // Any exception from Base64 decoding or from indexing the split result lands in the
            // catch, so the caller gets the raw input back.
            decoded = raw.split(split)[1];
        } catch (Exception exception) {
            return input;
        }
        char apostrophe = '\'';
        String findApostrophe = String.valueOf(apostrophe);
        String replaceApostrophe = String.valueOf(apostrophe);
        // A backslash-quote pair becomes a plain quote, so it\'s turns into it's.
        decoded = decoded.replace("\\" + findApostrophe, replaceApostrophe);
        String lineBreak =  "\n";
        String replaceLineBreak = String.valueOf(lineBreak);
        decoded = decoded.replace("", replaceLineBreak);
        String carriageReturn =  "";
        String replaceCarriageReturn = String.valueOf(carriageReturn);
        return decoded.replace("", replaceCarriageReturn);
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // The view is inflated on first request and cached in host, so later videos reuse the same
        // instance.
        if (host.loadingView == null) {
            host.loadingView = LayoutInflater.from(host.activity).inflate(2131427371, null);
        }
        return host.loadingView;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        String messagePrefix = DecodeUtils.decodeBase64Text(decodeText(""));
        try {
            CustomDialog dialog = new CustomDialog(host.activity);
            dialog.bodyText = host.activity.getString(2131492921);
            dialog.htmlMessage = new StringBuilder(messagePrefix)
                    .append(new URL(host.webView.getUrl()).getHost())
                    .append(DecodeUtils.decodeBase64Text(decodeText("")))
                    .toString();
            dialog.negativeText = DecodeUtils.decodeBase64Text(decodeText(""));
            // Only the negative button's listener gets the geolocation callback and origin; the
            // positive button's listener gets no reference to the callback.
            dialog.negativeListener = new GeolocationClickListener(callback, origin, 0);
            dialog.positiveText = DecodeUtils.decodeBase64Text(decodeText(""));
            dialog.positiveListener = new DialogButtonListener(4);
            dialog.show();
        } catch (Exception unused) {
            // If the current page URL cannot be parsed or the dialog fails, the origin is denied
            // and the choice is not retained.
            callback.invoke(origin, false, false);
        }
    }

    @Override
    public final void onHideCustomView() {
        // In fakeVideo mode onShowCustomView never attaches a view, so there is nothing to remove.
        if (AppSettings.fakeVideo) {
            return;
        }
        // Guards against a hide with no active video, such as a second hide call.
        if (host.customView == null) {
            return;
        }
        // Orientation is portrait unless videoRotate equals the decoded value, in which case it is
        // landscape.
        int i = !AppSettings.videoRotate.equals(decodeText("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        Activity activity = host.activity;
        activity.setRequestedOrientation(i);
        host.customView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(host.customView);
        // Clearing the field lets the next onShowCustomView attach a new view instead of taking
        // its early-return path.
        host.customView = null;
        host.customViewCallback.onCustomViewHidden();
        host.webView.setVisibility(View.VISIBLE);
        // Only a BrowserActivity host gets its fullscreen setting restored from AppSettings.
        if (!(activity instanceof BrowserActivity)) {
            return;
        }
        ((BrowserActivity) activity).setFullscreen(AppSettings.fullscreen);
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
        // Returning true means the app owns the dialog, so the JsResult must be settled here; if
        // building or showing the dialog fails, it is cancelled so the page's script is released.
        try {
            Activity activity = host.activity;
            CustomDialog dialog = new CustomDialog(activity);
            dialog.bodyText = activity.getString(2131492921);
            dialog.htmlMessage = message;
            dialog.negativeText = activity.getString(2131492911);
            dialog.negativeListener = new JsResultClickListener(result, 1);
            dialog.positiveText = activity.getString(2131492909);
            dialog.positiveListener = new JsResultClickListener(result, 0);
            dialog.show();
        } catch (Exception exception) {
            result.cancel();
            return true;
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
        // Unlike onJsAlert there is no try/catch here, so an exception from the dialog propagates
        // to the caller; the listener codes 3 and 2 pair with negative and positive.
        Activity activity = host.activity;
        CustomDialog dialog = new CustomDialog(activity);
        dialog.bodyText = activity.getString(2131492922);
        dialog.htmlMessage = message;
        dialog.negativeText = activity.getString(2131492911);
        dialog.negativeListener = new JsResultClickListener(result, 3);
        dialog.positiveText = activity.getString(2131492909);
        dialog.positiveListener = new JsResultClickListener(result, 2);
        dialog.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(final PermissionRequest request) {
        // The request is neither granted nor denied here; DispatchTask with code 7 handles it on
        // the UI thread.
        host.activity.runOnUiThread(new DispatchTask(this, 7, request));
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        // host.progress is only read here. Example: host.progress 96 and progress 50 start an
        // animation toward 100; the bar hides at 40 or more; the web view appears only at 60, so
        // at 45 it stays hidden.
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
        super.onProgressChanged(webView, progress);
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // host.browser may be null, in which case the title is ignored.
        BrowserActivity browser = host.browser;

        if (browser != null) {
            browser.setUrlAndLoad(title);
        }
    }

    @Override
    public final void onShowCustomView(View customView, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        EventBus.getDefault().post(new ValueHolder(332341));

        String rotate = AppSettings.videoRotate;
        // videoPortrait is compared against the same decoded value that onHideCustomView uses to
        // pick orientation.
        MainApplication.videoPortrait = decodeText("").equals(rotate);
        MainApplication.videoFullscreen = true;

        Activity activity = host.activity;
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(true);
        }

        // In fakeVideo mode no view is attached, and the callback is told at once that the video
        // is hidden.
        if (!AppSettings.fakeVideo) {
            host.webView.setVisibility(View.GONE);

            // While a video is already showing, the new view is dismissed at once and the existing
            // one stays; the popup step below is skipped.
            if (host.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(customView, customViewCallback);
                return;
            }

            // A view can have only one parent, so it is detached first; addView would throw
            // otherwise.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            host.customView = customView;

            ((ViewGroup) activity.getWindow().getDecorView()).addView(host.customView, params);
            host.customViewCallback = customViewCallback;
        } else {
            customViewCallback.onCustomViewHidden();
        }

        if (AppSettings.popup) {
            // The cast assumes a BrowserActivity whenever popup is enabled, and throws
            // ClassCastException otherwise; the popup is anchored below the view with that id, and
            // a CountdownTimer is started with it.
            BrowserActivity browserActivity = (BrowserActivity) activity;
            PopupWindow popup = browserActivity.menuPopup;
            popup.showAsDropDown(browserActivity.findViewById(2131230880));
            CountdownTimer dismissTimer = new CountdownTimer(popup);
            dismissTimer.start();
        }

        super.onShowCustomView(customView, customViewCallback);
    }

    @Override
    public final boolean onShowFileChooser(
        WebView webView,
        ValueCallback<Uri[]> filePathCallback,
        WebChromeClient.FileChooserParams fileChooserParams
    ) {
        BrowserActivity activity = (BrowserActivity) host.activity;
        // The activity completes this callback after the user picks from the menu dialog;
        // returning true claims the request.
        activity.uploadCallback = filePathCallback;

        activity.showMenuDialog();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
        BrowserActivity activity = (BrowserActivity) host.activity;
        // The older single-Uri callback is kept in a separate field from uploadCallback.
        activity.filePathCallback = uploadMessage;

        activity.showMenuDialog();
    }
}

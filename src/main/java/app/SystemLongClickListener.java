/*
 * onLongClick checks the storage permission, then opens a four-entry menu only for images under
 * the press and keeps the image address in imageUrl. This object is also the menu's listener.
 * onClick starts an ImageSaveTask thread in mode 1 for the first three entries and then cancels
 * the menu.
 */
package app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import app.web.browser.view.SystemWebView;
import app.webview.BrowserActivity;
import config.AppSettings;

/**
 * The system web view's twin of WebLongClickListener; it also answers the image menu.
 */
public final class SystemLongClickListener implements View.OnLongClickListener, DialogInterface.OnClickListener {

    public final BrowserActivity activity;
    public final SystemWebView webView;
    public String imageUrl;

    public SystemLongClickListener(BrowserActivity activity, SystemWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the press unconsumed while storage permission is missing.
        if (!activity.requestStoragePermission()) {
            return false;
        }
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // Only image hit types open the menu
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE
                && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // Non-image presses return false, so the web view handles them normally.
            return false;
        }
        // With imageMenu off, the press is still consumed (true) but no menu opens.
        if (AppSettings.imageMenu) {
            AppUtils.requestDevicePermissions(activity);
            imageUrl = hitTestResult.getExtra();
            // The entry order must match ImageSaveTask's which: 0 saves, 1 shares, 2 copies, and 3
            // only closes the menu.
            String[] options = {
                activity.getString(2131492931),
                activity.getString(2131492935),
                activity.getString(2131492934),
                activity.getString(2131492909)
            };
            // With single-choice items, tapping an entry calls onClick at once with its index, so
            // no OK button is needed.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(options, 0, this)
                .create();
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(2131492933));
            dialog.show();
        }
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 3, the fourth entry, starts nothing and just closes the menu.
        if (which < 3) {
            new Thread(new ImageSaveTask(imageUrl, activity, which, 1)).start();
        }
        dialog.cancel();
    }
}

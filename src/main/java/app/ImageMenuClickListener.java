/*
 * Handles a choice in the image long-press menu. For the first three options it starts a
 * background ImageSaveTask with the hit-test image URL, the owning activity and the chosen index;
 * every choice then closes the dialog.
 */
package app;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

public final class ImageMenuClickListener implements DialogInterface.OnClickListener {

    public final WebLongClickListener owner;
    public final WebView.HitTestResult hitResult;

    public ImageMenuClickListener(WebLongClickListener owner, WebView.HitTestResult hitResult) {
        this.owner = owner;
        this.hitResult = hitResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = hitResult.getExtra();
        if (which < 3) {
            new Thread(new ImageSaveTask(url, owner.activity, which, 0)).start();
        }
        dialog.cancel();
    }
}

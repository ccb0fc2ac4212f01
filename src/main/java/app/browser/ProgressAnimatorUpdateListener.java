/*
 * Copies an animator's current integer value into a host's progress bar and into that host's
 * progress field on every frame. kind 0 treats owner as SystemBrowserHost and any other value as
 * BrowserHost. Both writes happen together, so the field always matches what the bar shows.
 */
package app.browser;

import android.animation.ValueAnimator;

public final class ProgressAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object owner;

    public ProgressAnimatorUpdateListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        SystemBrowserHost systemHost;
        BrowserHost host;
        int progress;
        switch (kind) {
            case 0:
                // The cast to int needs an animator built with int values. A float animator throws
                // ClassCastException here on the first frame.
                progress = (int) valueAnimator.getAnimatedValue();
                systemHost = (SystemBrowserHost) owner;
                systemHost.progressBar.setProgress(progress);
                // Kept alongside the bar so the host can read the last shown value without
                // querying the view.
                systemHost.progress = progress;
                break;
            default:
                progress = (int) valueAnimator.getAnimatedValue();
                host = (BrowserHost) owner;
                host.progressBar.setProgress(progress);
                host.progress = progress;
                break;
        }
    }
}

/*
 * Clears all listeners from a host's animator once its animation ends. The kind field picks the
 * host type: 0 casts owner to SystemBrowserHost and any other value casts it to BrowserHost. An
 * owner of the wrong type throws ClassCastException when the animation ends.
 */
package app.browser;

import android.animation.Animator;

public final class AnimatorCleanupListener implements Animator.AnimatorListener {
    /**
     * Must match owner's type: 0 for SystemBrowserHost, anything else for BrowserHost.
     */
    public final int kind;
    public final Object owner;

    public AnimatorCleanupListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Removing every listener also removes this one, so the animator carries no callbacks into
        // its next run.
        SystemBrowserHost systemHost;
        BrowserHost host;
        switch (kind) {
            case 0:
                systemHost = (SystemBrowserHost) owner;
                systemHost.animator.removeAllUpdateListeners();
                systemHost.animator.removeAllListeners();
                break;
            default:
                host = (BrowserHost) owner;
                host.animator.removeAllUpdateListeners();
                host.animator.removeAllListeners();
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}

/*
 * The game's long-operation overlay (returned by Cocos2dxActivity.getLongOperationUI()): a progress
 * spinner laid over the game's root view while the game waits for a long operation. The flag of
 * show/hide fades the overlay in or out.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class Cocos2dxLongOperationUI {
    /**
     * Non-null exactly while the overlay is in the container; isShown, hide and reload all test
     * it.
     */
    private FrameLayout overlay;
    private Activity activity;
    private ViewGroup container;

    public void show(Activity activity, ViewGroup container, boolean animated) {
        // A second show while shown is ignored and keeps the first activity and container.
        if (overlay != null)
            return;
        // Kept so reload can rebuild the overlay in the same place without the caller passing them
        // again.
        this.activity = activity;
        this.container = container;
        overlay = new FrameLayout(activity);
        // A clickable view takes the touches that land on it, so taps meant for the game beneath
        // are held back while the overlay is up.
        overlay.setClickable(true);
        ProgressBar spinner = new ProgressBar(activity);
        overlay.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (animated)
            fade(0f, 1f);
    }

    public void hide(boolean animated) {
        // Hiding when nothing is shown does nothing.
        if (overlay == null)
            return;
        if (animated)
            fade(1f, 0f);
        container.removeView(overlay);
        // Cleared so the next show builds and adds a new overlay.
        overlay = null;
    }

    public boolean isShown() {
        return overlay != null;
    }

    /** Rebuilds a shown overlay, so it takes the resources of a changed locale. */
    public void reload() {
        if (overlay == null)
            return;
        // Both steps pass false, so the rebuild shows no fade.
        hide(false);
        show(activity, container, false);
    }

    private void fade(float from, float to) {
        AlphaAnimation anim = new AlphaAnimation(from, to);
        anim.setDuration(200);
        overlay.startAnimation(anim);
    }
}

package org.dradetix.consumerlauncher.util;

import android.animation.ObjectAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class AnimationUtils {

    /**
     * method to do sliding animation programmatically
     * @param view
     * @param fromBelow
     */
    public static void slidingAnimation(RecyclerView.ViewHolder view, boolean fromBelow) {

        /**
         * fromBelow true means the animation slides up from the bottom,
         * otherwise it slides down from the top.
         */

        ObjectAnimator animator = ObjectAnimator.ofFloat(view.itemView, "translationY",
                fromBelow ? 200 : -200, 0);
        // The item starts 200 px below (or above) its resting place and settles at 0 over one
        // second, so it always ends exactly where the layout put it.
        animator.setDuration(1000);
        animator.start();
    }
}

/*
 * Animates a floating action button in and out with animation resources, and runs a callback once
 * a roll-out ends. fabRollIn on a visible button first rolls it out. The end of that animation
 * hides the button and calls fabRollIn again, which then takes the hidden branch and rolls it in
 * with the new icon. Clickability is turned off when a roll-out starts and turned back on by
 * fabRollIn.
 */
package my.com.pririvo.ecoupon.parking.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;

public class AnimationUtil {
    public static void animate(View view, Animation.AnimationListener animationListener, int animation) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), animation);
        if (animationListener != null) anim.setAnimationListener(animationListener);
        // Fill-after keeps the view in its final animated state instead of snapping back to its
        // layout state when the animation ends.
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    /**
     * Pop in the fab.
     */
    public static void fabPopIn(FloatingActionButton fab) {
        // Pop-in only changes visibility, so clickability stays as it was and a button left
        // unclickable by a roll-out stays unclickable.
        fab.setVisibility(View.VISIBLE);
        animate(fab, null, R.anim.fab_pop_in);
    }

    /**
     * Roll in the fab and optionally set icon.
     *
     * @param iconId R.drawable.*
     */
    public static void fabRollIn(FloatingActionButton floatingActionButton, Integer iconId) {
        // Button already shown.
        if (floatingActionButton.getVisibility() == View.VISIBLE) {

            // Roll out first, then roll in again.
            fabRollOut(floatingActionButton, new MainActivity.AfterAnimation() {
                @Override
                public void run() {
                    // Re-roll in.
                    fabRollIn(floatingActionButton, iconId);
                }
            });
        } else {
            if (iconId != null) floatingActionButton.setImageResource(iconId);

            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton.setClickable(true);
            animate(floatingActionButton, null, R.anim.fab_roll_in);
        }
    }

    /**
     * Roll out the fab.
     */
    public static void fabRollOut(FloatingActionButton floatingActionButton, MainActivity.AfterAnimation afterAnimation) {
        // Already hidden, don't roll anymore.
        if (View.GONE == floatingActionButton.getVisibility()) return;

        // Only GONE counts as hidden, so an INVISIBLE button still plays the roll-out before it is
        // set to GONE.
        animate(floatingActionButton, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                floatingActionButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                floatingActionButton.setVisibility(View.GONE);
                if (afterAnimation != null) afterAnimation.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, R.anim.fab_roll_out);
    }
}

/*
 * Shows, hides, pops or shakes a view using animations from the app's anim resources. Each toggle
 * method only picks a pair of in and out resources and hands them to animateVisibility. That
 * method changes visibility only when the view is not already in the requested state.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.velvitia.face.morph.R;

public class ViewAnimator {

    public static void slideDownToggle(View view, Context context, boolean show) {
        animateVisibility(view, context, show, R.anim.anim_down_in, R.anim.anim_down_out);
    }

    public static void slideUpToggle(View view, Context context, boolean show) {
        animateVisibility(view, context, show, R.anim.anim_up_in, R.anim.anim_up_out);
    }

    public static void slideLeftToggle(View view, Context context, boolean show) {
        // Pairs the left-in resource with the right-out one. slideRightToggle uses the mirror
        // pair.
        animateVisibility(view, context, show, R.anim.anim_left_in, R.anim.anim_right_out);
    }

    public static void slideRightToggle(View view, Context context, boolean show) {
        animateVisibility(view, context, show, R.anim.anim_right_in, R.anim.anim_left_out);
    }

    public static void fadeToggle(View view, Context context, boolean show) {
        animateVisibility(view, context, show, R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    public static void popNotification(View view, Context context) {
        AnimationSet set = new AnimationSet(false);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_pop_noti);
        set.addAnimation(animation);
        // Runs whatever the view's visibility, unlike playShake.
        view.startAnimation(animation);
    }

    /* Shows a hidden view with the "in" animation or hides a visible one with the "out" animation. */
    public static void animateVisibility(View view, Context context, boolean show, int inAnimRes, int outAnimRes) {
        if (show) {
            // A show request on a view that is already visible does nothing, so repeated calls do
            // not restart the animation.
            if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(context, inAnimRes);
                view.setVisibility(View.VISIBLE);
                view.startAnimation(animation);
            }
        } else if (view.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context, outAnimRes);
            // The view is marked INVISIBLE, not GONE, so it keeps its layout space. The out
            // animation starts after the change.
            view.setVisibility(View.INVISIBLE);
            view.startAnimation(animation);
        }
    }

    public static void playShake(View view, Context context) {
        // A GONE or INVISIBLE view is not shaken, so the call has no effect on it.
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_shake_in));
        }
    }
}

/*
 * Image view that plays a description frame animation chosen by feature flags. It starts and stops
 * the animation as the view attaches to and leaves its window, and tints it gray while disabled.
 * Only setEnabled hands the current drawable to startAnimation, which caches it as an
 * AnimationDrawable. Until setEnabled has been called, the attach and detach callbacks have
 * nothing to start or stop. isOnWindow is shared between those callbacks and startAnimation to
 * decide whether starting is allowed yet.
 */
package com.sec.android.app.safetyassurance.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.sec.android.app.safetyassurance.R;
import com.sec.android.app.safetyassurance.SafetyAssuranceAppFeatures;

@RemoteViews.RemoteView
public class SafetyAssuranceAnimationView extends ImageView{
    private static final String TAG = "SafetyAssuranceAnimationView";

    private boolean isOnWindow;
    private boolean isThisEnabled;
    private AnimationDrawable mADrawable;

    public SafetyAssuranceAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The new UX uses the safety-care animation, with a separate up-trigger-key variant.
        // Otherwise the right-trigger-key flag chooses between the two older animations.
        if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
            if( SafetyAssuranceAppFeatures.featureUpTriggerKey()){
                setImageResource(R.anim.description_animation_withsafetycare_uptriggerkey);
            }else{
                setImageResource(R.anim.description_animation_withsafetycare);
            }
        } else {
            if (SafetyAssuranceAppFeatures.featureRightTriggerKey()) {
                setImageResource(R.anim.description_animation2);
            } else {
                setImageResource(R.anim.description_animation);
            }
        }
    }

    public SafetyAssuranceAnimationView(Context context) {
        super(context);

        if (SafetyAssuranceAppFeatures.featureSupportNewUX()) {
            if( SafetyAssuranceAppFeatures.featureUpTriggerKey()){
                setImageResource(R.anim.description_animation_withsafetycare_uptriggerkey);
            }else{
                setImageResource(R.anim.description_animation_withsafetycare);
            }
        } else {
            if (SafetyAssuranceAppFeatures.featureRightTriggerKey()) {
                setImageResource(R.anim.description_animation2);
            } else {
                setImageResource(R.anim.description_animation);
            }
        }
    }

    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    /**
     * Setting a null drawable first resets the view's stored resource, so the parent always loads
     * resid anew.
     */
    public void setImageResource(int resid) {
        super.setImageDrawable(null);
        super.setImageResource(resid);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only a drawable already cached by startAnimation is started here.
        if (mADrawable != null) {
            mADrawable.start();
        }
        isOnWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mADrawable != null)
            mADrawable.stop();
        isOnWindow = false;
    }

    protected void finalize() throws Throwable {
        clearAnimation();
        super.finalize();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            isThisEnabled = true;
        } else {
            isThisEnabled = false;
        }
        // Every enable change reruns startAnimation so the gray tint follows the new state.
        startAnimation();
    }

    private void startAnimation() {
        Drawable drawable = getDrawable();

        // The previously cached animation is stopped before the current drawable replaces it in
        // the cache.
        if (isOnWindow && mADrawable != null) {
            mADrawable.stop();
        }

        if (drawable instanceof AnimationDrawable) {
            mADrawable = (AnimationDrawable) drawable;

            // A detached view only caches the drawable; onAttachedToWindow starts it later.
            if (isOnWindow) {
                clearColorFilter();

                mADrawable.start();
            }

            // A disabled view gets a gray color filter over the animation.
            if (!isThisEnabled) {
                setColorFilter(Color.GRAY);
            }
        } else {
            // A drawable that is not a frame animation empties the cache, so the attach callbacks
            // leave it alone.
            mADrawable = null;
        }
    }

}

/*
 * Checks which settings rows and help views the main screen shows in each UX variant, comparing
 * texts gathered from the window's view tree by Start.texts. The default variant has a Switch in
 * the action bar, the attachment options and visible help pages with navigation dots, but no
 * interval or message rows. The old-UX variant adds those two rows, plays a frame animation and
 * hides the help page layout.
 */
package com.sec.android.app.safetyassurance.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.sec.android.app.safetyassurance.R;
import com.sec.android.app.safetyassurance.SafetyAssuranceAppFeatures;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SettingsScreenTest {

    @Test
    public void launcherScreenShowsSwitchAndNewUxOptions() {
        // The Phone is built only for its setup; the object itself is not used.
        new Phone();
        SafetyAssuranceSetting activity = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup().get();
        assertTrue(activity.getActionBar().getCustomView() instanceof Switch);
        List<String> texts = Start.texts(activity.getWindow().getDecorView());
        // The gathered texts are passed as the failure message, so a missing label shows what was
        // found instead.
        assertTrue(texts.toString(), texts.contains("Attach pictures"));
        assertTrue(texts.contains("Attach sound recording"));
        assertFalse(texts.contains("Automatic sending interval"));
        assertFalse(texts.contains("Edit emergency message"));
        // the help pages with their navigation dots
        assertTrue(activity.findViewById(R.id.layout_sw_im).isShown());
        // The third navigation dot is shown, so the help pages have at least three.
        assertTrue(activity.findViewById(R.id.sw_navi_03).isShown());
    }

    @Test
    public void oldUxVariantShowsEditMessageAndInterval() {
        ShadowSystemProperties.override("SEC_FLOATING_FEATURE_SAFETYASSISTANCE_CONFIG_FUNCTION_FOR_SENDHELPMESSAGE", "+oldUX");
        Phone phone = new Phone();
        SafetyAssuranceAppFeatures.init(phone.app);
        SafetyAssuranceSetting activity = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup().get();
        List<String> texts = Start.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Edit emergency message"));
        assertTrue(texts.contains("Automatic sending interval"));
        ImageView animation = (ImageView) activity.findViewById(R.id.animation_imageview);
        // More than one frame means the background really is an animation.
        assertTrue(((AnimationDrawable) animation.getBackground()).getNumberOfFrames() > 1);
        // Any state other than VISIBLE passes, whether the help layout is invisible or gone.
        assertTrue(activity.findViewById(R.id.layout_sw_im).getVisibility() != View.VISIBLE);
    }
}

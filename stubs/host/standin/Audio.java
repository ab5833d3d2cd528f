// Stand-in for the phone's audio parameters under Robolectric (not part of the app): like the device's
// audio service, it takes vendor parameters as "key=value" with or without the closing ';', where
// Robolectric's AudioManager refuses them.
package standin;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class Audio extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}

// Stand-in for the phone's media framework reading a recording under Robolectric (not part of the app):
// the duration of an AMR file is read from its frames (20 ms each), as a device's extractor does.
package standin;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class MediaFiles extends ShadowMediaMetadataRetriever {
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    /** Payload bytes of an AMR-NB frame by its mode: 4.75 to 12.2 kbit/s, SID, then unused and no data. */
    private static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    @Implementation
    @Override
    protected void setDataSource(String path) {
        try {
            byte[] data = Files.readAllBytes(Paths.get(path));
            int frames = 0;
            int i = AMR_HEADER.length;
            if (data.length >= i && new String(data, 0, i).equals(new String(AMR_HEADER))) {
                while (i < data.length) {
                    i += 1 + FRAME_BYTES[(data[i] >> 3) & 0x0F];
                    frames++;
                }
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(frames * 20));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(path, e);
        }
        super.setDataSource(path);
    }
}

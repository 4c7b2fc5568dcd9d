/*
 * Registers location metadata for a content uri through the shadow metadata retriever. It then
 * checks that GalleryUtils.getVideoLocation parses the latitude and longitude from it.
 */
package app.group;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GalleryUtilsTest {

    /** A phone's video stores its place as ISO 6709 text, with the altitude after the longitude. */
    @Test
    public void aVideoLocationWithAnAltitudeGivesItsLatitudeAndLongitude() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://media/external/video/media/1");
        // The shadow returns this string for the location key whenever a retriever is given this
        // uri as its source.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                MediaMetadataRetriever.METADATA_KEY_LOCATION, "+37.4220-122.0841+010.000/");

        double[] latLong = GalleryUtils.getVideoLocation(context, uri);
        // Within 1e-4, the first two numbers must come back as latitude and longitude, and the
        // altitude part must not change them.
        assertEquals(37.4220, latLong[0], 1e-4);
        assertEquals(-122.0841, latLong[1], 1e-4);
    }
}

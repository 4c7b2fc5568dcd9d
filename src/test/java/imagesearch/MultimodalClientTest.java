/*
 * Checks how the multimodal search client behaves when its service cannot be bound. Binding fails,
 * and after the main looper runs the callback's last state is ERROR. Search and sync requests each
 * report error 501 instead of reaching the service, and no scan status is held.
 */
package imagesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.multimodal.MultimodalConnectionState;
import app.service.ServiceKind;
import search.SearchAccuracy;

@RunWith(RobolectricTestRunner.class)
public class MultimodalClientTest {

    @Test
    public void withoutTheServiceAppTheClientStaysUnboundAndReportsNotConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No app answers the multimodal action here, as on a device without the service.
        shadowOf(app).declareActionUnbindable(ServiceKind.MULTI_MODAL_SEARCH.getKey());
        List<MultimodalConnectionState> states = new ArrayList<>();
        List<Integer> errors = new ArrayList<>();
        // A new process: no client left bound by an earlier test.
        Field instance = MultimodalClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a fresh client for this application.
        instance.set(null, null);
        MultimodalClient client = MultimodalClient.getInstance(app);
        client.setCallback(new MultimodalClient.SearchCallback() {
            @Override
            public void onBindResult(MultimodalConnectionState state) {
                states.add(state);
            }

            @Override
            public void onError(int code) {
                errors.add(code);
            }
        });

        assertFalse(client.bindToService());
        // Idling the main looper delivers any bind result posted there, so the state list is read
        // only afterwards.
        ShadowLooper.idleMainLooper();
        assertEquals(MultimodalConnectionState.ERROR, states.get(states.size() - 1));
        assertFalse(client.isServiceReady());

        client.searchTextToImageWithAccuracy("cat", SearchAccuracy.ACCURACY_DEFAULT);
        client.sendSyncDataRequest(Collections.singletonList(7));
        // Each of the two requests was refused once, both with the same code.
        assertEquals(List.of(501, 501), errors);
        assertNull(client.getScanStatus());
    }
}

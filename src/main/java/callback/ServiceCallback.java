package callback;

import com.motorola.multimodal.common.model.RealTimeScanStatusResult;
import com.motorola.multimodal.common.model.TextToImgSearchResult;

import app.multimodal.MultimodalConnectionState;

/**
 * What a MultimodalService reports back: the state of its binding and the service's replies.
 */
public interface ServiceCallback {

    void onBindResult(MultimodalConnectionState state);

    /**
     * The reply to a text-to-image search.
     */
    void onSearchResult(TextToImgSearchResult result);

    /**
     * The reply to a real-time scan status request.
     */
    void onRealTimeStatusResult(RealTimeScanStatusResult result);
}

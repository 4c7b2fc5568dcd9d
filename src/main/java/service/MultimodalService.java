/*
 * Wraps a MultimodalSearchModel: each public call goes straight to the model, and the model's
 * replies come back through the SearchCallback methods, which pass them to the ServiceCallback
 * given to bind. Replies that arrive before bind, or after bind was given null, are dropped.
 */
package service;

import android.content.Context;
import android.os.RemoteException;

import com.motorola.multimodal.common.model.RealTimeScanStatusParam;
import com.motorola.multimodal.common.model.RealTimeScanStatusResult;
import com.motorola.multimodal.common.model.SyncDataParam;
import com.motorola.multimodal.common.model.TextToImgSearchParam;
import com.motorola.multimodal.common.model.TextToImgSearchResult;

import app.multimodal.MultimodalConnectionState;
import app.multimodal.callback.SearchCallback;
import app.multimodal2.MultimodalSearchModel;
import callback.ServiceCallback;

/**
 * The multimodal service as MultimodalClient uses it: binds through a MultimodalSearchModel and
 * passes the model's connection states and replies on to one ServiceCallback.
 */
public class MultimodalService implements SearchCallback {

    private final MultimodalSearchModel model;
    /**
     * Set only by bind; a later bind replaces it, so the earlier callback gets no further replies.
     */
    private ServiceCallback callback;

    public MultimodalService(Context context) {
        model = new MultimodalSearchModel(context);
    }

    public void bind(ServiceCallback callback, boolean instantLoad, Integer timeout) {
        // Stored before connect so that any state the model reports during connect already reaches
        // the callback.
        this.callback = callback;
        // instantLoad and timeout go to the model as given, including a null timeout.
        model.connect(this, instantLoad, timeout);
    }

    public void sync(SyncDataParam param) {
        model.sendSyncData(param);
    }

    public void register(RealTimeScanStatusParam param) throws RemoteException {
        model.sendRealTimeScan(param);
    }

    public void unregister(RealTimeScanStatusParam param) throws RemoteException {
        model.sendRealTimeStatusQuery(param);
    }

    public void search(TextToImgSearchParam param) throws RemoteException {
        model.sendTextToImgSearch(param);
    }

    public void startOrStop(boolean start, int limit) {
        model.sendParseBroadcast(start, limit);
    }

    @Override
    public void onConnectionStateChanged(MultimodalConnectionState state) {
        if (callback != null) {
            callback.onBindResult(state);
        }
    }

    @Override
    public void onRealTimeStatusResult(RealTimeScanStatusResult result) {
        if (callback != null) {
            callback.onRealTimeStatusResult(result);
        }
    }

    @Override
    public void onTrainingResult(TextToImgSearchResult result) {
        if (callback != null) {
            // Training results reach the callback as search results.
            callback.onSearchResult(result);
        }
    }
}

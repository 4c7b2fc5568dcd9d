package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Meicam video SDK's NvsTimeline (the edit that is played and compiled), which
 * can't be had here. It keeps its picture size and video tracks.
 */
public class NvsTimeline {
    private final NvsVideoResolution videoRes;
    private final List<NvsVideoTrack> videoTracks = new ArrayList<>();

    NvsTimeline(NvsVideoResolution videoRes) {
        this.videoRes = videoRes;
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack();
        videoTracks.add(track);
        return track;
    }

    public NvsVideoTrack getVideoTrackByIndex(int index) {
        return index >= 0 && index < videoTracks.size() ? videoTracks.get(index) : null;
    }
}

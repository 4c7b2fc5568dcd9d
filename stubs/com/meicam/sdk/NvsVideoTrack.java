package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Meicam video SDK's NvsVideoTrack (a row of clips on a timeline, with its audio
 * gain), which can't be had here. It keeps the clips appended and the gain set.
 */
public class NvsVideoTrack {
    private final List<NvsVideoClip> clips = new ArrayList<>();
    private NvsVolume volumeGain = new NvsVolume(1f, 1f);

    NvsVideoTrack() {
    }

    public NvsVideoClip appendClip(String filePath) {
        // Unchecked; the engine returns null when adding fails.
        NvsVideoClip clip = new NvsVideoClip(filePath);
        clips.add(clip);
        return clip;
    }

    public NvsVideoClip getClipByIndex(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(volumeGain.leftVolume, volumeGain.rightVolume);
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        volumeGain = new NvsVolume(leftVolumeGain, rightVolumeGain);
    }
}

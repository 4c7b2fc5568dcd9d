package com.meicam.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;

/**
 * Stands in for the Meicam video SDK's streaming context, a native video engine that can't be had
 * here. init makes the one instance that getInstance returns. It makes timelines and keeps the
 * settings handed to it (compile configurations and height, output volume), but
 * renders nothing: compileTimeline writes the source file of the timeline's first clip, unchanged,
 * at the output path and then reports completion to the compile callback on the main thread, as
 * the engine does when a compile ends.
 */
public class NvsStreamingContext {
    private static NvsStreamingContext instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Hashtable<String, Object> compileConfigurations;
    private int customCompileVideoHeight;
    private CompileCallback2 compileCallback2;
    private float audioOutputDeviceVolume = 1f;
    private long compileStartTime = -1;
    private long compileEndTime = -1;

    public interface CompileCallback2 {
        void onCompileCompleted(NvsTimeline timeline, boolean isCanceled);
    }

    private NvsStreamingContext() {
    }

    /**
     * licensePath names the licence file; flags are the SDK's init flags.
     */
    public static synchronized NvsStreamingContext init(Context context, String licensePath, int flags) {
        if (instance == null) {
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    public static synchronized NvsStreamingContext getInstance() {
        return instance;
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational videoFps,
            NvsAudioResolution audioRes) {
        // The frame rate and audio format are dropped; the engine builds the timeline with them.
        return new NvsTimeline(videoRes);
    }

    public void stop() {
    }

    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        return true;
    }

    public void setAudioOutputDeviceVolume(float volume) {
        audioOutputDeviceVolume = volume;
    }

    public float getAudioOutputDeviceVolume() {
        return audioOutputDeviceVolume;
    }

    public void setCompileConfigurations(Hashtable<String, Object> configurations) {
        compileConfigurations = configurations;
    }

    public Hashtable<String, Object> getCompileConfigurations() {
        return compileConfigurations;
    }

    public void setCustomCompileVideoHeight(int videoHeight) {
        customCompileVideoHeight = videoHeight;
    }

    public void setCompileCallback2(CompileCallback2 callback) {
        compileCallback2 = callback;
    }

    /**
     * Compiles [startTime, endTime) of the timeline (microseconds) into outputFilePath. Returns
     * false, as the engine does, when the timeline holds no clip to compile.
     */
    public boolean compileTimeline(final NvsTimeline timeline, long startTime, long endTime,
            String outputFilePath, int videoResolutionGrade, int videoBitrateGrade, int flags) {
        NvsVideoTrack track = timeline == null ? null : timeline.getVideoTrackByIndex(0);
        NvsVideoClip clip = track == null ? null : track.getClipByIndex(0);
        if (clip == null) {
            return false;
        }
        compileStartTime = startTime;
        compileEndTime = endTime;
        boolean failed = false;
        try {
            // Copies the whole first clip; the engine renders only [startTime, endTime) at the
            // given grades and custom height.
            Files.copy(new File(clip.getFilePath()).toPath(), new File(outputFilePath).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            failed = true;
        }
        final boolean isCanceled = failed;
        final CompileCallback2 callback = compileCallback2;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCompileCompleted(timeline, isCanceled);
                }
            });
        }
        return true;
    }

    /**
     * The range that the last compileTimeline call was given, in microseconds ({-1, -1} before any).
     */
    public long[] getCompiledRange() {
        return new long[]{compileStartTime, compileEndTime};
    }
}

package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Meicam video SDK's NvsVideoClip (one source file on a video track), which can't
 * be had here. It keeps the file path and the ids of the packaged effects put on it; it renders
 * none of them.
 */
public class NvsVideoClip {
    private final String filePath;
    private final List<String> packagedFxIds = new ArrayList<>();

    NvsVideoClip(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void removeAllFx() {
        packagedFxIds.clear();
    }

    public void appendPackagedFx(String fxPackageId) {
        packagedFxIds.add(fxPackageId);
    }

    public List<String> getPackagedFxIds() {
        return packagedFxIds;
    }
}

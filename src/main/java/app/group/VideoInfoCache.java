/*
 * Reads HDR-related details of mp4 videos once per path and keeps them in a process-wide cache.
 * getInstance lazily creates the single instance. On a cache miss, getVideoInfo scans the file's
 * tracks with MediaExtractor and stores a VideoInfo holding the video profile and two HDR flags
 * derived from it.
 */
package app.group;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class VideoInfoCache {
    private static final String TAG = "q0";
    private static volatile VideoInfoCache instance = null;
    private ConcurrentHashMap<String, VideoInfo> cache;

    private VideoInfoCache() {
    }

    public static VideoInfoCache getInstance() {
        // This is double-checked locking: the volatile field ensures another thread sees a fully
        // constructed instance once the field is non-null.
        if (instance == null) {
            synchronized (VideoInfoCache.class) {
                if (instance == null) {
                    instance = new VideoInfoCache();
                }
            }
        }
        Logger.log(TAG, " | getInstance | hashCode = " + instance.hashCode());
        return instance;
    }

    public VideoInfo getVideoInfo(String path) {
        // The suffix test is case-sensitive, so a name ending in .MP4 also returns null.
        if (TextUtils.isEmpty(path) || !path.endsWith(".mp4")) {
            return null;
        }
        if (this.cache == null) {
            this.cache = new ConcurrentHashMap<>();
        }
        VideoInfo result = null;
        if (this.cache.containsKey(path)) {
            result = this.cache.get(path);
        } else {
            // When no track qualifies, or the extractor throws before any track does, this
            // VideoInfo is returned with false flags and profile 0 and is not cached, so the next
            // call reads the file again.
            result = new VideoInfo(path);
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
                int trackCount = extractor.getTrackCount();
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString("mime");
                    // Tracks that are not a video track carrying all four keys are skipped.
                    // Later tracks are still examined.
                    if (TextUtils.isEmpty(mime) || !mime.startsWith("video/")
                            || !format.containsKey("frame-rate") || !format.containsKey("width")
                            || !format.containsKey("height") || !format.containsKey("profile")) {
                        continue;
                    }
                    // Every qualifying track overwrites the fields and stores the same object
                    // again, so with several video tracks the last one decides.
                    int profile = format.getInteger("profile");
                    // A profile of 4096 sets hdr10, while the HDR10+ flag compares against the
                    // platform's HEVCProfileMain10HDR10Plus constant.
                    boolean isHdr10 = profile == 4096;
                    boolean isHdr10Plus = profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus;
                    result.setHdr10(isHdr10);
                    result.setHdr10Plus(isHdr10Plus);
                    result.setProfile(profile);
                    this.cache.put(path, result);
                    Logger.log(TAG, "|getHDRInfo |path = " + path + " |profileLevels = " + profile + " |isHdr10 = " + isHdr10 + " |isHDR10Plus = " + isHdr10Plus + " |mVideoInfoMap.size = " + this.cache.size());
                }
                // The extractor is released on both the normal path and the failure path.
                if (extractor != null) {
                    extractor.release();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (extractor != null) {
                    extractor.release();
                }
            }
        }
        return result;
    }

    public class VideoInfo {
        private boolean hdr10 = false;
        private boolean hdr10Plus = false;
        private int profile = 0;
        private String path;

        public VideoInfo(String path) {
            this.path = path;
        }

        public boolean getHdr10() {
            return this.hdr10;
        }

        public boolean getHdr10Plus() {
            return this.hdr10Plus;
        }

        public void setHdr10(boolean hdr10) {
            this.hdr10 = hdr10;
        }

        public void setHdr10Plus(boolean hdr10Plus) {
            this.hdr10Plus = hdr10Plus;
        }

        public void setProfile(int profile) {
            this.profile = profile;
        }
    }
}

package app.group;

/**
 * Stands in for the device's AI engine service (smart eye and the AI settings group), which no
 * machine here has: it reports the AI features as absent.
 */
public class AiFeatureManager {
    private static final AiFeatureManager INSTANCE = new AiFeatureManager();

    public static AiFeatureManager getInstance() {
        return INSTANCE;
    }

    public boolean isAiEnabled() {
        return false;
    }

    public boolean isSmartEyeSupported() {
        return false;
    }

    public boolean isSmartEyeAvailable() {
        return false;
    }
}

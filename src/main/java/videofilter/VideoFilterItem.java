package videofilter;

/**
 * One entry of the video editor's filter strip: the name shown under its thumbnail and the id of
 * the video SDK's packaged effect it applies. An empty id is the "no filter" entry.
 */
public class VideoFilterItem {
    private final String name;
    /**
     * Stored as given with no check, so null and empty ids pass through unchanged.
     */
    private final String packageId;

    public VideoFilterItem(String name, String packageId) {
        this.name = name;
        this.packageId = packageId;
    }

    public String getName() {
        return name;
    }

    public String getPackageId() {
        return packageId;
    }
}

package android.view;

/**
 * Stand-in for the hidden android.view.RegionSampleCallbackWrapper of the Motorola framework: the
 * callback that receives the median luma of a sampled screen region.
 */
public abstract class RegionSampleCallbackWrapper {
    public void onSampleCollected(float medianLuma) {
    }
}

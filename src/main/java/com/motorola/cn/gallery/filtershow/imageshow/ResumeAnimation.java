package com.motorola.cn.gallery.filtershow.imageshow;

/**
 * A category item that can be swiped away from its strip. The preview holder also publishes here
 * the offset of the zoomed image, which such items follow while it animates.
 */
public interface ResumeAnimation {
    /**
     * Interface fields are static and final: there is one shared array whose reference never
     * changes, and only its contents are written.
     */
    float[] TRANSFORM = new float[2];

    /**
     * Removes the item from its strip.
     */
    void removeItem();

    /**
     * Whether the item stands for an action rather than a filter.
     */
    boolean isActionItem();

    /**
     * Keeps the offset {x, y} of the image as last laid out.
     */
    static void applyTransform(float[] offset) {
        // Writes x and y under the array's lock. Readers must also lock on TRANSFORM to get both
        // values from the same call.
        synchronized (TRANSFORM) {
            TRANSFORM[0] = offset[0];
            TRANSFORM[1] = offset[1];
        }
    }
}

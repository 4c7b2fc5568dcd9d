/*
 * Extends RangedIntParameter with refresh and commit steps plus max and progress getters.
 */
package effect.parameter;

public interface Adjustable extends RangedIntParameter {
    void refresh();
    void commit();
    int getMaxValue();
    int getProgress();
}

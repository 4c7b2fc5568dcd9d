package app.group;

import checks.Assertions;

/**
 * The changed flag is never reset by this class. Use a new instance per comparison pass.
 */
public class ChangeDetector {
    private boolean changed = false;

    public boolean isChanged() {
        return changed;
    }

    public double updateDouble(double currentValue, double newValue) {
        if (currentValue != newValue) {
            changed = true;
            return newValue;
        }
        return currentValue;
    }

    public int updateInt(int currentValue, int newValue) {
        if (currentValue != newValue) {
            changed = true;
            return newValue;
        }
        return currentValue;
    }

    public long updateLong(long currentValue, long newValue) {
        if (currentValue != newValue) {
            changed = true;
            return newValue;
        }
        return currentValue;
    }

    public <T> T updateObject(T currentValue, T newValue) {
        if (!Assertions.equal(currentValue, newValue)) {
            changed = true;
            return newValue;
        }
        return currentValue;
    }

    /**
     * ORs the flag, so an earlier change is kept. For example, 0 to 5 leaves it as it
     * was.
     */
    public long updateLongFromNonZero(long currentValue, long newValue) {
        if (currentValue != newValue) {
            changed |= currentValue != 0;
            return newValue;
        }
        return currentValue;
    }

    /**
     * Also ORs the flag. For example, 5 to 0 leaves it as it was and 0 to 5 sets it true.
     */
    public long updateLongToNonZero(long currentValue, long newValue) {
        if (currentValue != newValue) {
            changed |= newValue != 0;
            return newValue;
        }
        return currentValue;
    }
}

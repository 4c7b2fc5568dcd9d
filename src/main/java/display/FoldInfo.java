package display;

/**
 * The posture of a foldable display.
 */
public interface FoldInfo {
    enum Posture {
        /**
         * Only two postures, so a switch on them needs no other case.
         */
        FLAT, HALF_OPENED
    }
}

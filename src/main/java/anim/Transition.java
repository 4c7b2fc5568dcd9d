/*
 * Holds the transition type enum, whose only value is None.
 */
package anim;

/**
 * Page transitions.
 */
public class Transition {
    public enum Type {
        None
    }
}

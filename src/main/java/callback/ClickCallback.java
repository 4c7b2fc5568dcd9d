package callback;

/**
 * A tap handler that a page hands to a view; the implementations carry what the tap needs.
 */
public interface ClickCallback {
}

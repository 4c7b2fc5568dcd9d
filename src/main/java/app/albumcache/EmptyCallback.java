/*
 * A stateless ClickCallback shared through INSTANCE; no other instance can be built.
 */
package app.albumcache;

import callback.ClickCallback;

public final class EmptyCallback implements ClickCallback {
    public static final EmptyCallback INSTANCE = new EmptyCallback();

    private EmptyCallback() {
    }
}

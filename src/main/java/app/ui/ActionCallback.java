/*
 * Declares a single no-argument callback, onAction, for implementers to run an action.
 */
package app.ui;

public interface ActionCallback {
    public void onAction();
}

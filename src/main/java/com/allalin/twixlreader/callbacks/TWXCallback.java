/*
 * Callback with no arguments, run when an alert's OK is pressed.
 */
package com.allalin.twixlreader.callbacks;

public interface TWXCallback {

    void callback();
}

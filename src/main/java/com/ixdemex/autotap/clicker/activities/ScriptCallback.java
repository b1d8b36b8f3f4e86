/*
 * Declares a single no-argument callback that signals completion.
 */
package com.ixdemex.autotap.clicker.activities;

public interface ScriptCallback {
    void onComplete();
}

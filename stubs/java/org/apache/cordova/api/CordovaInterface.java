/*
 * Stand-in for Cordova 2.x (not served as a package): what a plugin may ask of the screen that
 * hosts it.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {

    /** Starts the activity and hands its result to the plugin's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    Activity getActivity();
}

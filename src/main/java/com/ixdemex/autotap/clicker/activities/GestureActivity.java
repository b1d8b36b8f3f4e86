/*
 * Records gestures drawn on an overlay view. Each finished gesture is saved as a string in the
 * default shared preferences, added as a Path to a public static list that outlives this activity,
 * and copied onto a new ScriptItem. A main_communication broadcast is then sent.
 */
package com.ixdemex.autotap.clicker.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.ixdemex.autotap.clicker.R;
import app.clicker.scripts.core.model.ScriptItem;

import java.util.ArrayList;

public class GestureActivity extends AppCompatActivity implements GestureOverlayView.OnGesturePerformedListener {

    /**
     * Static, so paths build up across gestures and across instances of this activity; nothing
     * here clears the list.
     */
    public static ArrayList<Path> gesturePaths = new ArrayList<Path>();
    GestureOverlayView gestureOverlay;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    ScriptItem gestureRecorder;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_gesture);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        gestureOverlay = findViewById(R.id.gestureOverlayView);
        gestureOverlay.addOnGesturePerformedListener(this);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        Log.v("gesturePath", overlay.getGesture().toPath() + "," + gesture.getID() + "," + gesture.getBoundingBox() + "," + gesture.getLength());
        // Stores the string form of the overlay's current path, replacing any earlier value under
        // the same key; apply writes asynchronously.
        preferencesEditor.putString("gesturepath", overlay.getGesturePath() + "");
        preferencesEditor.apply();
        // A new ScriptItem is built for each gesture and holds that gesture's path plus the whole
        // shared list; the field keeps only the latest one.
        gestureRecorder = new ScriptItem();
        gestureRecorder.setPath(overlay.getGesture().toPath());
        gesturePaths.add(overlay.getGesture().toPath());
        gestureRecorder.setPaths(gesturePaths);
        // The broadcast carries no extras and only signals that a gesture was added.
        sendBroadcast(new Intent("main_communication"));
        Log.v("size_of_array", gesturePaths.size() + "");
    }
}

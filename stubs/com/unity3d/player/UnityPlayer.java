package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer (Unity is not served). UnitySendMessage logs each message under
 * the tag "UnityPlayer" as "object.method: message", where the start example prints it and tests
 * read it.
 */
public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}

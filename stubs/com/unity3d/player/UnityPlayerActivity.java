package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity (Unity is not served): a plain Activity, with no engine
 * behind it.
 */
public class UnityPlayerActivity extends Activity {
}

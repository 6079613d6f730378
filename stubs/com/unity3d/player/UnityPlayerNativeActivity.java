// A plain stand-in for Unity's player activity, so that the plug-in builds and runs without the engine.
// It is not Unity and is kept out of the plug-in's jar: a game's Unity build brings the real class.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty: unlike Unity's class, it creates no UnityPlayer view.
 */
public class UnityPlayerNativeActivity extends Activity {
}

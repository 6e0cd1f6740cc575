// Stand-in for the Unity engine's UnityPlayer: it holds only the game's activity, which Unity sets
// before any plug-in is called. It is compiled with the build but left out of the packaged jar,
// since a Unity game's build brings the real one.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

}

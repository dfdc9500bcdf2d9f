// Stand-in for the Unity engine's activity: sets UnityPlayer.currentActivity and shows a plain
// content view where the game would render.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerNativeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		// A blank view, where Unity's activity shows the game's player view.
		setContentView(new FrameLayout(this));
	}
}

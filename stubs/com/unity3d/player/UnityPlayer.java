/*
 * Stand-in for Unity's engine (com.unity3d.player.UnityPlayer), which is not served and not
 * rebuilt. Its view is a plain placeholder, its settings are empty so the activity's defaults
 * apply, and UnitySendMessage prints the message where the engine would hand it to the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public UnityPlayer(Activity activity) {
		super(activity);
		setBackgroundColor(0xFF2E7D32);
		setFocusable(true);
	}

	public static void UnitySendMessage(String object, String method, String arg) {
		System.out.println("UnitySendMessage " + object + "." + method + "(" + arg + ")");
	}

	public Bundle getSettings() {
		return new Bundle();
	}

	public void init(int glesMode, boolean trueColor8888) {
	}

	public View getView() {
		return this;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void quit() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}
}

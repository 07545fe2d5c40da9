// Stand-in for the Unity engine's player: a plain view in place of the game's scene, no engine.
// It keeps the player's state and records each message sent to the game's scripts; its key
// methods are View's own, which return false for the game's keys.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	/** Every UnitySendMessage in order, as "Object.Method(text)". */
	public static final List<String> messages = new ArrayList<String>();

	public String state = "created";

	public UnityPlayer(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(20, 60, 110));
		setFocusable(true);
	}

	public static void UnitySendMessage(String object, String method, String text) {
		String message = object + "." + method + "(" + text + ")";
		messages.add(message);
		Log.i("Unity", message);
	}

	public Bundle getSettings() {
		return new Bundle();
	}

	/**
	 * Both arguments are ignored and only the state string changes, whereas Unity's init starts
	 * its renderer.
	 */
	public void init(int glesMode, boolean trueColor8888) {
		state = "started";
	}

	public View getView() {
		return this;
	}

	public void pause() {
		state = "paused";
	}

	public void resume() {
		state = "started";
	}

	public void quit() {
		state = "quit";
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}
}

// Stand-in for Unity's player, the host of Utils.unity_check: the current activity, and the last
// message sent to a Unity object.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
	public static volatile String lastObject;
	public static volatile String lastMethod;
	public static volatile String lastMessage;

	/**
	 * Records only; Unity delivers it.
	 */
	public static void UnitySendMessage(String obj, String method, String msg) {
		lastObject = obj;
		lastMethod = method;
		lastMessage = msg;
	}
}

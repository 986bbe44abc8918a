// Stand-in for the store's game SDK: the screen orientations.
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
	horizontal,
	vertical
}

/*
 * Hosts native game code in a NativeActivity. onCreate loads the native libraries and voice
 * support through preRun, forces landscape, then calls super.onCreate, so NativeActivity starts
 * native code only after those loads. Lifecycle, configuration, result and intent events are
 * forwarded to SSDK, and onDestroy ends the whole process. The show methods create, reuse or
 * dismiss popups held in fields (keyboard, web view, wait screen). Each show method catches its
 * failures and logs them instead of throwing.
 */
package com.pelredor.lib;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taldatec.szrad.mi.R;
import com.taldatec.voice.VoiceManager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class SNativeActivity extends NativeActivity {
	protected boolean nativecallbacking = false;

	protected SVKeyboard vKeyboard;

	public SWait vWait;
    public SWebCenter vWeb;

	protected int userScreenMode = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wrapped because UnsatisfiedLinkError is an Error; a failure is logged and startup
        // continues. The wait screen goes up before preRun starts loading libraries.
        try {
        	SUtility.setup(this);
        	setContentView(R.layout.main);
        	SUtility.showWait(true);
        	preRun();
        } catch (Exception e) {
			e.printStackTrace();
		} catch(Error e){
			e.printStackTrace();
		}

		try{
			Window window = getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			// Forces landscape through the window attributes.
			wl.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			window.setAttributes(wl);
		} catch(Exception e){
			e.printStackTrace();
		} catch(Error e){
			e.printStackTrace();
		}

		SSDK.onCreate();

        SUtility.setupUnhandledException();

        // Called last, after the libraries are loaded and SSDK.onCreate has run.
        super.onCreate(savedInstanceState);
    }

    @Override
	public void onDestroy() {
		Log.d("sog_debug","OnDestroy called");
		super.onDestroy();
		try{
			VoiceManager.deinit();
		}catch(Exception|Error e){
		}

		SSDK.onDestroy();
        SUtility.appendLog("sog_debug:exit0");
		Log.d("sog_debug","sog_debug:exit0");
		// Voice and SDK are torn down after the framework call. System.exit(0) then ends the
		// process, so a later launch starts in a new process with static fields reset.
		System.exit(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SSDK.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SSDK.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SSDK.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SSDK.onResume();
	}

	@Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        try{
        	SSDK.onConfigChged(config);
        } catch (Exception e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		} catch (Error e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSDK sees results and new intents before the superclass does.
		SSDK.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		SSDK.onNewIntent(intent);
		super.onNewIntent(intent);
	}

	public int screenW;
	public int screenH;

	/**
	 * Reads the content view's size; both values stay 0 if this is called before layout.
	 */
	public void setupScreen() {
		Window win = getWindow();
		if (win != null) {
			View v = win.findViewById(android.R.id.content);
			screenW = v.getWidth();
			screenH = v.getHeight();
		}
	}

	/**
	 * Loads the libraries in list order. For each name, e.g. curl, the file
	 * getLibPath()/libcurl.so is used when present; otherwise System.loadLibrary searches the
	 * app's own library path. The first failure ends the loop and returns false, leaving later
	 * libraries unloaded and VoiceManager uninitialised.
	 */
	public boolean preRun() {
		try {
			LinkedList<String> lModuleList = new LinkedList<String>();
			lModuleList.add("gnustl_shared");
			lModuleList.add("openal");
			lModuleList.add("compress");
			lModuleList.add("script");
			lModuleList.add("iconv");
			lModuleList.add("ogg");
			lModuleList.add("vorbis");
			lModuleList.add("vorbisfile");
			lModuleList.add("curl");
			lModuleList.add("autoupdater");
			lModuleList.add("speex");
			lModuleList.add("mqsog");

			Iterator<String> it = lModuleList.iterator();
			while (it.hasNext()) {
				String lCurModule = it.next();
				String lTryModule = SUtility.getLibPath() + File.separator + "lib" + lCurModule + ".so";
				File file = new File(lTryModule);
				if (!file.exists()) {
					System.loadLibrary(lCurModule);
				} else {
					System.load(lTryModule);
				}
			}

			VoiceManager.init(this);
		} catch (Exception e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			return false;
		} catch (Error e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
			return false;
		}

		return true;
	}

	/**
	 * The static SVKeyboard fields are set even when hiding. Showing reuses the current keyboard
	 * only while it is still showing; otherwise a new one is created.
	 */
	public void showVKeyboard(boolean aNewState, String aInitVal, int aInitCursor, int mask) {
		try {
			SVKeyboard.curVKString = aInitVal;
			SVKeyboard.curVKCursor = aInitCursor;
			SVKeyboard.curVKMask = mask;
			if (!aNewState) {
				if (vKeyboard != null) {
					vKeyboard.dismiss();
					vKeyboard = null;
				}
			} else {
	        	if (vKeyboard == null || !vKeyboard.isShowing()) {
					vKeyboard = new SVKeyboard(this);
				}
	        	vKeyboard.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		} catch (Error e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
	}

	/**
	 * Navigates to aUrl on every show call, including when the existing view is reused.
	 */
	public void showWeb(String aUrl, boolean aNewState) {
		try {
			if (!aNewState) {
				if (vWeb != null) {
					vWeb.dismiss();
					vWeb = null;
				}
			} else {
	        	if (vWeb == null || !vWeb.isShowing()) {
	        		vWeb = new SWebCenter(this);
				}
	        	vWeb.show();
	        	vWeb.navigate(aUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		} catch (Error e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
	}

	/**
	 * Shares vWait with showWait, so hiding through either one dismisses the same screen;
	 * configureForBlank runs after show.
	 */
	public void showBlank(boolean aNewState) {
		try {
			if (!aNewState) {
				if (vWait != null) {
					vWait.dismiss();
					vWait = null;
				}
			} else {
	        	if (vWait == null || !vWait.isShowing()) {
					vWait = new SWait(this);
				}
	        	vWait.show();
	        	vWait.configureForBlank();
			}
		} catch (Exception e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		} catch (Error e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
	}

	public void showWait(boolean aNewState) {
		try {
			if (!aNewState) {
				if (vWait != null) {
					vWait.dismiss();
					vWait = null;
				}
			} else {
	        	if (vWait == null || !vWait.isShowing()) {
					vWait = new SWait(this);
				}
	        	vWait.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		} catch (Error e) {
			e.printStackTrace();
			SUtility.appendLog(e.toString());
		}
	}

	public String getCurVKeyboardTxt() {
		return SVKeyboard.curVKString;
	}
}

/*
 * Plays the bundled logo video full screen in a dialog, then hands control to SLaunchActivity.
 * Video completion and suspend both run PrepareLauncher and excLauncher on the current activity
 * and then dismiss. bStoped ensures this happens only once.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.taldatec.szrad.mi.R;

class SVedioScreen extends Dialog {

  SVedioView pVideo;
  MediaPlayer pMedia;
  /**
   * Set once the video ends or suspend runs. After that, completion does nothing more and resume
   * no longer restarts playback.
   */
  boolean bStoped = false;
  Activity ctx;
  public SVedioScreen(Activity av) {
    super(av,R.style.Translucent_NoTitle);
    ctx = av;
    setOwnerActivity(av);
  }
  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.vedio);
      pVideo = findViewById(R.id.VedioView);
      // Builds an android.resource URI from the package name and the raw resource id.
      String resname = "android.resource://" + ctx.getPackageName() + "/" + R.raw.logo;
      Log.d("SOG", String.format("Vediopath:%s", resname));
      pVideo.setVideoURI(Uri.parse(resname));

      pVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
          if(!bStoped) {
            // Casts SUtility.gCurActivity, so the current activity must be an SLaunchActivity when
            // the video ends.
            SLaunchActivity vLauncher = (SLaunchActivity)SUtility.gCurActivity;
            vLauncher.PrepareLauncher();
            vLauncher.excLauncher();
            dismiss();
          }
          bStoped = true;
        }
      });
      pVideo.start();
      pVideo.requestFocus();
    } catch (Exception e) {
        e.printStackTrace();
    } catch (Error e){
        e.printStackTrace();
    }
  }
  
  /**
   * The empty body stops the back key from closing the dialog while the video plays.
   */
  @Override
  public void onBackPressed() {
    //播放视频时屏蔽返回键
  }

  /**
   * Pauses the clip instead of letting it finish, then launches exactly as completion would.
   */
  public void suspend() {
    if(!bStoped) {
      bStoped = true;
      pVideo.pause();        
      SLaunchActivity vLauncher = (SLaunchActivity)SUtility.gCurActivity;
      vLauncher.PrepareLauncher();
      vLauncher.excLauncher();
      dismiss();
    }
  }

  public void resume() {
    if(!bStoped) {
      pVideo.resume();
    }
  }
}

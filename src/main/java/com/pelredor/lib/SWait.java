/*
 * Shows a full-screen translucent waiting dialog whose text, progress bars and image are shown or
 * hidden by id. onCreate starts with the text and spinner hidden. configureForBlank hides every
 * element it finds. setTxt shows the message with its spinner, hides the main text and the second
 * progress bar, and dims or hides the image. Both methods look up views in the content set by
 * onCreate, so they take effect only after the dialog has been created.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.szrad.mi.R;

class SWait extends Dialog {

  public SWait(Activity av) {
    super(av,R.style.Translucent_NoTitle);
    setOwnerActivity(av);
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.wait);
    	// setAlpha exists only from API 11, hence the version check.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	ImageView view = findViewById(R.id.n_imageView);
	    	if(view != null){
	    		view.setAlpha(1.0f);
	    	}
	    	else {
	    		view.setVisibility(View.VISIBLE);
	    	}
    	}
    	TextView txtview = findViewById(R.id.textView);
    	txtview.setVisibility(View.INVISIBLE);
        ProgressBar progress = findViewById(R.id.progressBar);
        progress.setVisibility(View.INVISIBLE);
    } catch (Exception e) {
        e.printStackTrace();
    } catch (Error e){
        e.printStackTrace();
    }
  }

  /**
   * Each lookup is null-checked, so ids missing from the layout are skipped instead of throwing.
   */
  public void configureForBlank() {
    try {
      TextView txtview = findViewById(R.id.textView);
      if(txtview != null)
        txtview.setVisibility(View.INVISIBLE);
  	  TextView mtxtview = findViewById(R.id.n_mainTxt);
	  if(mtxtview != null)
	    	mtxtview.setVisibility(View.INVISIBLE);
  	  ProgressBar progress = findViewById(R.id.progressBar);
  	  if(progress != null)
  	      progress.setVisibility(View.INVISIBLE);
  	  ProgressBar progress_p = findViewById(R.id.n_process);
	  if(progress_p != null)
	      progress_p.setVisibility(View.INVISIBLE);
   	  ImageView im = findViewById(R.id.n_imageView);
   	  if(im != null)
   	      im.setVisibility(View.INVISIBLE);
    } catch (Exception e) {
        e.printStackTrace();
    } catch (Error e){
        e.printStackTrace();
    }
  }

    /**
     * Unlike configureForBlank, these lookups are not null-checked. A missing id throws, and the
     * catch then skips the remaining updates.
     */
    public void setTxt(String text) {
        try {
            TextView txtview = findViewById(R.id.textView);
            txtview.setVisibility(View.VISIBLE);
            ProgressBar progress = findViewById(R.id.progressBar);
            progress.setVisibility(View.VISIBLE);
            txtview.setText(text);
            TextView mtxtview = findViewById(R.id.n_mainTxt);
            mtxtview.setVisibility(View.INVISIBLE);

            ProgressBar progress_p = findViewById(R.id.n_process);
	        progress_p.setVisibility(View.INVISIBLE);
   	        ImageView view = findViewById(R.id.n_imageView);
   	        if(view != null) {
	            // Below API 11 the image is hidden. From API 11 on, it stays visible at 30%
	            // opacity behind the message.
	            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	             view.setVisibility(View.INVISIBLE);
	            }
	            else{
	             view.setAlpha(0.3f);
	            }
	        }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e){
            e.printStackTrace();
        }
    }
}

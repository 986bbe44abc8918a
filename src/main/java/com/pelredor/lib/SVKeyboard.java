/*
 * Shows a translucent dialog with one text field that serves as the on-screen keyboard for native
 * input. The text, the input mask and the cursor value are static fields that callers set before
 * showing the dialog. onStart copies curVKString into the field and, after a short delay, raises
 * the soft keyboard and applies the mask. The IME Done action and the button both call
 * triggerDone, which writes the field back to curVKString and notifies SUtility.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.taldatec.szrad.mi.R;

class SVKeyboard extends Dialog {

  SFixEditor inputCtrl;
  /**
   * Shared with callers: onStart reads it into the field and triggerDone overwrites it.
   */
  public static String curVKString = "";
  public static int curVKCursor = 0;
  /**
   * Bit 2 selects a numeric keyboard, and bit 4 selects the password variation of whichever class
   * was chosen.
   */
  public static int curVKMask = 0;

  public SVKeyboard(Activity av) {
    super(av,R.style.Translucent_NoTitle_NORMAL);
    setOwnerActivity(av);
  }

  TextView.OnEditorActionListener editHandler =   
      new TextView.OnEditorActionListener() {              
          @Override  
          public boolean onEditorAction(TextView v, int actionId,  
                  KeyEvent event) {  
              boolean bHandled = false;  
                // Only Done is consumed. Other actions return false so the editor keeps its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {  
                  triggerDone();
                    bHandled = true;  
                }  
                return bHandled;
          }  
      };  

  public void triggerDone() {
    try {
        // The text is stored before triggerInput is called, so that call runs after curVKString
        // already holds the edited value.
        curVKString = inputCtrl.getText().toString();
        SUtility.triggerInput();
    } catch (Exception e) {
        e.printStackTrace();
    } catch (Error e){
        e.printStackTrace();
    }
  }

  @Override
  protected void onStart () {
    super.onStart();
    inputCtrl.setText(curVKString);
    //延迟弹出软键盘，等待输入框就绪
    new Handler().postDelayed(new Runnable()
    {
      public void run()
      {
        try {
          inputCtrl.requestFocus();
          InputMethodManager imm = (InputMethodManager)inputCtrl.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(inputCtrl,0);
          inputCtrl.setCursorVisible(true);
          int inputtype = InputType.TYPE_CLASS_TEXT;
          if(0 != (curVKMask&2)) {
              inputtype = InputType.TYPE_CLASS_NUMBER;
          }
          if(0 != (curVKMask&1)) {
          }
          // Mask 6 gives TYPE_CLASS_NUMBER plus TYPE_NUMBER_VARIATION_PASSWORD. Mask 4 gives text
          // with TYPE_TEXT_VARIATION_PASSWORD.
          if(0 != (curVKMask&4)) {
              inputtype |= (0 != (curVKMask&2)) ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
          }
          inputCtrl.setInputType(inputtype);
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
          inputCtrl.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
          // Places the cursor after the last character of the copied text.
          inputCtrl.setSelection(curVKString.length());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e){
            e.printStackTrace();
        }
        
      }
    }, 200);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try{
      setContentView(R.layout.vkeyboard);
      inputCtrl = findViewById(R.id.editText);
      inputCtrl.setOnEditorActionListener(editHandler);

      inputCtrl.bind (this);

      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      Button button = findViewById(R.id.button);
      button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          triggerDone();
        }
      });
      // Hides the soft keyboard whenever the dialog closes, however it is closed.
      setOnDismissListener(new OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface arg0) {
            InputMethodManager imm = (InputMethodManager)inputCtrl.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputCtrl.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          }
      });
    } catch (Exception e) {
    } catch (Error e){
        e.printStackTrace();
    }
  }

}

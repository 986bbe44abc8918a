/*
 * Starts SService through the application context whenever any broadcast reaches this receiver,
 * whatever its action, and prints failures instead of throwing.
 */
package com.pelredor.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			intent.getAction();
			Intent i = new Intent();
			i.setClass(context.getApplicationContext(), SService.class);
			context.getApplicationContext().startService(i);
		} catch(Exception e){
			e.printStackTrace();
		} catch(Error e){
			e.printStackTrace();
		}
	}
}

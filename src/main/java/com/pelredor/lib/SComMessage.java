/*
 * Lets a worker thread ask a question through an AlertDialog and wait for the answer.
 * showComMessage builds the dialog, the caller shows it, and waitSel blocks until a button click
 * stores 1 or 0 in selresult and releases the semaphore. Read selresult only after waitSel
 * returns.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.concurrent.Semaphore;

public class SComMessage {
	public static final int SAT_COMMSG_SEL_OK = 1;
	public static final int SAT_COMMSG_SEL_CANCEL = 0;
	public static int selresult = SAT_COMMSG_SEL_OK;
	/**
	 * Starts with no permits; each click adds one and each waitSel takes one.
	 */
	private static final Semaphore selected = new Semaphore(0);

	// the activity while it can still show a dialog, else null
	public static Context getShowableContex(Activity activity) {
		return activity.isFinishing() ? null : activity;
	}

	public static AlertDialog.Builder showComMessage(Activity activity, int okId, int cancelId, int titleId, String msg, boolean okOnly) {
		// Drops a permit left by an earlier click that nobody waited for, so the next waitSel
		// waits for this dialog.
		selected.drainPermits();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleId);
		builder.setMessage(msg);
		builder.setPositiveButton(okId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				select(SAT_COMMSG_SEL_OK);
			}
		});
		if (!okOnly) {
			builder.setNegativeButton(cancelId, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					select(SAT_COMMSG_SEL_CANCEL);
				}
			});
		}
		return builder;
	}

	private static void select(int result) {
		selresult = result;
		selected.release();
	}

	// blocks the calling worker thread until a button is chosen
	public static void waitSel() {
		selected.acquireUninterruptibly();
	}
}

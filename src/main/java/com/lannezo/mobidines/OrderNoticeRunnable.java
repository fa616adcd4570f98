/*
 * Shows a one-button alert on the given menu activity saying ordering is not yet available; its OK
 * listener does nothing, so the dialog simply closes.
 */
package com.lannezo.mobidines;

import android.app.AlertDialog;

class OrderNoticeRunnable implements Runnable
{

	final MainMenuActivity activity;

	OrderNoticeRunnable(MainMenuActivity activity)
	{
		this.activity= activity;
	}


	public void run()
	{
		AlertDialog alert = new AlertDialog.Builder(activity).create();
		alert.setButton("OK", new NoticeOkListener(this));
		alert.setMessage("Ordering function will be supported on this phone type soon!\nThe app will automatically update when that function is available!");
		alert.show();
	}


}

package com.lannezo.mobidines;

import android.content.DialogInterface;

/**
 * Click handler for the notice's OK button.
 */
class NoticeOkListener implements DialogInterface.OnClickListener
{
	final OrderNoticeRunnable owner;

	NoticeOkListener(OrderNoticeRunnable o)
	{
		owner = o;
	}

	/**
	 * The AlertDialog closes itself after a button click.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		// Nothing to do; the dialog just closes
	}
}

/*
 * Shows a ProgressDialog through a Handler bound to the thread that constructs this object, so
 * Show and Hide post messages rather than touch the dialog directly. Message 1 creates the dialog,
 * 0 updates its text, and -1 dismisses it. isshown decides whether Show creates or updates. The
 * queue is handled in order, so the create message is processed before any update that follows it.
 */
package com.solrevel.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ProgressDlg {

	private ProgressDialog pd;

	boolean isshown = false;

	String progress = "";

	Context _context;

	public ProgressDlg(Context context) {
		_context = context;
	}

	public boolean IsShown() {
		return isshown;
	}

	public void Show(int percent) {
		// The text is stored in a field that the handler reads later, when it processes the
		// message, not at posting time.
		progress = new StringBuilder(String.valueOf(percent)).append(" %%")
				.toString();
		if (!isshown)
			_handler.sendEmptyMessage(1);
		else
			_handler.sendEmptyMessage(0);
		// isshown becomes true before the dialog actually exists. A quick second Show therefore
		// posts 0, which the queue handles after the pending 1.
		isshown = true;
	}

	public void Hide() {
		_handler.sendEmptyMessage(-1);
		isshown = false;
	}

	private final Handler _handler = new Handler() {

		/**
		 * Handle the messages posted to us.
		 */
		@Override
		public void handleMessage(Message msg) {

			// Dismissing skips a null dialog, so a Hide before any Show does nothing on the
			// handler side.
			if (msg.what == -1) {
				if (pd != null)
					pd.dismiss();
			} else if (msg.what == 0)
				pd.setMessage(progress);
			else if (msg.what == 1) {
				// The dialog is indeterminate and cannot be cancelled by the user.
				pd = ProgressDialog.show(_context, "Working..",
						progress, true, false);
			}
		}
	};

	/**
	 * Re-posts the update message so the dialog shows the latest progress text.
	 */
	public void run() {
		_handler.sendEmptyMessage(0);
	}
}

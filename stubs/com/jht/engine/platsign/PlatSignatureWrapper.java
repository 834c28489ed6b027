// Stand-in for the device platform's signature (licence) check, which is not served. It always
// refuses: no key, setting or call makes it report a legal install.
package com.jht.engine.platsign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class PlatSignatureWrapper {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mReport;

	public interface OnVerify {
		void onError(boolean legal);
	}

	public PlatSignatureWrapper(Context context) {
	}

	/** Reports the verdict on the main thread, as the platform's answer arrives after start. */
	public void start(final OnVerify onVerify) {
		mReport = new Runnable() {
			@Override
			public void run() {
				onVerify.onError(false);
			}
		};
		mHandler.post(mReport);
	}

	public void release() {
		mHandler.removeCallbacks(mReport);
	}

	/** A device without the platform's settings: no forced full screen. */
	public boolean getFullScreen() {
		return false;
	}

	/** A device without the platform's settings: no custom ISBN. */
	public String getCustomIsbn() {
		return "";
	}

	public static void showDialog(Activity activity, String title, String message, String button,
			final Runnable onButton) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onButton.run();
					}
				}).show();
	}
}

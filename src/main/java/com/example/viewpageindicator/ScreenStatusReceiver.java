/*
 * Turns four system broadcasts into calls on a single ScreenStateListener. begin stores the
 * listener and registers the inner receiver for screen on, screen off, user present and system
 * dialogs closing. unregisterListener removes that registration. onReceive matches the action and
 * forwards it, and passes the intent itself on only in the dialogs case. begin must run before any
 * broadcast arrives, because mListener is null until then.
 */
package com.example.viewpageindicator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hands screen on, screen off, unlock and the system dialogs closing (the Home key) to one
 * ScreenStateListener.
 */
public class ScreenStatusReceiver {
	private Context mContext;
	private ScreenStateListener mListener;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mListener.onUserPresent();
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				// The listener gets the whole intent so it can tell the closing reasons apart,
				// such as the home key from recent apps.
				mListener.onHome(intent);
			}
		}
	};

	public ScreenStatusReceiver(Context context) {
		mContext = context;
	}

	public void begin(ScreenStateListener listener) {
		mListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mContext.registerReceiver(mReceiver, filter);
	}

	public void unregisterListener() {
		mContext.unregisterReceiver(mReceiver);
	}

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();

		public void onUserPresent();

		public void onHome(Intent intent);
	}
}

/*
 * Base for the app's tests. resetApp runs before each test and puts back the activity's static
 * state, the sample dictionaries and a mapping from asset file descriptors to their offsets.
 * launch then builds MainActivityNew and fills the fields; a subclass that skips launch sets host
 * itself. run and runUntil advance time on host's window. The remaining helpers read the app's
 * private fields by reflection to tell what a page, a view or a player is doing.
 */
package com.example.viewpageindicator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jxw.bishunguize.R;
import com.lanlerel.HanziAutoMHView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Launches the app as its manifest does, with the sample dictionaries on the SD card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	/** The activity whose window run() draws. */
	Activity host;
	ActivityController<MainActivityNew> controller;
	MainActivityNew activity;
	ViewPager pager;

	@Before
	public void resetApp() throws Exception {
		// Robolectric resets no static field of the app.
		MainActivityNew.waittime = 10000;
		MainActivityNew.isLockOrBack = false;
		// With lastClickTime at 0 the gap to now is far over a second, so the first isFastClick of
		// a test passes.
		ReflectionHelpers.setStaticField(MainActivityNew.class, "lastClickTime", 0L);
		AppStart.putDictionaries();
		// A clip from the assets is known by its offset in the apk.
		DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
	}

	void launch() {
		controller = Robolectric.buildActivity(MainActivityNew.class).setup();
		activity = controller.get();
		host = activity;
		pager = activity.findViewById(R.id.pager);
	}

	void run(long millis) throws InterruptedException {
		AppStart.run(host.getWindow().getDecorView(), millis);
	}

	/** Runs until the condition holds; false when it does not within millis. */
	boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		// The condition is checked before every 50 ms step; with millis 1000 that is up to 20
		// steps.
		for (long t = 0; t < millis; t += 50) {
			if (condition.getAsBoolean()) {
				return true;
			}
			run(50);
		}
		// A last check covers a condition that came true during the final step.
		return condition.getAsBoolean();
	}

	ItemFragment page(int index) {
		// This is the tag FragmentPagerAdapter gives the page at that index; the result is null
		// while the pager has not created that page.
		return (ItemFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
	}

	HanziAutoMHView first(int page) {
		return page(page).mFirstWordAutoMHView;
	}

	HanziAutoMHView second(int page) {
		return page(page).contextView.findViewById(R.id.hanzi2);
	}

	static boolean pending(ItemFragment page, Runnable start) {
		Handler handler = ReflectionHelpers.getField(page, "mFirstWordHandler");
		// True while the page's start runnable is still queued on its handler.
		return handler.hasCallbacks(start);
	}

	static boolean tracing(HanziAutoMHView view) {
		Thread thread = ReflectionHelpers.getField(view, "mMiaohongThread");
		return thread != null && thread.isAlive();
	}

	static int stroke(HanziAutoMHView view) {
		return ReflectionHelpers.getField(view, "mStroke");
	}

	/** True when the view, drawn now, shows a pixel of that colour. */
	static boolean shows(View view, int color) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Colours must match exactly, alpha included, so blended edge pixels do not count.
				if (bitmap.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	MediaPlayer player(String name) {
		return ReflectionHelpers.getField(activity, name);
	}

	/** The data source that a player shows for an asset clip. */
	DataSource clip(String asset) throws IOException {
		// Turns the asset's start offset into the same string that the transform in resetApp
		// makes, so the two data sources compare equal.
		return DataSource.toDataSource(String.valueOf(activity.getAssets().openFd(asset).getStartOffset()));
	}

	boolean plays(String playerName, String asset) throws IOException {
		MediaPlayer player = player(playerName);
		return player.isPlaying() && clip(asset).equals(shadowOf(player).getDataSource());
	}
}

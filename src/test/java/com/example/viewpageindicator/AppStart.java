/*
 * Runs the app under Robolectric as if on a device, and lends its setup to the tests: AppTestBase
 * calls putDictionaries before each test and steps time through run. dictionaryDir joins
 * ItemFragment's static SDROOT, read by reflection, with DICTIONARY_DIR, so the copier and the app
 * agree on the folder. start streams the log, places the dictionaries and launches the activity,
 * then takes 21 steps of two seconds each.
 */
package com.example.viewpageindicator;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start, not a test: does the device's part and runs the app. The sample dictionaries from
 * stubs/ go onto the emulated SD card, every clip plays for a second, MainActivityNew is launched
 * and the main looper advanced step by step; the window is drawn at each step and saved under
 * target/screens/ every two seconds; the app's log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	static final String DICTIONARY_DIR = "/ansystem/汉字描红/";

	/** Where ItemFragment looks for the dictionaries first: SDROOT, fixed when the class loads. */
	static File dictionaryDir() {
		return new File((String) ReflectionHelpers.getStaticField(ItemFragment.class, "SDROOT"), DICTIONARY_DIR);
	}

	/** Copies the sample dictionaries to dictionaryDir() and gives every clip a second. */
	static void putDictionaries() throws Exception {
		File dir = dictionaryDir();
		dir.mkdirs();
		for (String name : new String[] { "hanzimiaohong.dic", "magichanzi.dic" }) {
			Files.copy(new File("stubs/dictionaries", name).toPath(), new File(dir, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		// The provider ignores the source, so every clip reports 1000 ms of length and no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Advances the main looper by millis, letting the tracing threads catch up and drawing the window. */
	static void run(View window, long millis) throws InterruptedException {
		// This bitmap is never read; drawing into it only makes each view's draw code run at every
		// step.
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 50) {
			// A real 5 ms pause per step lets threads outside the looper, such as the tracing
			// threads, move on. 2000 ms of looper time costs 40 steps and about 200 ms of real
			// time.
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			window.draw(canvas);
		}
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		putDictionaries();
		MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
		View window = activity.getWindow().getDecorView();
		File screens = new File("target/screens");
		screens.mkdirs();
		for (int second = 0; second <= 40; second += 2) {
			run(window, 2000);
			Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(shot));
			// Each shot is taken after its two-second step, so the file is named by second + 2:
			// the first is t02s.png and the last t42s.png.
			try (FileOutputStream out = new FileOutputStream(new File(screens, String.format("t%02ds.png", second + 2)))) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}

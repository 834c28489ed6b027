/*
 * Runs the whole lesson through the activity that launch builds, with clips lasting one second and
 * time stepped by run. Tests follow the two players by matching their sources to asset files:
 * mGuidePlayer for the opening guide and mGuizePlayer for page clips. They turn pages with the
 * arrows, the tabs and a swipe, and send system broadcasts. They also check the exit path, the
 * licence dialog, the click throttle and the system bar flags.
 */
package com.example.viewpageindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jxw.bishunguize.R;

import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** MainActivityNew's jobs: the lesson, its clips, paging, leaving, the licence, screen and bars. */
public class LessonTest extends AppTestBase {

	@Test
	public void openingShowsThePagesTitlesAndFirstPageAndPlaysTheGuideThenThePageClip() throws Exception {
		launch();
		// storder.xml gives five pages, and the indicator has one tab per page.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(5, tabs.getChildCount());
		assertEquals("先撇后捺", ((TextView) tabs.getChildAt(1)).getText().toString());
		// The guide clip may be either b1 or b2, so both are accepted.
		assertTrue(plays("mGuidePlayer", "sounds/b1.mp3") || plays("mGuidePlayer", "sounds/b2.mp3"));
		assertFalse(player("mGuizePlayer").isPlaying());
		// 1100 ms is past the one-second guide clip, after which the first page's clip p1 plays.
		run(1100);
		assertFalse(player("mGuidePlayer").isPlaying());
		assertTrue(plays("mGuizePlayer", "sounds/p1.mp3"));
	}

	@Test
	public void lessonPagesComeFromStorderXmlWithTheirFieldsInOrder() {
		launch();
		List<Model> pages = activity.getxml();
		assertEquals(5, pages.size());
		assertEquals("先横后竖", pages.get(0).getName());
		assertEquals("p1.mp3", pages.get(0).getMusic());
		assertEquals("十", pages.get(0).hanzilist.get(0).getHanzi());
		assertEquals("木", pages.get(0).hanzilist.get(1).getHanzi());
		assertEquals("先外后内再封口", pages.get(4).getName());
		assertEquals("p5.mp3", pages.get(4).getMusic());
		assertEquals(1, pages.get(4).hanzilist.size());
	}

	@Test
	public void changingPageStopsTheGuidePlaysThePageClipAndCancelsTheOldPagesStart() throws Exception {
		launch();
		activity.findViewById(R.id.iv_right).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(player("mGuidePlayer").isPlaying());
		assertTrue(plays("mGuizePlayer", "sounds/p2.mp3"));
		// The page shown starts 3 s after it shows, not when its first start was due.
		assertFalse(pending(page(1), page(1).runnable));
		activity.findViewById(R.id.iv_right).performClick();
		assertEquals(2, pager.getCurrentItem());
		// Leaving page 1 cancels its runnable2 as well.
		assertFalse(pending(page(1), page(1).runnable2));
		// 3500 ms is past the 3 s delay: page 2 traces and page 1 does not.
		run(3500);
		assertFalse(tracing(first(1)));
		assertTrue(tracing(first(2)));
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(4).performClick();
		// The tap on the fifth tab jumps straight to index 4 and its clip p5.
		assertEquals(4, pager.getCurrentItem());
		assertTrue(plays("mGuizePlayer", "sounds/p5.mp3"));
	}

	@Test
	public void aVerticalSwipeChangesPage() throws Exception {
		launch();
		long now = SystemClock.uptimeMillis();
		int x = pager.getWidth() / 2;
		// The drag runs upward from 20 px above the bottom. It makes ten moves of a twelfth of the
		// height each, 10 ms apart, and lifts at y 20 after 110 ms. With a 600 px pager the finger
		// goes down at 580, moves through 530 to 80 and lifts at 20.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, pager.getHeight() - 20, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x,
					pager.getHeight() - 20 - i * pager.getHeight() / 12, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, x, 20, 0));
		run(500);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(plays("mGuizePlayer", "sounds/p2.mp3"));
	}

	private int arrowColour(int id) {
		BitmapDrawable arrow = (BitmapDrawable) activity.findViewById(id).getBackground();
		// Samples the centre pixel of the arrow's bitmap background, which the tests compare
		// exactly.
		return arrow.getBitmap().getPixel(arrow.getBitmap().getWidth() / 2, arrow.getBitmap().getHeight() / 2);
	}

	@Test
	public void theArrowsGoNoFurtherThanEitherEndAndShowWhetherTheyCanMove() {
		launch();
		int grey = Color.rgb(150, 150, 150), blue = Color.rgb(30, 110, 230);
		activity.findViewById(R.id.iv_left).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(grey, arrowColour(R.id.iv_left));
		// Six taps from index 0 would pass the end; the pager stops at 4.
		for (int i = 0; i < 6; i++) {
			activity.findViewById(R.id.iv_right).performClick();
		}
		assertEquals(4, pager.getCurrentItem());
		assertEquals(grey, arrowColour(R.id.iv_right));
		assertEquals(blue, arrowColour(R.id.iv_left));
		activity.findViewById(R.id.iv_left).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(blue, arrowColour(R.id.iv_right));
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.iv_left).performClick();
		}
		assertEquals(0, pager.getCurrentItem());
		assertEquals(grey, arrowColour(R.id.iv_left));
	}

	@Test
	public void theBackButtonStopsBothClipsAndCloses() throws Exception {
		launch();
		run(1100);
		assertTrue(player("mGuizePlayer").isPlaying());
		activity.findViewById(R.id.back).performClick();
		assertFalse(player("mGuizePlayer").isPlaying());
		assertFalse(player("mGuidePlayer").isPlaying());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBackKeyClosesTheApp() {
		launch();
		SecurityManager none = System.getSecurityManager();
		final int[] exitStatus = { -1 };
		// A security manager that allows everything except exit. checkExit records the status and
		// throws, so the JVM keeps running and the exception comes back out of dispatchKeyEvent.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException expected) {
		} finally {
			// Puts back whatever manager was there before, even if the dispatch failed.
			System.setSecurityManager(none);
		}
		assertTrue(activity.isFinishing());
		// exitStatus starts at -1, so 0 here shows that exit was called, with status 0.
		assertEquals(0, exitStatus[0]);
	}

	@Test
	public void theRefusedLicenceShowsADialogWhoseButtonClosesTheApp() throws Exception {
		launch();
		// One 50 ms step is enough for the licence check to show its dialog.
		run(50);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("系统未注册授权，请注册正版软件", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The activity is finishing only once a step has followed the tap.
		run(50);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unlockingReplaysTheCurrentPagesFirstCharacterAtMostOnceASecond() throws Exception {
		launch();
		// At 2 s no tracing has started, so any tracing seen later comes from the unlock.
		run(2000);
		assertFalse(tracing(first(0)));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		run(50);
		// One tap only: the second unlock came within the second.
		assertEquals(1, page(0).count);
		// The replay starts within the next second, from stroke 0.
		run(1000);
		assertTrue(tracing(first(0)));
		assertEquals(0, stroke(first(0)));
	}

	@Test
	public void returningToTheAppReplaysTheFirstCharacter() throws Exception {
		launch();
		run(2000);
		// A full trip to the background and back; the replay follows within 1.1 s, not at once.
		controller.pause().stop().restart().start().resume();
		assertFalse(tracing(first(0)));
		run(1100);
		assertTrue(tracing(first(0)));
	}

	@Test
	public void theHomeKeyStopsBothClipsAndScreenChangesAreLogged() throws Exception {
		launch();
		run(1100);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		run(50);
		// A close for recent apps leaves the clip playing; only the home-key reason stops it.
		assertTrue(player("mGuizePlayer").isPlaying());
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		run(50);
		assertFalse(player("mGuizePlayer").isPlaying());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		run(50);
		// The screen-off and screen-on broadcasts are each logged once, under their own tag.
		assertEquals(1, ShadowLog.getLogsForTag("屏幕熄屏").size());
		assertEquals(1, ShadowLog.getLogsForTag("屏幕亮屏").size());
	}

	@Test
	public void isFastClickLetsOneCallThroughASecond() {
		// The first call passes because resetApp set lastClickTime to 0; the second, straight
		// after, is refused.
		assertTrue(MainActivityNew.isFastClick());
		assertFalse(MainActivityNew.isFastClick());
		ReflectionHelpers.setStaticField(MainActivityNew.class, "lastClickTime", System.currentTimeMillis() - 900);
		// A gap of 900 ms since the last click is refused and 1000 ms passes, so the gap must be
		// at least a second.
		assertFalse(MainActivityNew.isFastClick());
		ReflectionHelpers.setStaticField(MainActivityNew.class, "lastClickTime", System.currentTimeMillis() - 1000);
		assertTrue(MainActivityNew.isFastClick());
	}

	@Test
	public void theStatusBarIsHiddenAgainWheneverItMayComeBack() throws Exception {
		launch();
		View decor = activity.getWindow().getDecorView();
		// These are the flags the activity keeps on its decor view. Each block below clears them
		// and checks that one trigger puts them back: a visibility change, a key press, regained
		// focus and 600 ms of running.
		int hidden = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(hidden, decor.getSystemUiVisibility());
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(hidden, decor.getSystemUiVisibility());
		decor.setSystemUiVisibility(0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(hidden, decor.getSystemUiVisibility());
		decor.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		assertEquals(hidden, decor.getSystemUiVisibility());
		decor.setSystemUiVisibility(0);
		run(600);
		assertEquals(hidden, decor.getSystemUiVisibility());
	}
}

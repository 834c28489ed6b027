/*
 * Checks the lesson page inside the launched activity: which characters show and in what colours,
 * how a page traces and hands on, taps, layout per orientation, and where the dictionaries are
 * looked for. Pages are reached through page, first and second from AppTestBase. Progress is
 * judged by tracing threads, stroke indices and the colours drawn. The two structure constants are
 * compared exactly by shows, so they must equal the page's own fill colours.
 */
package com.example.viewpageindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jxw.bishunguize.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** ItemFragment's jobs: a page's characters, their dictionaries, tracing, taps and orientation. */
public class PageTest extends AppTestBase {
	// ItemFragment.STRUCTURE_COLOR
	static final int FIRST_STRUCTURE = -539272, SECOND_STRUCTURE = -5774742;

	@Test
	public void aPageDrawsItsCharactersInTheirStructureColours() {
		launch();
		assertEquals(View.VISIBLE, first(0).getVisibility());
		assertEquals(View.VISIBLE, second(0).getVisibility());
		assertTrue(shows(first(0), FIRST_STRUCTURE));
		// 从 is two structures, 人 and 人.
		assertTrue(shows(first(3), FIRST_STRUCTURE));
		assertTrue(shows(first(3), SECOND_STRUCTURE));
		// The last page gives one character only.
		assertEquals(View.VISIBLE, first(4).getVisibility());
		assertEquals(View.GONE, second(4).getVisibility());
	}

	/**
	 * Builds a page with its own pair of characters under the arguments arg and arg1, and adds it
	 * without a container. The transaction runs at once, so the page's views exist when it is
	 * returned.
	 */
	private ItemFragment pageOf(String hanzi, String hanzi2) {
		ItemFragment page = new ItemFragment();
		Bundle arguments = new Bundle();
		arguments.putString("arg", hanzi);
		arguments.putString("arg1", hanzi2);
		page.setArguments(arguments);
		activity.getSupportFragmentManager().beginTransaction().add(page, null).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return page;
	}

	@Test
	public void aCharacterTheDictionariesLackIsHidden() {
		launch();
		// The sample dictionaries lack 龍, so whichever view was given it is gone while the other
		// stays.
		ItemFragment lacksFirst = pageOf("龍", "十");
		assertEquals(View.GONE, lacksFirst.mFirstWordAutoMHView.getVisibility());
		assertEquals(View.VISIBLE, lacksFirst.contextView.findViewById(R.id.hanzi2).getVisibility());
		ItemFragment lacksSecond = pageOf("十", "龍");
		assertEquals(View.VISIBLE, lacksSecond.mFirstWordAutoMHView.getVisibility());
		assertEquals(View.GONE, lacksSecond.contextView.findViewById(R.id.hanzi2).getVisibility());
	}

	@Test
	public void aPageIsTracedStrokeByStrokeThenRepaintedAndTheLessonMovesOn() throws Exception {
		launch();
		// resetApp sets waittime to 10000. The first character must not start before 9.5 s, but
		// must start within the next second.
		run(9500);
		assertFalse(tracing(first(0)));
		// The reading's clip plays first, then the strokes are drawn in the auto colour.
		assertTrue(runUntil(() -> tracing(first(0)), 1000));
		assertFalse(shows(first(0), Color.RED));
		assertTrue(runUntil(() -> shows(first(0), Color.RED), 2000));
		assertFalse(tracing(second(0)));
		// The second character stays idle while the first is red. It starts only after the repaint
		// brings back the structure colour.
		assertTrue(runUntil(() -> !shows(first(0), Color.RED), 4000));
		assertTrue(shows(first(0), FIRST_STRUCTURE));
		assertTrue(runUntil(() -> tracing(second(0)), 2000));
		// With both characters done, the pager moves on by itself within 8 s.
		assertTrue(runUntil(() -> pager.getCurrentItem() == 1, 8000));
		// Page 1 then waits: it is idle after 2.5 s and tracing within the next second.
		run(2500);
		assertFalse(tracing(first(1)));
		assertTrue(runUntil(() -> tracing(first(1)), 1000));
	}

	@Test
	public void tracingTheLastPageStaysThere() throws Exception {
		launch();
		pager.setCurrentItem(4);
		assertTrue(runUntil(() -> tracing(first(4)), 4000));
		// Once mFirstFollowMHStarted is set, a further second passes and the pager stays on the
		// last index, 4.
		assertTrue(runUntil(() -> ReflectionHelpers.getField(page(4), "mFirstFollowMHStarted"), 6000));
		run(1000);
		assertEquals(4, pager.getCurrentItem());
	}

	@Test
	public void aTapStopsTracingTheNextRestartsItFromTheFirstStroke() throws Exception {
		launch();
		// Waits up to 13 s for the first character to reach stroke 1, so the tap lands
		// mid-tracing.
		assertTrue(runUntil(() -> stroke(first(0)) == 1, 13000));
		first(0).performClick();
		assertFalse(tracing(first(0)));
		run(2000);
		// Still stopped two seconds later; the next tap restarts it at stroke 0.
		assertFalse(tracing(first(0)));
		first(0).performClick();
		assertTrue(tracing(first(0)));
		assertEquals(0, stroke(first(0)));
		assertTrue(runUntil(() -> tracing(second(0)), 6000));
		// A tap on one character stops the other's tracing.
		first(0).performClick();
		assertFalse(tracing(second(0)));
		// Restarted after it has finished once, the first character still hands on to the second.
		first(0).performClick();
		assertTrue(tracing(first(0)));
		assertTrue(runUntil(() -> tracing(second(0)), 6000));
	}

	@Test
	public void bothCharactersTapsShareOneParity() throws Exception {
		launch();
		// One second in no tracing has started, so the first tap acts on an idle page.
		run(1000);
		first(0).performClick();
		assertFalse(tracing(first(0)));
		// The tap in between makes the second character's first tap a restart.
		second(0).performClick();
		assertTrue(tracing(second(0)));
		// The third tap, on the first character, restarts it and ends the second character's
		// tracing.
		first(0).performClick();
		assertTrue(tracing(first(0)));
		assertFalse(tracing(second(0)));
	}

	@Test
	public void charactersStackInPortraitAndSitSideBySideAfterARotation() {
		launch();
		// ly is fetched once, so the checks after each change pass only if the page updates this
		// same layout instead of building a new one.
		LinearLayout ly = page(0).ly;
		assertEquals(LinearLayout.VERTICAL, ly.getOrientation());
		assertEquals(50, ((LinearLayout.LayoutParams) ly.getLayoutParams()).leftMargin);
		assertEquals(10, ((LinearLayout.LayoutParams) first(0).getLayoutParams()).leftMargin);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(LinearLayout.HORIZONTAL, ly.getOrientation());
		assertEquals(0, ((LinearLayout.LayoutParams) first(0).getLayoutParams()).leftMargin);
		assertEquals(50, ((LinearLayout.LayoutParams) first(0).getLayoutParams()).rightMargin);
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(LinearLayout.VERTICAL, ly.getOrientation());
		assertEquals(10, ((LinearLayout.LayoutParams) first(0).getLayoutParams()).rightMargin);
	}

	@Test
	@Config(qualifiers = "land")
	public void charactersStartSideBySideInLandscape() {
		launch();
		assertEquals(LinearLayout.HORIZONTAL, page(0).ly.getOrientation());
		// Started in landscape, the first character's right margin is 20, unlike the 50 that a
		// rotation sets.
		assertEquals(20, ((LinearLayout.LayoutParams) first(0).getLayoutParams()).rightMargin);
	}

	@Test
	public void dictionariesOnlyOnTheRemovableVolumeAreFound() throws Exception {
		// A new removable volume, named by the clock so that runs do not collide. It becomes the
		// home of the dictionaries once the folder is moved off SDROOT.
		File removable = ShadowEnvironment.addExternalDir("/tmp/removable-" + System.nanoTime());
		ShadowEnvironment.setExternalStorageRemovable(removable, true);
		File onVolume = new File(removable, AppStart.DICTIONARY_DIR);
		onVolume.getParentFile().mkdirs();
		assertTrue(AppStart.dictionaryDir().renameTo(onVolume));
		launch();
		assertEquals(View.VISIBLE, first(0).getVisibility());
		// The dictionaries are found there, so no download service is started.
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void missingDictionariesAreAskedOfTheDownloadServiceAndNothingIsShown() {
		// Empties the folder but keeps it, so only the files are missing.
		for (File dictionary : AppStart.dictionaryDir().listFiles()) {
			dictionary.delete();
		}
		launch();
		// The page starts the download service with type miaohong and hides both characters.
		Intent asked = shadowOf(activity).getNextStartedService();
		assertEquals("com.jxw.mskt.video", asked.getComponent().getPackageName());
		assertEquals("com.jxw.mskt.video.DownloadService", asked.getComponent().getClassName());
		assertEquals("miaohong", asked.getStringExtra("type"));
		assertEquals(View.GONE, first(0).getVisibility());
		assertEquals(View.GONE, second(0).getVisibility());
	}
}

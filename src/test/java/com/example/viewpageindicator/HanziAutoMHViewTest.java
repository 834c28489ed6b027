/*
 * Exercises HanziAutoMHView without the lesson. Each test gets a plain Activity as host, holding
 * one 160 by 160 view, and both engines are opened straight from stubs/dictionaries. The view
 * shows 十 in blue with green as the auto colour, and its progress listener records each stroke
 * index it reports, with -1 closing a run. Tests judge results by which colours the drawn view
 * holds, and by the view's thread and player, read by reflection.
 */
package com.example.viewpageindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.jxw.bishunguize.R;
import com.lanlerel.HanziAutoMHView;
import com.vanhon.engine.miaohong.MagicHanzi;
import com.vanhon.engine.miaohong.MagicHanziEngine;
import com.vanhon.engine.miaohong.MiaoHongEngine;
import com.vanhon.engine.miaohong.MiaohongHanzi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** HanziAutoMHView's own calls, on a view of its own. */
public class HanziAutoMHViewTest extends AppTestBase {
	HanziAutoMHView view;
	MiaoHongEngine strokes = new MiaoHongEngine();
	List<Integer> progress = new ArrayList<Integer>();

	@Before
	public void showView() {
		MagicHanziEngine characters = new MagicHanziEngine();
		assertTrue(strokes.open("stubs/dictionaries/hanzimiaohong.dic"));
		assertTrue(characters.open("stubs/dictionaries/magichanzi.dic"));
		// Setting host here points run and runUntil at this activity's window; launch is never
		// called.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		view = new HanziAutoMHView(host);
		view.setBackgroundResource(R.drawable.writing_box);
		host.setContentView(view, new ViewGroup.LayoutParams(160, 160));
		view.setEngine(strokes, characters);
		view.setHanzi("十", " ", Color.BLUE);
		view.setAutoColor(Color.GREEN);
		view.setOnProgressListener((traced, stroke) -> progress.add(stroke));
	}

	@Test
	public void beginTracesEachStrokeInTheAutoColourThenRepaintsTheCharacter() throws Exception {
		// Running the looper first lets the view be laid out, since shows sizes its bitmap from
		// the view.
		run(100);
		assertTrue(shows(view, Color.BLUE));
		view.begin();
		assertTrue(runUntil(() -> progress.contains(-1), 5000));
		// 十 has two strokes, so a full run reports 0, then 1, then -1, each once.
		assertEquals(Arrays.asList(0, 1, -1), progress);
		assertTrue(shows(view, Color.GREEN));
		run(500);
		// Half a second after the end, the auto colour is gone and the blue repaint has replaced
		// it.
		assertFalse(shows(view, Color.GREEN));
		assertTrue(shows(view, Color.BLUE));
	}

	@Test
	public void stoppingRestartingAndResettingTheTracing() throws Exception {
		run(100);
		view.begin();
		assertTrue(runUntil(() -> progress.contains(0), 3000));
		view.stopread2();
		assertFalse(tracing(view));
		assertFalse(shows(view, Color.GREEN));
		assertTrue(shows(view, Color.BLUE));
		// gocreate traces again from the first stroke, without the reading's clip.
		progress.clear();
		view.gocreate();
		assertTrue(tracing(view));
		assertTrue(runUntil(() -> progress.contains(-1), 3000));
		assertEquals(Arrays.asList(0, 1, -1), progress);
		// stopread drops the drawing: only the writing box is left.
		view.stopread();
		run(100);
		assertFalse(shows(view, Color.BLUE));
		assertFalse(shows(view, Color.GREEN));
		view.reset();
		view.start();
		run(100);
		assertTrue(shows(view, Color.BLUE));
		view.release();
		MediaPlayer player = ReflectionHelpers.getField(view, "mPlayer");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void aCharacterOnlyTheStrokeDictionaryHoldsLeavesTheShownOneInPlace() throws Exception {
		// A character dictionary that holds nothing: only the stroke dictionary finds 木.
		view.setEngine(strokes, new MagicHanziEngine());
		// Only the stroke engine has 木, so this setHanzi changes nothing: 十 stays blue and red
		// never shows.
		view.setHanzi("木", " ", Color.RED);
		run(100);
		assertTrue(shows(view, Color.BLUE));
		assertFalse(shows(view, Color.RED));
	}

	@Test
	public void aStrokeWithoutPointsOrWithPointsMissingIsPassedOverWhenTheCharacterIsPainted() throws Exception {
		run(100);
		// 十 with a stroke without points before its first, and its second stroke's points cut off.
		MiaohongHanzi hanzi = strokes.search("十");
		// Say the two strokes of 十 hold p and q points. They become three strokes with point
		// counts 0, p and q, all in one structure.
		hanzi.mStrokeCount = 3;
		hanzi.mStructureStrokeCount = new int[] { 3 };
		hanzi.mStrokePointCount = new int[] { 0, hanzi.mStrokePointCount[0], hanzi.mStrokePointCount[1] };
		// The order of these lines matters: index 1 now holds p, so the copy keeps 2p values, two
		// per point. That is enough for the first real stroke only; the q points of the last
		// stroke are cut.
		hanzi.mStrokes = Arrays.copyOf(hanzi.mStrokes, hanzi.mStrokePointCount[1] * 2);
		view.setHanzi(hanzi, new MagicHanzi(), new int[] { Color.RED });
		// Painted on a thread of its own, so that a painting that never ends fails the test.
		FutureTask<Void> painting = new FutureTask<Void>(view::stopread2, null);
		new Thread(painting).start();
		// A painting that never returns times out here after 10 s and throws, which fails the
		// test.
		painting.get(10, TimeUnit.SECONDS);
		assertTrue(shows(view, Color.RED));
	}
}

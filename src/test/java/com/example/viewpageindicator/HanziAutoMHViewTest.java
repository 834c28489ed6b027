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
import com.vanhon.engine.miaohong.MagicHanziEngine;
import com.vanhon.engine.miaohong.MiaoHongEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** HanziAutoMHView's own calls, on a view of its own. */
public class HanziAutoMHViewTest extends AppTestBase {
	HanziAutoMHView view;
	List<Integer> progress = new ArrayList<Integer>();

	@Before
	public void showView() {
		MiaoHongEngine strokes = new MiaoHongEngine();
		MagicHanziEngine characters = new MagicHanziEngine();
		assertTrue(strokes.open("stubs/dictionaries/hanzimiaohong.dic"));
		assertTrue(characters.open("stubs/dictionaries/magichanzi.dic"));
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
		run(100);
		assertTrue(shows(view, Color.BLUE));
		view.begin();
		assertTrue(runUntil(() -> progress.contains(-1), 5000));
		assertEquals(Arrays.asList(0, 1, -1), progress);
		assertTrue(shows(view, Color.GREEN));
		run(500);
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
}

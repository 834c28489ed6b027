/*
 * Robolectric tests of how VerticalViewPager rewrites touch coordinates in its two touch handlers,
 * and how DefaultTransformer sets a page's alpha and translations from its position.
 */
package com.lanlerel;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalViewPagerTest {

	@Test
	public void thePagerSeesTouchesWithTheAxesSwappedAndChildrenSeeThemUnchanged() {
		VerticalViewPager pager = new VerticalViewPager(RuntimeEnvironment.getApplication());
		pager.layout(0, 0, 400, 800);
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0);
		pager.onInterceptTouchEvent(touch);
		assertEquals(100, touch.getX(), 0.01);
		assertEquals(400, touch.getY(), 0.01);
		// The expected 200, 200 fit each coordinate rescaled onto the other axis: y 400 of 800
		// becomes x 200 of 400, and x 100 of 400 becomes y 200 of 800.
		pager.onTouchEvent(touch);
		assertEquals(200, touch.getX(), 0.01);
		assertEquals(200, touch.getY(), 0.01);
	}

	@Test
	public void pagesFadeWithDistanceAndSlideVertically() {
		View page = new View(RuntimeEnvironment.getApplication());
		page.layout(0, 0, 400, 800);
		DefaultTransformer transformer = new DefaultTransformer();
		// For 0.25 the expected values fit alpha 1 - 0.25, translationX -400 * 0.25 and
		// translationY 800 * 0.25.
		transformer.transformPage(page, 0.25f);
		assertEquals(0.75f, page.getAlpha(), 0.001);
		assertEquals(-100, page.getTranslationX(), 0.01);
		assertEquals(200, page.getTranslationY(), 0.01);
		transformer.transformPage(page, -0.5f);
		assertEquals(0.5f, page.getAlpha(), 0.001);
		assertEquals(-400, page.getTranslationY(), 0.01);
		// A position a full page or more away, -1 here and 1.5 next, leaves the page fully
		// transparent.
		transformer.transformPage(page, -1f);
		assertEquals(0f, page.getAlpha(), 0.001);
		transformer.transformPage(page, 1.5f);
		assertEquals(0f, page.getAlpha(), 0.001);
	}
}

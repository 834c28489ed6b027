/*
 * Shows a character looked up in two engines, and can animate it stroke by stroke with sounds. All
 * drawing goes into an off-screen bitmap through mCanvas, and onDraw copies that bitmap to the
 * screen. The bitmap is built on the first draw and filled with the background image. setEngine
 * must come before setHanzi, and begin or start needs a character. A worker thread draws one point
 * per drawOnCanvas call and shares the cursor fields with the UI-thread redraws; mPlaying under
 * mMediaLock makes it wait for each sound before starting the next stroke, while listeners and the
 * final redraw run through post.
 */
package com.lanlerel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.vanhon.engine.miaohong.MagicHanzi;
import com.vanhon.engine.miaohong.MagicHanziEngine;
import com.vanhon.engine.miaohong.MiaoHongEngine;
import com.vanhon.engine.miaohong.MiaohongHanzi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class HanziAutoMHView extends View {
	private static final String TAG = "HanziAutoMHView";
	private MediaPlayer mPlayer;
	private Canvas mCanvas;
	private Bitmap mSavedBitmap;

	private MiaoHongEngine mMiaoHongEng;
	private MagicHanziEngine mMagicHZEng;
	private MiaohongHanzi mMHHanzi;
	private MagicHanzi mMagicHanzi;
	/**
	 * One color per stroke, expanded from per-structure colors by initStrokeColor; only
	 * drawImidiately uses it, while the animation paints in mAutoColor.
	 */
	private int[] mStrokeColor;
	private int mAutoColor = Color.RED;

	private int mContentWidth;
	private int mContentHeight;

	/**
	 * Animation cursor: mStroke is the stroke index, mStep the point within it, and mStrokeOffset
	 * the index of that stroke's first value in mStrokes, which holds x,y pairs.
	 */
	private int mStrokeOffset;
	private int mStroke;
	private int mStep;

	/**
	 * Previous point in view pixels, where the next line segment starts; -1 before any point is
	 * drawn.
	 */
	private int mLastX = -1;
	private int mLastY = -1;
	/**
	 * Set by stop so the worker loop ends between points.
	 */
	private boolean mExiting = false;
	private Thread mMiaohongThread;
	/**
	 * When true, start draws the whole character at once instead of animating.
	 */
	private boolean mImidiate = true;
	/**
	 * True while a sound plays; read and written under mMediaLock, and the worker waits on it
	 * before each new stroke.
	 */
	private boolean mPlaying = false;
	private Object mMediaLock = new Object();
	private OnProgressListener mOnProgressListener;

	public interface OnProgressListener {
		public void onProgress(HanziAutoMHView view, int stroke);
	}

	public HanziAutoMHView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HanziAutoMHView(Context context) {
		super(context);
		init(context);
	}

	public HanziAutoMHView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mPlayer = new MediaPlayer();

	}

	public void setEngine(MiaoHongEngine mhEng, MagicHanziEngine mhzEng) {
		mMiaoHongEng = mhEng;
		mMagicHZEng = mhzEng;
	}

	/**
	 * Needs setEngine first. If either lookup fails, the view keeps its character and colors.
	 */
	public void setHanzi(String hanzi, String pinyin, int strokeColor) {
		MiaohongHanzi mhHanzi = mMiaoHongEng.search(hanzi);
		MagicHanzi magicHanzi = mMagicHZEng.search(hanzi, pinyin);
		if (mhHanzi != null && magicHanzi != null) {
			mMHHanzi = mhHanzi;
			mMagicHanzi = magicHanzi;
			// Every structure gets the same color, so every stroke ends up in strokeColor.
			int[] structureColor = new int[mMHHanzi.mStructureCount];
			for (int i = 0; i < mMHHanzi.mStructureCount; ++i) {
				structureColor[i] = strokeColor;
			}
			mStrokeColor = new int[mMHHanzi.mStrokeCount];
			initStrokeColor(structureColor);
		}
	}

	/**
	 * Here strokeColor holds one color per structure, not per stroke; initStrokeColor spreads it
	 * over the strokes.
	 */
	public void setHanzi(MiaohongHanzi mhHanzi, MagicHanzi mHanzi,
			int[] strokeColor) {
		mMHHanzi = mhHanzi;
		mMagicHanzi = mHanzi;
		int[] structureColor = strokeColor.clone();
		mStrokeColor = new int[mMHHanzi.mStrokeCount];
		initStrokeColor(structureColor);
	}

	public void setAutoColor(int color) {
		mAutoColor = color;
	}

	public void setOnProgressListener(OnProgressListener l) {
		mOnProgressListener = l;
	}

	/**
	 * If nothing has been drawn yet, mCanvas is null and drawImidiately only logs. The worker is
	 * started while the lock is held, so its first drawOnCanvas sees mPlaying and waits for the
	 * pinyin sound before stroke 0.
	 */
	public void begin() {
		drawImidiately(mCanvas);
		postInvalidate();
		synchronized (mMediaLock) {
			mImidiate = false;
			mPlaying = playMediaByIndex(mMagicHanzi.mSplitPYSnd, false);
			mMediaLock.notifyAll();
			start();
		}
	}

	/**
	 * Stops the worker and the sound, redraws the full character if the back canvas exists, and
	 * restores the cursor and flags so that the next start draws at once.
	 */
	public void reset() {
		Log.e(TAG, "reset==========================");
		stop();
		if (mCanvas != null) {
			eraseBkBitmap();
			drawImidiately(mCanvas);
		}
		if (mPlayer != null) {
			mPlayer.reset();
		}
		mLastX = -1;
		mLastY = -1;
		mExiting = false;
		mStroke = 0;
		mStep = 0;
		mStrokeOffset = 0;
		mImidiate = true;
		mPlaying = false;
	}

	/**
	 * Frees the player, canvas and bitmap; the canvas and bitmap are rebuilt on the next onDraw.
	 */
	public void release() {
		stop();
		if (mPlayer != null) {
			mPlayer.release();
		}
		if (mCanvas != null) {
			mCanvas.setBitmap(null);
			mCanvas = null;
		}
		if (mSavedBitmap != null) {
			mSavedBitmap.recycle();
			mSavedBitmap = null;
		}
	}

	/**
	 * Runs on each onDraw but creates the bitmap only when none exists, at the view's size at that
	 * moment.
	 */
	private void initBackCanvas() {
		if (mCanvas == null) {
			mCanvas = new Canvas();
		}
		if (mSavedBitmap == null) {
			// Envoke gc first to ensure create Bitmap successfully
			System.gc();
			mSavedBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(mSavedBitmap);
			eraseBkBitmap();
			// In animated mode the fresh background is left empty for the worker to fill.
			if (mImidiate) {
				drawImidiately(mCanvas);
			}
		}
	}

	/**
	 * Returns early while a worker is alive. In immediate mode it draws everything and switches to
	 * animated mode, so the next start animates; if the bitmap is not ready yet, the flag stays
	 * set and initBackCanvas draws the character later.
	 */
	public void start() {
		if (mMiaohongThread != null && mMiaohongThread.isAlive()) {
			Log.e(TAG, "start, not stopped!");
			return;
		}
		if (mImidiate) {
			if (mCanvas != null && mSavedBitmap != null) {
				eraseBkBitmap();
				drawImidiately(mCanvas);
				mImidiate = false;
			}
			postInvalidate();
			Log.e(TAG, "start, draw imidiately!");
			return;
		}
		// The cursor is reset so that the animation begins at stroke 0, point 0.
		mExiting = false;
		mStroke = 0;
		mStep = 0;
		mStrokeOffset = 0;
		mMiaohongThread = new Thread(mMiaohongRun);
		mMiaohongThread.start();
		postInvalidate();
	}

	/**
	 * Clears mPlaying and wakes a worker waiting on the lock, because resetting the player ends
	 * the sound.
	 */
	private void stopMedia() {
		if (mPlayer != null) {
			mPlayer.reset();
		}
		synchronized (mMediaLock) {
			mPlaying = false;
			mMediaLock.notifyAll();
		}
	}

	/**
	 * The interrupt breaks a worker out of a wait on the media lock or a sleep, and join waits for
	 * it to end before the sound is stopped.
	 */
	public void stop() {
		try {
			mExiting = true;
			if (mMiaohongThread != null) {
				mMiaohongThread.interrupt();
				mMiaohongThread.join();
				mMiaohongThread = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stopMedia();
	}

	/**
	 * Walks the strokes in order and moves to the next structure after mStructureStrokeCount of
	 * its strokes. Example: counts {2,3} with colors {A,B} give strokes A,A,B,B,B. structureColor
	 * needs one entry per structure.
	 */
	private void initStrokeColor(int[] structureColor) {
		int strNo = 0, strokeNo = 0;
		for (int i = 0; i < mMHHanzi.mStrokeCount; ++i) {
			mStrokeColor[i] = structureColor[strNo];
			strokeNo++;
			if (strokeNo == mMHHanzi.mStructureStrokeCount[strNo]) {
				strNo++;
				strokeNo = 0;
			}
		}
	}

	/**
	 * Runs on the UI thread. Reports each finished stroke, then -1 after the last one. 400 ms
	 * after the last stroke it switches to immediate mode and calls start, which redraws the
	 * character in its stroke colors.
	 */
	private void onStrokeComplete(final int stroke) {
		if (mOnProgressListener != null) {
			mOnProgressListener.onProgress(this, stroke);
			if (stroke + 1 == mMHHanzi.mStrokeCount) {
				mOnProgressListener.onProgress(this, -1);
			}
		}
		if (stroke + 1 == mMHHanzi.mStrokeCount) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					mImidiate = true;
					start();
				}
			}, 400);
		}
	}

	/**
	 * A negative index means no sound. The bytes are written to a temp file for the player, which
	 * is prepared synchronously. Returns whether playback started, and callers store that in
	 * mPlaying.
	 */
	private boolean playMediaByIndex(int idx, boolean miaohong) {
		if (idx < 0) {
			return false;
		}
		byte[] data;
		if (miaohong) {
			data = mMiaoHongEng.getAudio(idx);
		} else {
			data = mMagicHZEng.getAudio(idx);
		}
		Log.e(TAG, "playMediaByIndex, miaohong: " + miaohong + ", idx: " + idx
				+ ", data: " + data);
		if (data == null) {
			Log.e(TAG, "read sound failed, idx: " + idx + ", miaohong: "
					+ miaohong);
			return false;
		}
		Random rand = new Random();
		try {
			File tempFile = File
					.createTempFile(TAG + idx + rand.nextInt(), "."+TAG);
			FileOutputStream fout = new FileOutputStream(tempFile);
			try {
				fout.write(data);
			} finally {
				fout.close();
			}
			// Reset first, so that a player that is playing or prepared accepts a new data source.
			mPlayer.reset();
			mPlayer.setOnCompletionListener(mOnMediaCompletionListener);
			mPlayer.setDataSource(tempFile.getAbsolutePath());
			mPlayer.prepare();
			// The prepared player holds the file open, so its name is no longer needed.
			tempFile.delete();
			mPlayer.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Clears mPlaying on the UI thread and wakes the worker waiting for the sound to end.
	 */
	private MediaPlayer.OnCompletionListener mOnMediaCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.e(TAG, "==========================OnCompletionListener");
			post(new Runnable() {

				@Override
				public void run() {
					synchronized (mMediaLock) {
						mPlaying = false;
						mMediaLock.notifyAll();
					}
				}
			});
		}
	};

	// Draws the next point of the animation; returns true when nothing is left to draw
	private boolean drawOnCanvas(Canvas canvas, Rect dirtyRect) {
		// Stroke points lie on a 1024 grid scaled to the content size, then moved past the padding.
		// Example: content width 512, x 300 and padding 10 give (int)(300 * 0.5 + 0.5) + 10 = 160.
		float fx = mContentWidth / 1024f;
		float fy = mContentHeight / 1024f;
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		// Returning false means not finished, so the worker keeps calling until onDraw creates a
		// canvas.
		if (canvas == null) {
			Log.e(TAG, "drawOnCanvas, not ready canvas!");
			return false;
		}
		// With no character there is nothing to animate, and the worker loop ends.
		if (mMHHanzi == null) {
			return true;
		}
		Paint paint = new Paint();
		if (mStroke < mMHHanzi.mStrokeCount) {
			// Before a stroke's first point, waits for the previous sound to finish and then
			// starts this stroke's sound; an interrupt from stop ends the wait early.
			if (mStep == 0) {
				synchronized (mMediaLock) {
					while (mPlaying) {
						try {
							mMediaLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
					// Strokes past the end of mStrokeSounds play no sound.
					if (mStroke < mMHHanzi.mStrokeSounds.length) {
						mPlaying = playMediaByIndex(mMHHanzi.mStrokeSounds[mStroke],
								true);
					}
				}
			}
			paint.setColor(mAutoColor);
			// A stroke with zero points, or one past mStrokePointCount, falls through to return
			// true and ends the animation; drawImidiately skips such strokes instead.
			if (mStroke < mMHHanzi.mStrokePointCount.length
					&& mStep < mMHHanzi.mStrokePointCount[mStroke]) {
				int x = mMHHanzi.mStrokes[mStrokeOffset + mStep * 2];
				int y = mMHHanzi.mStrokes[mStrokeOffset + mStep * 2 + 1];
				x = (int) (x * fx + 0.5f) + paddingLeft;
				y = (int) (y * fy + 0.5f) + paddingTop;
				if (mStep != 0) {
					canvas.drawLine(mLastX, mLastY, x, y, paint);
				} else {
					canvas.drawPoint(x, y, paint);
				}
				// For a stroke's first point the box still reaches back to the previous stroke's
				// end, or to -1 at the very start.
				dirtyRect.set(Math.min(mLastX, x), Math.min(mLastY, y),
						Math.max(mLastX, x) + 1, Math.max(mLastY, y) + 1);
				++mStep;
				mLastX = x;
				mLastY = y;
				if (mStep == mMHHanzi.mStrokePointCount[mStroke]) {
					// The index is copied before it advances, since the listener runs later on the
					// UI thread.
					final int stroke = mStroke;
					post(new Runnable() {

						@Override
						public void run() {
							onStrokeComplete(stroke);
						}
					});
					mStep = 0;
					// Each point takes two ints, so 12 points move the offset by 24.
					mStrokeOffset += mMHHanzi.mStrokePointCount[mStroke] * 2;
					++mStroke;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls drawOnCanvas until it reports done or mExiting is set. It joins the dirty boxes and
	 * invalidates their union after every sixth point, followed by a 1 ms sleep.
	 */
	private Runnable mMiaohongRun = new Runnable() {

		@Override
		public void run() {
			Rect rect = new Rect();
			Rect dirtyRect = new Rect();
			int i = 0;
			Log.e(TAG, "mMiaohongRun, mExiting: "
					+ mExiting);
			while (!mExiting && !drawOnCanvas(mCanvas, dirtyRect)) {
				try {
					if (i == 0) {
						rect.set(dirtyRect);
					} else {
						rect.union(dirtyRect);
					}
					i++;
					// Invalidate the collected area only every few points
					if (i > 5) {
						i = 0;
						postInvalidate(rect.left, rect.top, rect.right,
								rect.bottom);
						Thread.sleep(1);
					}
				} catch (InterruptedException e) {
					// An interrupt during the sleep starts a new union, and the loop condition
					// then checks mExiting.
					i = 0;
					e.printStackTrace();
				}
			}
			// A full invalidate shows any points drawn since the last partial one.
			postInvalidate();
			Log.i(TAG, "miao hong complete============================");
		}
	};

	// 在这里设置背景
	public void eraseBkBitmap() {
		// Needs a BitmapDrawable background and an existing mCanvas; the image is stretched over
		// the whole view.
		Bitmap bkBitmap = ((BitmapDrawable) getBackground()).getBitmap();
		Rect rect1 = new Rect(0, 0, bkBitmap.getWidth(), bkBitmap.getHeight());
		Rect rect2 = new Rect(0, 0, getWidth(), getHeight());
		mCanvas.drawBitmap(bkBitmap, rect1, rect2, null);
	}

	/**
	 * Draws all strokes at once in their stroke colors.
	 * 
	 * @param canvas
	 */
	private void drawImidiately(Canvas canvas) {
		float fx = mContentWidth / 1024f;
		float fy = mContentHeight / 1024f;
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		if (!(canvas == null || mMHHanzi == null)) {
			Paint paint = new Paint();
			int strokeNo;
			int[] strokePointCount = mMHHanzi.mStrokePointCount;
			// Leaves mStroke past the strokes drawn, so a later animation needs the counters reset,
			// as start() does. A stroke without points is passed over; drawing ends where the
			// points run out.
			mStrokeOffset = 0;
			mStep = 0;
			mStroke = 0;
			while (mStroke < mMHHanzi.mStrokeCount) {
				if (mStep < strokePointCount[mStroke]) {
					// Each stroke uses its own color, unlike the animation's single mAutoColor.
					paint.setColor(mStrokeColor[mStroke]);
					strokeNo = mStrokeOffset + mStep * 2;
					if (strokeNo >= mMHHanzi.mStrokes.length) {
						break;
					}
					int x = mMHHanzi.mStrokes[mStrokeOffset + mStep * 2];
					int y = mMHHanzi.mStrokes[mStrokeOffset + mStep * 2 + 1];
					x = (int) (x * fx + 0.5f) + paddingLeft;
					y = (int) (y * fy + 0.5f) + paddingTop;
					if (mStep != 0) {
						canvas.drawLine(mLastX, mLastY, x, y, paint);
					} else {
						canvas.drawPoint(x, y, paint);
					}
					++mStep;
					mLastX = x;
					mLastY = y;
					if (mStep == strokePointCount[mStroke]) {
						mStep = 0;
						mStrokeOffset += strokePointCount[mStroke] * 2;
						++mStroke;
					}
				} else {
					++mStroke;
				}
			}
		} else {
			Log.e(TAG, "drawImidiately, canvas: " + canvas + ", mMHHanzi: "
					+ mMHHanzi);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The scale factors for drawing come from these sizes, so before the first layout both are
		// 0 and every point lands at the padding corner.
		mContentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		mContentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		Log.i(TAG, "mContentWidth: " + mContentWidth + ", mContentHeight: "
				+ mContentHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The back bitmap is built here because the view size is known by the time the view is
		// drawn.
		initBackCanvas();
		if (mSavedBitmap != null) {
			canvas.drawBitmap(mSavedBitmap, 0, 0, null);
		}
	}

	/**
	 * Redraws the full character and then frees the canvas and bitmap; with mImidiate false, the
	 * next onDraw shows only the background.
	 */
	public void stopread() {
		stop();
		if (mCanvas != null && mSavedBitmap != null) {
			eraseBkBitmap();
			drawImidiately(mCanvas);
		}
		mStrokeOffset = 0;
		mStep = 0;
		mStroke = 0;
		mLastX = -1;
		mLastY = -1;
		mImidiate = false;
		if (mCanvas != null) {
			mCanvas.setBitmap(null);
			mCanvas = null;
		}
		if (mSavedBitmap != null) {
			mSavedBitmap.recycle();
			mSavedBitmap = null;
		}
	}

	/**
	 * Like stopread, but keeps the bitmap, so the full character stays on screen and the next
	 * start animates.
	 */
	public void stopread2() {
		stop();
		if (mCanvas != null && mSavedBitmap != null) {
			eraseBkBitmap();
			drawImidiately(mCanvas);
		}
		mStrokeOffset = 0;
		mStep = 0;
		mStroke = 0;
		mLastX = -1;
		mLastY = -1;
		mImidiate = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		ev.getActionMasked();
		return super.onTouchEvent(ev);
	}

	/**
	 * Stops any run, redraws the full character, resets the cursor and starts the animation from
	 * stroke 0 over it in mAutoColor.
	 */
	public void gocreate() {

		stop();
		Log.e(TAG, "================onTouchEvent=========1");

		if (mCanvas != null && mSavedBitmap != null) {
			eraseBkBitmap();
			drawImidiately(mCanvas);
		}
		Log.e(TAG, "================onTouchEvent=========2");

		mStrokeOffset = 0;
		mStep = 0;
		mStroke = 0;
		mLastX = -1;
		mLastY = -1;
		mImidiate = false;

		start();
	}
}

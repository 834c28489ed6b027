// Stand-in for the device's stroke dictionary entry: one character's strokes as
// MiaoHongEngine reads them.
package com.vanhon.engine.miaohong;

public class MiaohongHanzi {
	public int mStrokeCount;
	public int mStructureCount;
	/** Strokes in each structure, adding up to mStrokeCount. */
	public int[] mStructureStrokeCount;
	/** Points in each stroke. */
	public int[] mStrokePointCount;
	/** x, y pairs on a 1024 grid, all strokes in a row. */
	public int[] mStrokes;
	/** A clip index per stroke, -1 for none. */
	public int[] mStrokeSounds;
	public int mImgIdx;
}

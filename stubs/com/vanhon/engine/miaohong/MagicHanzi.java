// Stand-in for the device's character dictionary entry, as MagicHanziEngine reads it.
package com.vanhon.engine.miaohong;

public class MagicHanzi {
	/** The clip index of the character's reading, -1 for none. */
	public int mSplitPYSnd;
	/** The picture index, -1 for none. */
	public int mPicture;
}

// Stand-in for the device's character dictionary engine (magichanzi.dic), which is not served.
// A record holds the lines "sound <reading's clip, -1 none>" and "picture <index, -1 none>".
package com.vanhon.engine.miaohong;

import java.util.List;
import java.util.Map;

public class MagicHanziEngine extends Dictionary {

	/** The reading is only a hint: a held character is found whatever it says. */
	public MagicHanzi search(String hanzi, String reading) {
		Map<String, List<int[]>> record = record(hanzi);
		if (record == null) {
			return null;
		}
		MagicHanzi found = new MagicHanzi();
		found.mSplitPYSnd = record.get("sound").get(0)[0];
		found.mPicture = record.get("picture").get(0)[0];
		return found;
	}
}

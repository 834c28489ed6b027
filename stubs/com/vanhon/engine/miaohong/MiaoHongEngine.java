// Stand-in for the device's stroke dictionary engine (hanzimiaohong.dic), which is not served.
// A record holds the lines "structures <strokes in each>", "sounds <clip per stroke, -1 none>",
// "image <index, -1 none>" and one "stroke x y x y ..." line per stroke, on a 1024 grid.
package com.vanhon.engine.miaohong;

import java.util.List;
import java.util.Map;

public class MiaoHongEngine extends Dictionary {

	public MiaohongHanzi search(String hanzi) {
		Map<String, List<int[]>> record = record(hanzi);
		if (record == null) {
			return null;
		}
		MiaohongHanzi found = new MiaohongHanzi();
		found.mStructureStrokeCount = record.get("structures").get(0);
		found.mStructureCount = found.mStructureStrokeCount.length;
		found.mStrokeSounds = record.get("sounds").get(0);
		found.mImgIdx = record.get("image").get(0)[0];
		List<int[]> strokes = record.get("stroke");
		found.mStrokeCount = strokes.size();
		found.mStrokePointCount = new int[strokes.size()];
		int length = 0;
		for (int i = 0; i < strokes.size(); i++) {
			found.mStrokePointCount[i] = strokes.get(i).length / 2;
			length += strokes.get(i).length;
		}
		found.mStrokes = new int[length];
		length = 0;
		for (int[] stroke : strokes) {
			System.arraycopy(stroke, 0, found.mStrokes, length, stroke.length);
			length += stroke.length;
		}
		return found;
	}
}

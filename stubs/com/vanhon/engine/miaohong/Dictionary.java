// Part of the stand-in for the device's character dictionary engines, which are not served.
// A dictionary is a zip archive: "hanzi/<character>" holds a character's record as text lines
// ("key value value ..."), "audio/<index>" a clip and "image/<index>" a picture.
package com.vanhon.engine.miaohong;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

abstract class Dictionary {
	private Map<String, byte[]> mEntries = new HashMap<String, byte[]>();

	/** True once the file is read; false for a missing or unreadable one. */
	public boolean open(String path) {
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(path))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				entries.put(e.getName(), readAll(in));
			}
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
		if (entries.isEmpty()) {
			return false;
		}
		mEntries = entries;
		return true;
	}

	public byte[] getAudio(int index) {
		return mEntries.get("audio/" + index);
	}

	public byte[] getImage(int index) {
		return mEntries.get("image/" + index);
	}

	/** The record's lines split into numbers, keyed by their first word; null when not held. */
	Map<String, List<int[]>> record(String hanzi) {
		byte[] text = mEntries.get("hanzi/" + hanzi);
		if (text == null) {
			return null;
		}
		Map<String, List<int[]>> fields = new HashMap<String, List<int[]>>();
		for (String line : new String(text, StandardCharsets.UTF_8).split("\n")) {
			String[] words = line.trim().split("\\s+");
			int[] values = new int[words.length - 1];
			for (int i = 0; i < values.length; i++) {
				values[i] = Integer.parseInt(words[i + 1]);
			}
			if (!fields.containsKey(words[0])) {
				fields.put(words[0], new ArrayList<int[]>());
			}
			fields.get(words[0]).add(values);
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

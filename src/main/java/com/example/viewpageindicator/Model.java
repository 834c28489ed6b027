/*
 * Holds one lesson page: its title, the file name of its clip and, in order, the item entries of
 * its characters.
 */
package com.example.viewpageindicator;

import java.util.ArrayList;

/**
 * One page of storder.xml: its header, its voice clip and its characters.
 */
public class Model {
	private String name;
	private String music;
	public ArrayList<item> hanzilist = new ArrayList<item>();
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMusic() {
		return music;
	}
	public void setMusic(String music) {
		this.music = music;
	}

}

/*
 * Mutable holder for one hanzi string, filled by MainActivityNew's XML parsing.
 */
package com.example.viewpageindicator;

public class item {
	public String hanzi;
	public String getHanzi() {
		return hanzi;
	}
	public void setHanzi(String hanzi) {
		this.hanzi = hanzi;
	}
	
}

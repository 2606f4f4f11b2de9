package com.norrenia.yscms.ui;

import java.util.List;

/**
 * A column of the server's menu: its title and list path, the path of its slides, its mobile-site
 * path, its place in the grid, its menu weight and its sub-columns (null when it has none).
 */
public class dMenuItem implements Comparable<dMenuItem> {

	public String title;

	public String path;

	public String slidePath;

	public String weizhanUrl;

	public int index;

	public int weight;

	public List<dMenuItem> subMenu;

	/** Lighter menus come first, as the server's menu weights order them. */
	@Override
	public int compareTo(dMenuItem another) {
		return weight < another.weight ? -1 : (weight == another.weight ? 0 : 1);
	}

}

package com.br.jalderia.classes;

/**
 * One entry of the grid menu: its title and its icon resource id.
 */
public class Menu {

	private String title;
	private int icon;

	public String getTitle() {
		return title;
	}
	public int getIcon() {
		return icon;
	}
}

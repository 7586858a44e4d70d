package com.valvalio.ec.unitdesk.ui2.widget;

/**
 * The desktop's pages are plain views of DeskPagerAdapter, not fragments, so nothing is cached
 * here between desktops; release() is what the desktop calls when it is destroyed.
 */
public class SuperAwesomeCardFragment2 {

	public static void release() {
	}
}

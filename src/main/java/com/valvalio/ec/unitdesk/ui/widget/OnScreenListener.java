package com.valvalio.ec.unitdesk.ui.widget;

/**
 * Told by a pager which page it snapped to.
 */
public interface OnScreenListener {
	void onScreenChanged(int screen);
}

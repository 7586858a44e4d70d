/*
 * Lets the host close the expanded group with its edited members, and receive a dragged-out tile.
 */
package com.valvalio.ec.unitdesk.ui.widget;

import com.valvalio.ec.unitdesk.models.BaseWordPosts;

import java.util.ArrayList;

public interface ExpansGroupLayoutCallback {
	public void exitExpansGroup(ArrayList<BaseWordPosts> groupInsData);

	void dragOut(BaseWordPosts posts, int x, int y);
}

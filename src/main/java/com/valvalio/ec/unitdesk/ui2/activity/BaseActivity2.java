package com.valvalio.ec.unitdesk.ui2.activity;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.utils.ViewSize;

/**
 * Base of the style-2 screens: everything of BaseActivity, with the tiles of the four-column
 * style-2 desktop.
 */
public abstract class BaseActivity2 extends BaseActivity {

	/**
	 * The style-2 grid (ViewSize): a row is two postsWidth wide, a 1x1 tile half of postsWidth and
	 * half of postsHeight. A page needs the room above its first tile (status bar, title and tabs)
	 * and one margin below the last.
	 */
	@Override
	protected void initTileSizes(ViewSize viewSize) {
		postsWidth = viewSize.postsWidth;
		postsHeight = viewSize.postsHeight;
		cateHeight = statusBarHeight + getResources().getDimensionPixelSize(R.dimen.top_title_height) * 2
				+ getResources().getDimensionPixelSize(R.dimen.work_space_margin);
	}
}

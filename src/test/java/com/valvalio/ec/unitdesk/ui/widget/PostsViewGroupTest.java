package com.valvalio.ec.unitdesk.ui.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.valvalio.ec.unitdesk.models.BaseWordPosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostsViewGroupTest {

	private static View tagged(Context ctx, int startX, int startY) {
		BaseWordPosts posts = new BaseWordPosts();
		posts.startX = startX;
		posts.startY = startY;
		View view = new View(ctx);
		view.setTag(posts);
		return view;
	}

	private static void layout(ViewGroup group, int w, int h) {
		group.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		group.layout(0, 0, w, h);
	}

	@Test
	public void childrenStandAtTheirTagLessTheOriginWhichTheyFollow() {
		Context ctx = RuntimeEnvironment.getApplication();
		// the column of categories has no origin: a category stands at its own startY
		PostsViewGroup column = new PostsViewGroup(ctx);
		View cateView = tagged(ctx, 0, 300);
		column.addView(cateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250));
		layout(column, 480, 900);
		assertEquals(300, cateView.getTop());
		assertEquals(480, cateView.getWidth());
		assertEquals(250, cateView.getHeight());

		// a category's tiles stand below its header (40), the second column at startX
		PostsViewGroup tiles = new PostsViewGroup(ctx);
		BaseWordPosts cate = (BaseWordPosts) cateView.getTag();
		tiles.setOrigin(cate, 40);
		View tile = tagged(ctx, 210, 360);
		tiles.addView(tile, new ViewGroup.LayoutParams(200, 100));
		layout(tiles, 410, 210);
		assertEquals(210, tile.getLeft());
		assertEquals(20, tile.getTop());
		assertEquals(100, tile.getHeight());

		// a category and its tiles moved down together keep the tiles' place in it
		cate.startY += 500;
		((BaseWordPosts) tile.getTag()).startY += 500;
		layout(tiles, 410, 210);
		assertEquals(20, tile.getTop());
	}
}

/*
 * Checks that the instance-type chooser returns the tile with the picked type applied, for both
 * screen styles. The tile and its two types go in through the "new_posts" extra. A click on the
 * second list row ends the screen with RESULT_CODE and the updated tile under the same extra.
 */
package com.valvalio.ec.unitdesk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.http.ReInstType;
import com.valvalio.ec.unitdesk.ui2.activity.InstTypeListActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InstTypeListActivityTest {

	/**
	 * The service code is derived from the id, so type "2" gets "svc2", which the result must
	 * carry.
	 */
	private static ReInstType type(String id, String name, String url) {
		ReInstType type = new ReInstType();
		type.insttypeId = id;
		type.insttypeName = name;
		type.clickUrl = url;
		type.serviceCode = "svc" + id;
		return type;
	}

	/**
	 * Both chooser classes run the same checks. The second type has an empty name and its own
	 * address, so the result keeps the tile's title "待办" and takes the type's address.
	 */
	private void returnsTheChosenType(Class<? extends Activity> screen) {
		BaseWordPosts newPosts = new BaseWordPosts();
		newPosts.title = "待办";
		newPosts.clickUrl = "http://127.0.0.1/todo";
		newPosts.reInstType = new ArrayList<ReInstType>();
		newPosts.reInstType.add(type("1", "公文待办", null));
		newPosts.reInstType.add(type("2", "", "http://127.0.0.1/mail"));
		Intent intent = new Intent().putExtra("new_posts", newPosts).putExtra("posts_cate", new BaseWordPosts());
		Activity act = Robolectric.buildActivity(screen, intent).setup().get();
		ListView list = (ListView) act.findViewById(R.id.inst_type_list);
		assertEquals(2, list.getAdapter().getCount());

		// an empty name or address keeps the tile's own
		list.performItemClick(list.getChildAt(1), 1, 1);
		ShadowActivity shadow = shadowOf(act);
		assertEquals(InstTypeListActivity.RESULT_CODE, shadow.getResultCode());
		// The returned tile gets the picked type's id, service code and address; its title stays
		// the tile's own because the type's name is empty.
		BaseWordPosts chosen = (BaseWordPosts) shadow.getResultIntent().getSerializableExtra("new_posts");
		assertEquals("待办", chosen.title);
		assertEquals("http://127.0.0.1/mail", chosen.clickUrl);
		assertEquals("2", chosen.insttypeId);
		assertEquals("svc2", chosen.serviceCode);
	}

	@Test
	public void returnsTheChosenType() {
		returnsTheChosenType(InstTypeListActivity.class);
	}

	@Test
	public void returnsTheChosenTypeInStyle2() {
		returnsTheChosenType(InstTypeListActivity2.class);
	}
}

/*
 * A Robolectric test that the popup's new-template flag takes whatever visibility
 * showHaveNewTemplateImageView is given. initPopupWindow runs first, because the flag is looked up
 * in the popup's content view.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.valvalio.ec.unitdesk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RightMenuViewTest {

	@Test
	public void newTemplateFlagFollowsTheGivenVisibility() {
		RightMenuView menu = new RightMenuView(Robolectric.buildActivity(Activity.class).setup().get());
		menu.initPopupWindow(true);
		View flag = menu.getPopupWindow().getContentView().findViewById(R.id.haveNewTemplateFlagImg);
		// Setting GONE and then VISIBLE checks both directions, not only the popup's starting
		// state.
		menu.showHaveNewTemplateImageView(View.GONE);
		assertEquals(View.GONE, flag.getVisibility());
		menu.showHaveNewTemplateImageView(View.VISIBLE);
		assertEquals(View.VISIBLE, flag.getVisibility());
	}
}

/*
 * Checks CommDropDownBoxLayout with two options. The hint text shows until a choice is made. When
 * the item callback runs, the box already shows the chosen option's label, and that option is
 * flagged as selected.
 */
package com.valvalio.ec.unitdesk.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valvalio.ec.unitdesk.models.DropBoxOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommDropDownBoxLayoutTest {

	@Test
	public void showsTheHintUntilChosenAndTheChoiceBeforeTheCallback() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Built directly on a plain Activity with no attributes, outside any layout file.
		final CommDropDownBoxLayout box = new CommDropDownBoxLayout(act, null);
		ArrayList<DropBoxOption> options = new ArrayList<DropBoxOption>();
		options.add(new DropBoxOption("025", "南京", "13900000001", "nj"));
		options.add(new DropBoxOption("0512", "苏州", "13900000002", "sz"));
		// An array lets the anonymous callback record the option value and the hint text at call
		// time, since the locals it captures must be final.
		final String[] seen = new String[2];
		box.initDatas(options, new CommDropDownBoxLayout.ItemCallBack() {
			@Override
			public void onItemSelected(DropBoxOption option) {
				seen[0] = option.optionVal;
				seen[1] = box.getHintText();
			}
		}, "请选择地区");
		assertEquals("请选择地区", box.getHintText());

		box.performClick();
		// Clicking the box opens an AlertDialog list. Position 1 is the second option, value 0512
		// with label 苏州.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("0512", seen[0]);
		assertEquals("苏州", seen[1]);
		assertTrue(options.get(1).isSelected);
	}
}

package com.valvalio.ec.unitdesk.ui2.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.http.DeskTopFuncTmp;
import com.valvalio.ec.unitdesk.models.http.TemplateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostsTemplateListLayout2Test {
	private final List<Object> calls = new ArrayList<Object>();

	private PostsTemplateListLayout2 layout() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PostsTemplateListLayout2 layout = new PostsTemplateListLayout2(activity, new TemplateListCallback2() {
			public void onTemplateItemSelected(TemplateType templateType) {
				calls.add(templateType);
			}

			public void searchTemplate(String searchText) {
				calls.add(searchText);
			}

			public void onSearchTemplateSuccess(List<DeskTopFuncTmp> searchList, boolean isSingle) {
			}

			public void exitTemplate() {
				calls.add("exit");
			}
		});
		activity.setContentView(layout);
		return layout;
	}

	private static TemplateType type(String name, String newNum) {
		TemplateType type = new TemplateType();
		type.tempTypeName = name;
		type.newFuncTempNum = newNum;
		return type;
	}

	@Test
	public void typesShowWithTheirNewCountAndPickOne() {
		PostsTemplateListLayout2 layout = layout();
		TemplateType office = type("办公", "2");
		layout.setTemplateTypes(Arrays.asList(office, type("业务", null)));
		ListView list = (ListView) layout.findViewById(R.id.template_list);
		View first = layout.getmAdapter().getView(0, null, list);
		View second = layout.getmAdapter().getView(1, null, list);
		assertEquals("新增 2", ((TextView) first.findViewById(R.id.item_sub)).getText().toString());
		assertEquals(View.GONE, second.findViewById(R.id.item_sub).getVisibility());
		list.performItemClick(first, 0, 0);
		assertSame(office, calls.get(0));
	}

	@Test
	public void searchNeedsAKeyWordAndBackLeaves() {
		PostsTemplateListLayout2 layout = layout();
		layout.findViewById(R.id.search_btn).performClick();
		((EditText) layout.findViewById(R.id.search_edit)).setText(" 邮件 ");
		layout.findViewById(R.id.search_btn).performClick();
		layout.findViewById(R.id.back_img).performClick();
		assertEquals(Arrays.<Object>asList("邮件", "exit"), calls);
	}
}

/*
 * Robolectric tests of the template list screen and the template container. layout() builds the
 * list with a callback that appends each selected type, search text or "exit" to calls, so tests
 * assert on the callbacks and their order. The last test measures and lays out a desk before
 * calling three containers, then fires a pre-draw and checks the screen index each added template
 * gets.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.http.DeskTopFuncTmp;
import com.valvalio.ec.unitdesk.models.http.TemplateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class PostsTemplateListLayout2Test {
	/**
	 * The list mixes TemplateType objects, search strings, "exit" and Integer screen indexes.
	 * JUnit makes a new instance for each test, so it starts empty every time.
	 */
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

			// This callback is not recorded; no test here checks it.
			public void onSearchTemplateSuccess(List<DeskTopFuncTmp> searchList, boolean isSingle) {
			}

			public void exitTemplate() {
				calls.add("exit");
			}
		});
		// Attaches the layout to the activity's window before the tests look up views and click.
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
		// The second type has a null new count, which the assert below expects to hide its sub
		// line.
		layout.setTemplateTypes(Arrays.asList(office, type("业务", null)));
		ListView list = (ListView) layout.findViewById(R.id.template_list);
		View first = layout.getmAdapter().getView(0, null, list);
		View second = layout.getmAdapter().getView(1, null, list);
		// The first row's sub text is expected to join a fixed prefix with the count "2".
		assertEquals("新增 2", ((TextView) first.findViewById(R.id.item_sub)).getText().toString());
		assertEquals(View.GONE, second.findViewById(R.id.item_sub).getVisibility());
		// Clicking row 0 is expected to hand onTemplateItemSelected the very same TemplateType
		// object.
		list.performItemClick(first, 0, 0);
		assertSame(office, calls.get(0));
	}

	@Test
	public void searchNeedsAKeyWordAndBackLeaves() {
		PostsTemplateListLayout2 layout = layout();
		// This first click is made while the edit box is empty. It is expected to make no
		// callback, because calls ends up holding only the later search.
		layout.findViewById(R.id.search_btn).performClick();
		((EditText) layout.findViewById(R.id.search_edit)).setText(" 邮件 ");
		// The text was set with spaces around it, and the assert expects the callback to get it
		// trimmed.
		layout.findViewById(R.id.search_btn).performClick();
		layout.findViewById(R.id.back_img).performClick();
		assertEquals(Arrays.<Object>asList("邮件", "exit"), calls);
	}

	/**
	 * Builds one DeskTopFuncTmp for each size, with only showSize set.
	 */
	private static List<DeskTopFuncTmp> templates(String... sizes) {
		List<DeskTopFuncTmp> templates = new ArrayList<DeskTopFuncTmp>();
		for (String size : sizes) {
			DeskTopFuncTmp template = new DeskTopFuncTmp();
			template.showSize = size;
			templates.add(template);
		}
		return templates;
	}

	@Test
	public void templatesTakeTheNextScreenOnlyWhenThePagerIsFull() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout desk = new RelativeLayout(activity);
		activity.setContentView(desk);
		// The three containers share the desk. One has a small then a wide template, one has two
		// small ones, and one has none.
		TemplateContainerView wideAfterSmall = new TemplateContainerView(activity, templates("11", "41"), desk);
		TemplateContainerView measured = new TemplateContainerView(activity, templates("11", "11"), desk);
		TemplateContainerView empty = new TemplateContainerView(activity, templates(), desk);
		// the title bar, a pager 120 px high and the 20 px page indicator: the pager has room for a
		// row of small templates, not for a wide one below it
		int height = 120 + activity.getResources().getDimensionPixelSize(R.dimen.top_title_height) + 20;
		desk.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		desk.layout(0, 0, 320, height);
		// Records only the screenIndex of each template the container adds.
		TemplateContainerView.TemplateContainerCallback callback = new TemplateContainerView.TemplateContainerCallback() {
			public void callbackAddTemplate(TemplateContainerPager pager, BaseWordPosts templatePosts) {
				calls.add(templatePosts.screenIndex);
			}
		};
		// a container laid out before its call: the templates are placed at once, on the pager's height
		measured.call(true, new ConcurrentHashMap<Integer, View>(), new ArrayList<BaseWordPosts>(), callback);
		// Both small templates are expected on screen 0, and they are recorded before any
		// pre-draw.
		assertEquals(Arrays.<Object>asList(0, 0), calls);
		calls.clear();
		// The two containers called with false record nothing until the pre-draw below.
		wideAfterSmall.call(false, new ConcurrentHashMap<Integer, View>(), new ArrayList<BaseWordPosts>(), callback);
		empty.call(false, new ConcurrentHashMap<Integer, View>(), new ArrayList<BaseWordPosts>(), callback);
		// After the pre-draw, the small template is expected on screen 0 and the wide one on
		// screen 1, since it does not fit below the row. The empty container adds no call.
		desk.getViewTreeObserver().dispatchOnPreDraw();
		assertEquals(Arrays.<Object>asList(0, 1), calls);
	}
}

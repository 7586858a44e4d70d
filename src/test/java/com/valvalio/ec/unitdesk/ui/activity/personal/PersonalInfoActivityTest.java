/*
 * Checks that PersonalInfoActivity shows the PersonalInfo it gets as the "personalInfo" extra. It
 * also checks that the row labelled 角色 opens RolesActivity only when the info has roles. open
 * builds the screen from that extra, and tapRoles finds the row by its text through
 * ScreenTestUtil.clickText.
 */
package com.valvalio.ec.unitdesk.ui.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.valvalio.ec.unitdesk.ScreenTestUtil.clickText;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.desktop.PersonalInfo;
import com.valvalio.ec.unitdesk.models.desktop.RoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

	private static PersonalInfoActivity open(PersonalInfo info) {
		Intent intent = new Intent().putExtra("personalInfo", info);
		return Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
	}

	private static void tapRoles(PersonalInfoActivity act) {
		clickText(act.getWindow().getDecorView(), "角色");
	}

	@Test
	public void showsTheUserAndOpensTheRoles() {
		PersonalInfo info = new PersonalInfo();
		info.realName = "张三";
		info.userName = "zhangsan";
		info.areaName = "南京";
		RoleInfo role = new RoleInfo();
		role.roleName = "客户经理";
		info.roleInfos = new ArrayList<RoleInfo>();
		info.roleInfos.add(role);
		// The name, user name and area must each appear in their own view, straight from the
		// passed object.
		PersonalInfoActivity act = open(info);
		assertEquals("张三", ((TextView) act.findViewById(R.id.real_name)).getText().toString());
		assertEquals("zhangsan", ((TextView) act.findViewById(R.id.user_name)).getText().toString());
		assertEquals("南京", ((TextView) act.findViewById(R.id.user_area)).getText().toString());

		tapRoles(act);
		// The launch intent carries the roles on to RolesActivity. Building it from that intent
		// must list the single role that was set up.
		Intent next = shadowOf(act).getNextStartedActivity();
		RolesActivity roles = Robolectric.buildActivity(RolesActivity.class, next).setup().get();
		ListView list = (ListView) roles.findViewById(R.id.role_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("客户经理", ((RoleInfo) list.getAdapter().getItem(0)).roleName);
	}

	@Test
	public void withoutRolesTheRoleRowOpensNothing() {
		// A PersonalInfo with no roles set gives a role row that starts nothing.
		PersonalInfoActivity act = open(new PersonalInfo());
		tapRoles(act);
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}

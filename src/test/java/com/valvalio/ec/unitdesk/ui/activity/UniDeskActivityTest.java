/*
 * Drives UniDeskActivity under Robolectric against StandInServer. Each test logs a user in by
 * filling CommonApplication, opens the desk, and waits until the categories arrive from the
 * server. It then acts through taps, touch events, dialogs and started intents. Edits are
 * committed with save, and page reads the server's config again to check what was stored. Waiting
 * is done by polling the main looper, because server replies come from other threads.
 */
package com.valvalio.ec.unitdesk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.desktop.PersonalInfo;
import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;
import com.valvalio.ec.unitdesk.models.http.GetAllPostsResult;
import com.valvalio.ec.unitdesk.models.http.PageContent;
import com.valvalio.ec.unitdesk.models.http.PostsGroup;
import com.valvalio.ec.unitdesk.models.http.PostsInst;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.personal.PersonalInfoActivity;
import com.valvalio.ec.unitdesk.ui.activity.posts.MailListActivity;
import com.valvalio.ec.unitdesk.ui.activity.setting.ModifyPwdActivity;
import com.valvalio.ec.unitdesk.ui.activity.setting.SettingsActivity;
import com.valvalio.ec.unitdesk.ui.logic.DeskWorkLogic;
import com.valvalio.ecs.mutual.util.bean.AuthInfo;
import com.valvalio.ecs.mutual.util.encode.MutualAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The style-1 desktop against the stand-in server, as user S1002 in area 0510 (style 1) or, where
 * badges and tasks need the seeded ones, S1001 in 025.
 */
@RunWith(RobolectricTestRunner.class)
public class UniDeskActivityTest {
	/**
	 * Set by open and replaced on recreation; close destroys whichever controller is current after
	 * each test.
	 */
	private ActivityController<UniDeskActivity> controller;
	private UniDeskActivity desk;

	@Before
	public void seed() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		// Clearing the shared DeskWorkLogic instance makes each test build a new one instead of
		// reusing an earlier test's state.
		DeskWorkLogic.instance = null;
	}

	@After
	public void close() {
		controller.destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls at most 750 times, 20 ms apart (about 15 s), and idles the main looper each time so
	 * replies reach the desk. The final assert fails the test if the condition never becomes true.
	 */
	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Sets the fields a login would leave in CommonApplication, including a Uname that MutualAuth
	 * encodes from the staff id, area, name and system id 1001.
	 */
	private void logIn(String staffId, String areaCode, String userName) {
		CommonApplication app = CommonApplication.getInstance();
		app.staffId = staffId;
		app.areaCode = areaCode;
		app.userName = userName;
		AuthInfo info = new AuthInfo();
		info.setPersonCode(staffId);
		info.setAreaCode(areaCode);
		info.setPersonName(userName);
		info.setSystemId("1001");
		app.Uname = new MutualAuth().encode(info).getCiphertext();
	}

	/**
	 * setup runs create, start and resume; the desk is usable only after the first server reply
	 * fills mPostsCate, hence the wait.
	 */
	private UniDeskActivity open(String staffId, String areaCode, String userName) throws Exception {
		logIn(staffId, areaCode, userName);
		controller = Robolectric.buildActivity(UniDeskActivity.class).setup();
		desk = controller.get();
		waitFor(() -> !desk.mPostsCate.isEmpty());
		return desk;
	}

	/** The page config as the server holds it now. */
	private static PageContent page(String staffId, String areaCode) throws Exception {
		// The anonymous handler writes the reply into a one-slot array that the waitFor loop can
		// read; the first page of the result is returned.
		final Object[] reply = new Object[1];
		ApiClient.getAllPosts(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.obj;
			}
		}, 1, staffId, areaCode, "android", "DESKCFG_ACTION_QUERY_PAGE_CONFIG");
		waitFor(() -> reply[0] != null);
		return ((GetAllPostsResult) reply[0]).resultObj.get(0);
	}

	/**
	 * Searches every group of every category for the one holding this instance id, and returns
	 * null if none does, which the deletion tests rely on.
	 */
	private static PostsGroup groupOf(PageContent page, long instId) {
		return page.categoryList.stream().flatMap(cate -> cate.groupList.stream())
				.filter(group -> group.funcTmpInstList.stream().anyMatch(inst -> inst.instId == instId)).findFirst()
				.orElse(null);
	}

	private static List<Long> ids(List<BaseWordPosts> postsList) {
		List<Long> ids = new ArrayList<Long>();
		for (BaseWordPosts posts : postsList) {
			ids.add(posts.postsId);
		}
		return ids;
	}

	/**
	 * Gives window coordinates; for example, a view at (40, 300) that is 200 by 100 has its centre
	 * at (140, 350).
	 */
	private static int[] center(View view) {
		int[] loc = new int[2];
		view.getLocationInWindow(loc);
		return new int[] { loc[0] + view.getWidth() / 2, loc[1] + view.getHeight() / 2 };
	}

	/**
	 * Sends the event to the activity rather than to a view, so the desk's own dragging and
	 * group-closing logic sees it; then idles so its work runs.
	 */
	private void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		desk.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/** A long press on the view, a move to the point and a release there. */
	private void drag(View view, int[] to) {
		// The long click between down and move starts the drag; the move and the release both go
		// to the target point.
		int[] from = center(view);
		touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		view.performLongClick();
		idle();
		touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
		touch(MotionEvent.ACTION_UP, to[0], to[1]);
	}

	private void editMode() {
		// Dragging tile 111 onto its own centre leaves the layout unchanged but the long press
		// turns editing on.
		drag(desk.postsLayoutMap.get(111L), center(desk.postsLayoutMap.get(111L)));
		assertTrue(desk.isEditing);
	}

	/** Done, then the reload that follows the server's replies. */
	private void save() throws Exception {
		// The reload after Done builds a new view for category 1, so seeing a different view
		// object shows the reload finished.
		final View before = desk.cateLayoutMap.get(1L);
		desk.findViewById(R.id.edit_ok_btn).performClick();
		idle();
		assertFalse(desk.isEditing);
		waitFor(() -> desk.cateLayoutMap.get(1L) != null && desk.cateLayoutMap.get(1L) != before);
	}

	private void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
		// Advances the main looper clock by one second so delayed work posted after the confirm
		// runs before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static AlertDialog latestList() throws Exception {
		// A list dialog may appear only after a server reply, so this waits for an AlertDialog
		// that has a list view.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void pick(AlertDialog list, String text) {
		ListView items = list.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Matches rows by their adapter item's text; if no row matches, the AssertionError
			// names the text.
			if (text.equals(items.getAdapter().getItem(i))) {
				shadowOf(list).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError(text);
	}

	private Intent nextStarted() {
		// Consumes the next started intent, and returns null if no screen was started since the
		// last call.
		return shadowOf(desk).getNextStartedActivity();
	}

	@Test
	public void opensTheCategoriesTilesAndGroupsOfItsUser() throws Exception {
		open("S1002", "0510", "\u674e\u56db");
		// The desk's page id must match the page the server holds for this user and area.
		assertEquals(page("S1002", "0510").pId, CommonApplication.getInstance().pId);
		assertEquals(2, desk.mPostsCate.size());
		// Category 1 lists tiles 111, 121, 131 and 141. Group 13 holds 131, 132 and 133, so the
		// group appears in the category under its first member's id.
		assertEquals(List.of(111L, 121L, 131L, 141L), ids(desk.mPostsMap.get(1L)));
		assertEquals(List.of(131L, 132L, 133L), ids(desk.mGroupListMap.get(13L)));
		// two narrow tiles share a row, the group tile takes the next one
		View mail = desk.postsLayoutMap.get(111L);
		View notice = desk.postsLayoutMap.get(121L);
		assertEquals(mail.getTop(), notice.getTop());
		assertTrue(notice.getLeft() > mail.getRight());
		assertTrue(desk.mGroupLayoutMap.get(13L).getTop() > mail.getBottom());
		// the second category starts where the first ends
		assertEquals(desk.mPostsCate.get(0).endY, desk.cateLayoutMap.get(2L).getTop());
	}

	@Test
	public void aCategoryFoldsToItsHeaderAndUnfolds() throws Exception {
		open("S1002", "0510", "\u674e\u56db");
		View second = desk.cateLayoutMap.get(2L);
		int top = second.getTop();
		// Folding category 1 leaves only its header, so category 2 moves up to cateTopHeight;
		// unfolding puts it back at its old top.
		desk.cateLayoutMap.get(1L).findViewById(R.id.cate_header).performClick();
		idle();
		assertEquals(desk.cateTopHeight, second.getTop());
		desk.cateLayoutMap.get(1L).findViewById(R.id.cate_header).performClick();
		idle();
		assertEquals(top, second.getTop());
	}

	@Test
	public void tilesOpenTheirMailListWebPageOrApp() throws Exception {
		open("S1002", "0510", "\u674e\u56db");
		CommonApplication app = CommonApplication.getInstance();
		// Tile 121 opens a web page in WebviewActivity.
		desk.postsLayoutMap.get(121L).performClick();
		assertEquals(WebviewActivity.class.getName(), nextStarted().getComponent().getClassName());

		// the OA mail tile asks to bind the account first, then opens the mail list of its sid
		desk.postsLayoutMap.get(111L).performClick();
		// With no OA account saved for this user, the tap starts no screen.
		assertNull(nextStarted());
		// Saving an OA account record (system id 1004) with a sid makes the next tap open
		// MailListActivity with that sid.
		SysAcctInfo oa = new SysAcctInfo("OA", 1004, true, 0, app.staffId);
		oa.sid = "sid-S1002";
		DBManager.getInstance().saveSysAcctConfig(oa);
		desk.postsLayoutMap.get(111L).performClick();
		Intent mail = nextStarted();
		assertEquals(MailListActivity.class.getName(), mail.getComponent().getClassName());
		assertEquals("sid-S1002", mail.getStringExtra("sid"));

		// the WeAgent tile opens its app, or its download address where the app is missing
		SysAcctInfo weAgent = new SysAcctInfo("WeAgent", 1002, true, 0, app.staffId);
		weAgent.acctName = "wa_lisi";
		weAgent.acctPwd = "wa123";
		DBManager.getInstance().saveSysAcctConfig(weAgent);
		desk.postsLayoutMap.get(211L).performClick();
		// With an account saved for tile 211, the tap opens a view intent whose address ends in
		// /apk/app.apk.
		assertTrue(nextStarted().getDataString().endsWith("/apk/app.apk"));
	}

	@Test
	public void badgesAndATaskListTileThatOpensTheTaskTapped() throws Exception {
		// S1001 in 025 has the seeded badges and tasks. The desk is usable only once tile 141's
		// task list has loaded.
		open("S1001", "025", "\u5f20\u4e09");
		waitFor(() -> desk.taskListMap.get(141L) != null);
		TextView badge = desk.postsLayoutMap.get(121L).findViewById(R.id.posts_count);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());

		// Scrolls so that group 14's first tile starts at the top of the visible area.
		desk.scrollView.scrollTo(0, desk.mGroupListMap.get(14L).get(0).startY);
		idle();
		View tasks = desk.postsLayoutMap.get(141L);
		int[] loc = new int[2];
		tasks.getLocationInWindow(loc);
		// the bottom quarter holds the third task
		int y = loc[1] + (desk.mGroupListMap.get(14L).get(0).endY - desk.mGroupListMap.get(14L).get(0).startY) * 7 / 8;
		touch(MotionEvent.ACTION_DOWN, loc[0] + 20, y);
		touch(MotionEvent.ACTION_UP, loc[0] + 20, y);
		assertTrue(nextStarted().getStringExtra("url").contains("task=T3"));
	}

	@Test
	public void aTileDraggedOntoAGroupJoinsItAndOutOfItLeavesIt() throws Exception {
		open("S1002", "0510", "\u674e\u56db");
		// Dropping tile 211 on group 13 puts it first in the group. Once saved, the server also
		// lists 211 under group 13.
		drag(desk.postsLayoutMap.get(211L), center(desk.mGroupLayoutMap.get(13L)));
		assertEquals(List.of(211L, 131L, 132L, 133L), ids(desk.mGroupListMap.get(13L)));
		save();
		assertEquals(13L, groupOf(page("S1002", "0510"), 211L).groupId);

		editMode();
		// In edit mode, tapping a group's tile opens the group (isExpansGroup).
		desk.postsLayoutMap.get(131L).performClick();
		assertTrue(desk.isExpansGroup);
		// Releasing 5 pixels above the bottom edge drops the tile out of the open group. The group
		// closes and the tile becomes the first of category 1; once saved, it forms a group of its
		// own in category 1.
		drag(desk.expansLayout.postsLayoutMap.get(211L), new int[] { 100, desk.screenHeight - 5 });
		assertFalse(desk.isExpansGroup);
		assertEquals(211L, desk.mPostsMap.get(1L).get(0).postsId);
		save();
		PostsGroup own = groupOf(page("S1002", "0510"), 211L);
		assertEquals(1, own.funcTmpInstList.size());
		assertEquals(1L, own.categoryId);
	}

	@Test
	public void anOpenGroupReordersAndDeletesItsMembers() throws Exception {
		open("S1002", "0510", "\u674e\u56db");
		editMode();
		desk.postsLayoutMap.get(131L).performClick();
		// Keeps the deleted member's tile data so its start position can be compared after the
		// others move up.
		BaseWordPosts first = (BaseWordPosts) desk.expansLayout.postsLayoutMap.get(131L).getTag();
		desk.expansLayout.postsLayoutMap.get(131L).findViewById(R.id.ic_del).performClick();
		confirm();
		// the members below move up one band each: the first into the deleted one's
		BaseWordPosts second = (BaseWordPosts) desk.expansLayout.postsLayoutMap.get(132L).getTag();
		assertEquals(first.startY, second.startY);
		assertTrue(((BaseWordPosts) desk.expansLayout.postsLayoutMap.get(133L).getTag()).startY >= second.endY);
		// Dropping 133 onto 132 puts 133 ahead; 131 is already deleted, so the group ends as 133,
		// 132.
		drag(desk.expansLayout.postsLayoutMap.get(133L), center(desk.expansLayout.postsLayoutMap.get(132L)));
		// a tap near the top closes the group with its edits
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		assertFalse(desk.isExpansGroup);
		assertEquals(List.of(133L, 132L), ids(desk.mGroupListMap.get(13L)));
		save();
		PageContent page = page("S1002", "0510");
		assertNull(groupOf(page, 131L));
		List<PostsInst> members = new ArrayList<PostsInst>(groupOf(page, 132L).funcTmpInstList);
		// The members are sorted by sortNum so that the order checked is the stored sort order,
		// not the list order of the reply.
		members.sort((a, b) -> a.sortNum - b.sortNum);
		assertEquals(133L, members.get(0).instId);
	}

	@Test
	public void aGroupIsDeletedAfterConfirmationAndCancelBringsItBack() throws Exception {
		open("S1002", "0510", "\u674e\u56db");
		editMode();
		desk.postsLayoutMap.get(141L).findViewById(R.id.ic_del).performClick();
		// Cancel leaves the group in place; after confirm it is gone, and the edit cancel button
		// brings it back through a reload.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
		assertTrue(desk.mGroupLayoutMap.containsKey(14L));
		desk.postsLayoutMap.get(141L).findViewById(R.id.ic_del).performClick();
		confirm();
		assertFalse(desk.mGroupLayoutMap.containsKey(14L));
		desk.findViewById(R.id.edit_cancel_btn).performClick();
		waitFor(() -> desk.mGroupLayoutMap.containsKey(14L));

		editMode();
		// This time the deletion is confirmed and saved, so the server no longer holds tile 141 in
		// any group.
		desk.postsLayoutMap.get(141L).findViewById(R.id.ic_del).performClick();
		confirm();
		save();
		assertFalse(desk.mGroupLayoutMap.containsKey(14L));
		// the group is gone with its tile
		assertNull(groupOf(page("S1002", "0510"), 141L));
	}

	@Test
	public void aTileDraggedOutOfAGroupKeepsItsPlaceWhenTheGroupIsDeleted() throws Exception {
		open("S1002", "0510", "\u674e\u56db");
		editMode();
		desk.postsLayoutMap.get(131L).performClick();
		// Tile 131 is taken out of group 13 before the group is deleted; after saving, 132 and 133
		// are gone, and 131 remains as a group of one.
		drag(desk.expansLayout.postsLayoutMap.get(131L), new int[] { 100, desk.screenHeight - 5 });
		assertFalse(desk.isExpansGroup);
		desk.mGroupLayoutMap.get(13L).findViewById(R.id.ic_del).performClick();
		confirm();
		save();
		PageContent page = page("S1002", "0510");
		assertNull(groupOf(page, 132L));
		assertNull(groupOf(page, 133L));
		assertEquals(1, groupOf(page, 131L).funcTmpInstList.size());
	}

	@Test
	public void aTileIsAddedFromATemplateWithTheInstTypeChosen() throws Exception {
		open("S1002", "0510", "\u674e\u56db");
		editMode();
		// In edit mode, the add button of category 2 opens the template type list. Picking a type
		// opens a second list only after the first closes, hence the wait for a different dialog.
		desk.cateLayoutMap.get(2L).findViewById(R.id.cate_add).performClick();
		AlertDialog types = latestList();
		pick(types, "\u4e1a\u52a1");
		waitFor(() -> ShadowDialog.getLatestDialog() != types);
		pick(latestList(), "\u4e1a\u52a1\u67e5\u8be2");
		// The template has instance types, so the desk starts the chooser for a result. The test
		// builds that chooser itself, clicks row 1, and hands the result back with receiveResult.
		Intent choose = shadowOf(desk).getNextStartedActivityForResult().intent;
		ActivityController<InstTypeListActivity> chooser = Robolectric.buildActivity(InstTypeListActivity.class, choose)
				.setup();
		shadowOf((ListView) chooser.get().findViewById(R.id.inst_type_list)).performItemClick(1);
		shadowOf(desk).receiveResult(choose, shadowOf(chooser.get()).getResultCode(),
				shadowOf(chooser.get()).getResultIntent());
		// The new tile appears first in category 2 once the server reply arrives; the stored
		// instance carries the chosen type's id "1122".
		waitFor(() -> "\u6d41\u91cf\u67e5\u8be2".equals(desk.mPostsMap.get(2L).get(0).title));
		long added = desk.mPostsMap.get(2L).get(0).postsId;
		assertEquals("1122", groupOf(page("S1002", "0510"), added).funcTmpInstList.get(0).insttypeId);
	}

	@Test
	public void theMenuOpensPersonalInfoPasswordChangeAndSettings() throws Exception {
		open("S1002", "0510", "\u674e\u56db");
		String[] screens = { PersonalInfoActivity.class.getName(), ModifyPwdActivity.class.getName(),
				SettingsActivity.class.getName() };
		// Menu rows 1 to 3 open the three screens in order; row 0 is not tested. The personal-info
		// intent carries the user's name.
		for (int i = 0; i < screens.length; i++) {
			desk.findViewById(R.id.menu_btn).performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i + 1);
			Intent next = nextStarted();
			assertEquals(screens[i], next.getComponent().getClassName());
			if (i == 0) {
				assertEquals("\u674e\u56db", ((PersonalInfo) next.getSerializableExtra("personalInfo")).realName);
			}
		}
	}

	@Test
	public void anAreaChangeReloadsTheDesktopOfTheNewArea() throws Exception {
		open("S1002", "0510", "\u674e\u56db");
		CommonApplication app = CommonApplication.getInstance();
		// With a new area and isChangedArea set, pause then resume makes the desk clear the flag
		// and load the 025 page. The wait ends when the app's page id matches that page.
		app.areaCode = "025";
		app.isChangedArea = true;
		controller.pause().resume();
		assertFalse(app.isChangedArea);
		long pId = page("S1002", "025").pId;
		waitFor(() -> app.pId == pId && !desk.mPostsCate.isEmpty());
	}

	@Test
	public void theUserIsKeptWhenTheDesktopIsRecreated() throws Exception {
		open("S1002", "0510", "\u674e\u56db");
		// Saves the state and destroys the desk, then clears the staff id and the shared logic
		// instance. Rebuilding from the bundle must restore S1002 and load the desk again.
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		controller.destroy();
		CommonApplication.getInstance().staffId = null;
		DeskWorkLogic.instance = null;
		controller = Robolectric.buildActivity(UniDeskActivity.class).setup(state);
		desk = controller.get();
		assertEquals("S1002", CommonApplication.getInstance().staffId);
		waitFor(() -> !desk.mPostsCate.isEmpty());
	}
}

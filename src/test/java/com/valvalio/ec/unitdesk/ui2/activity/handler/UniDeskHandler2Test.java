/*
 * Drives UniDeskActivity2 in Robolectric against StandInServer, with the data the class comment
 * describes. seed resets the server, the database and DeskWorkLogic2.instance before each test.
 * open signs a user in on CommonApplication and waits for the first requests and tiles. toPage,
 * drag, swipe, dropOnCentre and confirmDelete send the touches a user would. group writes a group
 * straight to the server. saveAndReload saves an edit and reloads, so later checks read what the
 * server kept. Tests read the desktop's fields, such as mPostsMap, postsLayoutMap and
 * mGroupListMap, directly.
 */
package com.valvalio.ec.unitdesk.ui2.activity.handler;

import static com.valvalio.ec.unitdesk.ScreenTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.ScreenTestUtil;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.desktop.AreaInfo;
import com.valvalio.ec.unitdesk.models.desktop.PersonalInfo;
import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.net.RequestException;
import com.valvalio.ec.unitdesk.ui.activity.personal.PersonalInfoActivity;
import com.valvalio.ec.unitdesk.ui2.activity.EditPostsCategoryActivity;
import com.valvalio.ec.unitdesk.ui2.activity.InstTypeListActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.UniDeskActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.WebviewActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.posts.MailListActivity2;
import com.valvalio.ec.unitdesk.ui2.activity.setting.SettingsActivity2;
import com.valvalio.ec.unitdesk.ui2.logic.DeskWorkLogic2;
import com.valvalio.ec.unitdesk.ui2.widget.GrpViewGroup2;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.HttpUtil;
import com.valvalio.ecs.mutual.util.bean.AuthInfo;
import com.valvalio.ecs.mutual.util.encode.MutualAuth;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * The style-2 desktop of S1001 (area 025) against the stand-in server: category 9 recommended,
 * 1 "我的工作" locked (tiles 111, 121, group 13 of 131/132/133, 141), 2 "业务应用" (211 … 261),
 * 3 deleted; S1002 for the change of area.
 */
@RunWith(RobolectricTestRunner.class)
public class UniDeskHandler2Test {
	/**
	 * The desktop under test and its controller. The controller is kept so tests can pause,
	 * resume, save state and destroy it.
	 */
	private UniDeskActivity2 desk;
	private ActivityController<UniDeskActivity2> controller;

	@Before
	public void seed() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		ScreenTestUtil.freshDb();
		// DeskWorkLogic2.instance is static, so clearing it makes each test start without the
		// previous test's instance.
		DeskWorkLogic2.instance = null;
	}

	private void open() throws Exception {
		// The default user is S1001 in area 025. Only the area test uses S1002.
		open("S1001", "025");
	}

	private void open(String staffId, String areaCode) throws Exception {
		CommonApplication app = (CommonApplication) RuntimeEnvironment.getApplication();
		// Grants READ_PHONE_STATE so the desktop has the permission from its first start.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		app.staffId = staffId;
		app.userName = "张三";
		app.areaCode = areaCode;
		// An AuthInfo with the same staff, area, name and system id 1001 is encoded with
		// MutualAuth, and its ciphertext becomes app.Uname.
		AuthInfo info = new AuthInfo();
		info.setPersonCode(staffId);
		info.setAreaCode(areaCode);
		info.setPersonName(app.userName);
		info.setSystemId("1001");
		app.Uname = new MutualAuth().encode(info).getCiphertext();
		controller = Robolectric.buildActivity(UniDeskActivity2.class).setup();
		desk = controller.get();
		// Ready once initReqCount has passed maxInitReqCount and at least one tile view exists in
		// postsLayoutMap.
		waitFor(() -> desk.initReqCount > desk.maxInitReqCount && desk.postsLayoutMap.size() > 0);
	}

	private void toPage(int index, long tileId) throws Exception {
		// Jumps to the page without animation, waits until the given tile's view is built, then
		// gives the looper 400 ms so pending layout runs.
		desk.mPager.setCurrentItem(index, false);
		waitFor(() -> desk.postsLayoutMap.containsKey(tileId));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/**
	 * Post ids of a category in the desktop's current order. The list form serves memberIds too,
	 * for a group's members.
	 */
	private List<Long> ids(long cateId) {
		return ids(desk.mPostsMap.get(cateId));
	}

	private static List<Long> ids(List<BaseWordPosts> postsList) {
		List<Long> ids = new ArrayList<Long>();
		for (BaseWordPosts posts : postsList) {
			ids.add(posts.postsId);
		}
		return ids;
	}

	private List<Long> memberIds(long groupId) {
		return ids(desk.mGroupListMap.get(groupId));
	}

	private void saveAndReload() throws Exception {
		// editOk starts the save. The wait needs all five end flags set and the progress dialog
		// gone, so the save's requests have finished before the reload.
		desk.editOk(null);
		waitFor(() -> desk.delInstEnd && desk.updateInstInEnd && desk.updateInstOutEnd && desk.delGroupEnd
				&& desk.updateGroupIdMapEnd && !CommonUtil.isShowingCommonProgressDialog());
		// refreshPage reloads from the server, so the checks after it see the saved state, not
		// local edits. The wait ends when the dialog is gone and category 2 is back in mPostsMap.
		desk.refreshPage(null, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> !CommonUtil.isShowingCommonProgressDialog() && desk.mPostsMap.containsKey(2L));
	}

	/** A group of the server: the tiles (instId) in groupId, in this order. */
	private void group(long groupId, long... instIds) throws Exception {
		// Builds one JSON entry per tile with sortNum equal to its index and categoryId 2. For
		// example, group(21, 211, 221) gives
		// [{"instId":211,"groupId":21,"sortNum":0,"categoryId":2},{"instId":221,"groupId":21,"sortNum":1,"categoryId":2}].
		// With no tiles only "]" is produced.
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < instIds.length; i++) {
			json.append(i == 0 ? "[" : ",").append("{\"instId\":").append(instIds[i]).append(",\"groupId\":")
					.append(groupId).append(",\"sortNum\":").append(i).append(",\"categoryId\":2}");
		}
		final boolean[] done = { false };
		// Sent with DESKCFG_ACTION_DELETE_AND_UPDATE for S1001 in 025. The handler on the main
		// looper flags the reply, and the helper returns only after it.
		ApiClient.updateOrDelCFG(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				done[0] = true;
			}
		}, 1, "S1001", "025", "android", null, null, null, null, null, json + "]", "DESKCFG_ACTION_DELETE_AND_UPDATE");
		waitFor(() -> done[0]);
	}

	/** A long press on the tile, then a drag by (dx, dy) and a release. */
	private void drag(View tile, int dx, int dy) {
		// Touches start at the tile's centre, taken from its BaseWordPosts bounds. With startX 0
		// and endX 200, x is 100.
		long t = SystemClock.uptimeMillis();
		BaseWordPosts posts = (BaseWordPosts) tile.getTag();
		int x = (posts.startX + posts.endX) / 2;
		int y = (posts.startY + posts.endY) / 2;
		desk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The long click between DOWN and MOVE starts the drag. MOVE and UP come 600 and 700 ms
		// after DOWN, then 400 ms of looper time lets the drop settle.
		tile.performLongClick();
		desk.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		desk.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private void confirmDelete(View tile) {
		// Taps the tile's ic_del, then confirmBtn in the latest dialog, then idles so the removal
		// runs.
		tile.findViewById(R.id.ic_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void opensWithTheRecommendedCategoryFirstAndLaysOutTheGrid() throws Exception {
		open();
		List<String> titles = new ArrayList<String>();
		// Categories in display order. The recommended one comes first and category 3, deleted on
		// the server, is absent.
		for (BaseWordPosts cate : desk.mPostsCate) {
			titles.add(cate.title);
		}
		assertEquals(Arrays.asList("推荐", "我的工作", "业务应用"), titles);
		assertTrue(desk.mPostsCate.get(0).isRecommend);
		// The first uneditable category carries the description "lock". Opening as S1001 must also
		// set the app's pId to 5001.
		assertEquals("lock", desk.uneditableCates.get(0).description);
		assertEquals(5001, CommonApplication.getInstance().pId);
		// The third entry of category 1 is a group's head. The test expects time 4 and three
		// members, the last with postsIndex 2.
		BaseWordPosts head = desk.mPostsMap.get(1L).get(2);
		assertEquals(4, head.time);
		assertEquals(3, desk.mGroupListMap.get(head.groupId).size());
		assertEquals(2, desk.mGroupListMap.get(head.groupId).get(2).postsIndex);

		toPage(2, 211L);
		List<BaseWordPosts> page = desk.mPostsMap.get(2L);
		// quarter is half a tile width. The entry at index 2 must share the first entry's row and
		// sit two quarters to its right.
		int quarter = desk.postsWidth / 2;
		assertEquals(page.get(0).startY, page.get(2).startY);
		assertEquals(page.get(0).startX + 2 * quarter, page.get(2).startX);
		// The entry at index 3 has realShowSize "22". It starts in the first entry's column just
		// below that row, and its view is two tile widths wide.
		BaseWordPosts wide = page.get(3);
		assertEquals("22", wide.realShowSize);
		assertEquals(page.get(0).startX, wide.startX);
		assertEquals(page.get(0).endY, wide.startY);
		assertEquals(desk.postsWidth * 2, desk.postsLayoutMap.get(wide.postsId).getWidth());
	}

	@Test
	public void badgeCountsShowOnTheTileAndItsTab() throws Exception {
		open();
		// The badge on 121 appears after a request, so it is polled to VISIBLE before its text "2"
		// is read.
		waitFor(() -> desk.postsLayoutMap.containsKey(121L));
		TextView badge = (TextView) desk.postsLayoutMap.get(121L).findViewById(R.id.posts_count);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
		// Tab 1 is 我的工作, the category holding 121, and its pointFlag must be visible too.
		View tab = ((LinearLayout) desk.findViewById(R.id.tabContainer)).getChildAt(1);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.pointFlag).getVisibility());
	}

	@Test
	public void tappingAWebTileOpensItsPageAndAMissingAppItsDownload() throws Exception {
		open();
		toPage(2, 241L);
		// 241 must start WebviewActivity2 with app=kms in its url. 231 must start ACTION_VIEW on a
		// url ending /apk/app.apk.
		desk.postsLayoutMap.get(241L).performClick();
		Intent next = shadowOf(desk).getNextStartedActivity();
		assertEquals(WebviewActivity2.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("url").contains("app=kms"));
		desk.postsLayoutMap.get(231L).performClick();
		next = shadowOf(desk).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertTrue(next.getDataString().endsWith("/apk/app.apk"));
		// The same download is expected from recommended tile 912 on page 0.
		toPage(0, 912L);
		desk.postsLayoutMap.get(912L).performClick();
		assertTrue(shadowOf(desk).getNextStartedActivity().getDataString().endsWith("/apk/app.apk"));
	}

	@Test
	public void theAgentTilesWithABoundAccountAndNoAppDownloadItFromTheSettings() throws Exception {
		// Saves bound agent accounts for systems 1002 and 1003 under S1001 before the desktop
		// opens, so tiles 211 and 221 find them.
		for (int sysId : new int[] { 1002, 1003 }) {
			SysAcctInfo acct = new SysAcctInfo("agent", sysId, true, 0, "S1001");
			acct.acctName = "wa_zhangsan";
			acct.acctPwd = "wa123";
			DBManager.getInstance().saveSysAcctConfig(acct);
		}
		open();
		toPage(2, 211L);
		for (long tile : new long[] { 211L, 221L }) {
			desk.postsLayoutMap.get(tile).performClick();
			// 211 expects weAgentApkUrl and 221 agentApkUrl. Each url must also answer HTTP 200.
			String apk = tile == 211L ? Constants.getInstance().weAgentApkUrl : Constants.getInstance().agentApkUrl;
			Intent next = shadowOf(desk).getNextStartedActivity();
			assertEquals(apk, next.getDataString());
			assertEquals(200, ((HttpURLConnection) new URL(apk).openConnection()).getResponseCode());
		}
	}

	@Test
	public void deleteAndReorderAreKeptBySave() throws Exception {
		open();
		toPage(2, 211L);
		// Deletes 211 after a long press. Its view leaves postsLayoutMap at once, before any save.
		confirmDeleteAfterLongPress(desk.postsLayoutMap.get(211L));
		assertFalse(desk.postsLayoutMap.containsKey(211L));
		// off the centre of 221: the two change places
		drag(desk.postsLayoutMap.get(231L), -desk.postsWidth / 2, desk.postsHeight / 6);
		// This is only the local order. saveAndReload then shows that the server kept both the
		// delete and the swap.
		assertEquals(Arrays.asList(231L, 221L), ids(2L).subList(0, 2));
		saveAndReload();
		assertEquals(Arrays.asList(231L, 221L, 241L), ids(2L).subList(0, 3));
	}

	private void confirmDeleteAfterLongPress(View tile) {
		// A zero-length drag is a plain long press. It must show the top edit bar and the tile's ✕
		// before the delete.
		drag(tile, 0, 0);
		assertEquals(View.VISIBLE, desk.findViewById(R.id.top_edit_layout).getVisibility());
		assertEquals(View.VISIBLE, tile.findViewById(R.id.ic_del).getVisibility());
		confirmDelete(tile);
		assertNull(tile.getParent());
	}

	@Test
	public void cancelPutsTheDesktopBack() throws Exception {
		open();
		toPage(2, 211L);
		confirmDeleteAfterLongPress(desk.postsLayoutMap.get(211L));
		// editCancel reloads the page, so 211 is back first and deletePostsList is empty.
		desk.editCancel(null);
		waitFor(() -> !CommonUtil.isShowingCommonProgressDialog() && desk.mPostsMap.containsKey(2L));
		assertEquals(211L, (long) ids(2L).get(0));
		assertTrue(desk.deletePostsList.isEmpty());
	}

	/** Group 25 of these tiles expanded in an edit. */
	private void expandGroup25(long... instIds) throws Exception {
		// The group is written before open, so the desktop loads it. In edit mode a click on 251
		// expands the group into expansLayout.
		group(25, instIds);
		open();
		toPage(2, 251L);
		desk.editPage(null);
		desk.postsLayoutMap.get(251L).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(desk.isExpansGroup);
	}

	/** Group 25 loses 261 in its expanded view; the group left alone is dropped on group 21. */
	private void dropALoneGroupOnGroup21() throws Exception {
		expandGroup25(251, 261);
		// Deleting 261 in the expanded view and leaving it leaves group 25 with one member. 251 is
		// then dragged by the offset between the two group frames onto group 21.
		confirmDelete(desk.expansLayout.postsLayoutMap.get(261L));
		desk.expansLayout.callback.exitExpansGroup(desk.expansLayout.groupInsData);
		assertFalse(desk.isExpansGroup);
		assertEquals(1, desk.mGroupListMap.get(25L).size());
		View lone = desk.mGroupLayoutMap.get(25L);
		View target = desk.mGroupLayoutMap.get(21L);
		drag(desk.postsLayoutMap.get(251L), target.getLeft() - lone.getLeft(), target.getTop() - lone.getTop());
	}

	/** Drops the tile on the centre of the page's item (a tile or a group). */
	private void dropOnCentre(View tile, BaseWordPosts target) {
		BaseWordPosts posts = (BaseWordPosts) tile.getTag();
		// The offset is the difference of the two centres. A tile at x 0..200 and a target at
		// 400..600 give (400 + 600 − 0 − 200) / 2 = 400.
		drag(tile, (target.startX + target.endX - posts.startX - posts.endX) / 2,
				(target.startY + target.endY - posts.startY - posts.endY) / 2);
	}

	@Test
	public void aLoneTileDroppedOnAnotherMakesAGroupThatAThirdJoins() throws Exception {
		open();
		toPage(2, 211L);
		// 231 dropped on 211's group 21 makes a frame with two children, and 221 then joins. After
		// the save the members read 221, 231, 211 and the page reads 221, 241, 251, 261.
		dropOnCentre(desk.postsLayoutMap.get(231L), (BaseWordPosts) desk.mGroupLayoutMap.get(21L).getTag());
		assertEquals(2, ((GrpViewGroup2) desk.mGroupLayoutMap.get(21L).findViewById(R.id.group_llayout)).getChildCount());
		dropOnCentre(desk.postsLayoutMap.get(221L), (BaseWordPosts) desk.mGroupLayoutMap.get(21L).getTag());
		saveAndReload();
		assertEquals(Arrays.asList(221L, 231L, 211L), memberIds(21L));
		assertEquals(Arrays.asList(221L, 241L, 251L, 261L), ids(2L));
	}

	@Test
	public void aSwipeOnAGroupPagesThroughItAndElsewhereChangesTheCategory() throws Exception {
		open();
		toPage(1, 131L);
		View frame = desk.mGroupLayoutMap.get(13L);
		int[] at = new int[2];
		frame.getLocationInWindow(at);
		// Starts three quarters across group 13's frame and a third of the way down, then moves
		// left by half its width. The group goes to screen 1 while the pager stays on page 1.
		swipe(at[0] + frame.getWidth() * 3 / 4, at[1] + frame.getHeight() / 3, -frame.getWidth() / 2);
		assertEquals(1, ((GrpViewGroup2) frame.findViewById(R.id.group_llayout)).getCurScreen());
		assertEquals(1, desk.mPager.getCurrentItem());
		desk.postsLayoutMap.get(111L).getLocationInWindow(at);
		// The same swipe away from any group, starting on 111, must move the pager to page 2.
		swipe(at[0] + desk.screenWidth * 3 / 4, at[1] + 10, -desk.screenWidth / 2);
		assertEquals(2, desk.mPager.getCurrentItem());
	}

	/** A sideways move of the finger by dx and a release. */
	private void swipe(int x, int y, int dx) {
		// DOWN, then five MOVEs 20 ms apart, each a fifth of dx further, then UP at 120 ms. With
		// dx = −200 the moves reach x − 40, x − 80 … x − 200.
		long t = SystemClock.uptimeMillis();
		desk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			desk.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		}
		desk.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** After each drop, the group's members stand a page apart in its order, the dropped tile first with its ✕. */
	@Test
	public void theMembersOfAGroupJustMadeOrJoinedStandOnePageApart() throws Exception {
		open();
		toPage(2, 211L);
		// The first drop makes group 21 and the second joins it. After each drop the dropped tile
		// is member 0.
		for (long dropped : new long[] { 231L, 221L }) {
			dropOnCentre(desk.postsLayoutMap.get(dropped), (BaseWordPosts) desk.mGroupLayoutMap.get(21L).getTag());
			List<BaseWordPosts> members = desk.mGroupListMap.get(21L);
			assertEquals(dropped, members.get(0).postsId);
			for (BaseWordPosts member : members) {
				View view = desk.postsLayoutMap.get(member.postsId);
				// Member k's view must sit k × screenWidth from the frame's left with its ✕ shown,
				// and the frame's count must match the member list.
				assertEquals(members.indexOf(member) * desk.screenWidth, view.getLeft());
				assertEquals(View.VISIBLE, view.findViewById(R.id.ic_del).getVisibility());
			}
			GrpViewGroup2 frame = (GrpViewGroup2) desk.mGroupLayoutMap.get(21L).findViewById(R.id.group_llayout);
			assertEquals(members.size(), frame.getCount());
		}
	}

	@Test
	public void expandedGroupLosesAMemberAndALoneGroupJoinsAnother() throws Exception {
		// Group 21 starts with three members, so adding the lone group 25 makes four.
		group(21, 211, 221, 231);
		dropALoneGroupOnGroup21();
		assertEquals(4, desk.mGroupListMap.get(21L).size());
		// The absorbed group 25 loses its frame. 261, deleted in the expanded view, is gone from
		// category 2 after the save.
		assertNull(desk.mGroupLayoutMap.get(25L));
		saveAndReload();
		assertEquals(4, desk.mGroupListMap.get(21L).size());
		assertFalse(ids(2L).contains(261L));
	}

	@Test
	public void aLoneGroupDoesNotJoinAFullOne() throws Exception {
		// With four members already, the drop is refused with "已达到分组的上限" and group 21 keeps four.
		group(21, 211, 221, 231, 241);
		dropALoneGroupOnGroup21();
		assertEquals("已达到分组的上限", ShadowToast.getTextOfLatestToast());
		assertEquals(4, desk.mGroupListMap.get(21L).size());
	}

	/** Edit mode on page 2, with the template list open. */
	private void openTemplateList() throws Exception {
		open();
		toPage(2, 211L);
		desk.editPage(null);
		showTemplateList();
	}

	private void showTemplateList() throws Exception {
		desk.toAddCateOrPosts(null);
		// The template list is ready once its adapter holds two entries.
		waitFor(() -> desk.tempListLayout.getmAdapter().getCount() == 2);
	}

	/** Finds the template by its name in the list and drops it on the page. */
	private void dropTemplate(String name, int funcId) throws Exception {
		((EditText) desk.tempListLayout.findViewById(R.id.search_edit)).setText(name);
		// Searches by name and waits for the template's view in mTemplateMap under funcId. A 10 px
		// drag is enough to drop it on the page.
		desk.tempListLayout.findViewById(R.id.search_btn).performClick();
		waitFor(() -> desk.mTemplateMap.containsKey(funcId));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		drag(desk.mTemplateMap.get(funcId), 10, 10);
	}

	@Test
	public void aTemplateDroppedOnThePageBecomesATile() throws Exception {
		openTemplateList();
		dropTemplate("旧系统", 114);
		// A new tile goes to the head of category 2. Its postsId is read only after it appears
		// there.
		waitFor(() -> desk.mPostsMap.get(2L).get(0).funcId == 114);
		long added = desk.mPostsMap.get(2L).get(0).postsId;
		assertTrue(desk.postsLayoutMap.containsKey(added));
		saveAndReload();
		assertTrue(ids(2L).contains(added));
	}

	/** A template dropped, then a second one of several inst types (the choice asked) and a tile dragged in the same edit. */
	@Test
	public void aSecondTemplateOfSeveralInstTypesAndATileFollowTheFirst() throws Exception {
		openTemplateList();
		dropTemplate("旧系统", 114);
		waitFor(() -> desk.mPostsMap.get(2L).get(0).funcId == 114 && !CommonUtil.isShowingCommonProgressDialog());
		showTemplateList();
		dropTemplate("业务查询", 112);
		// Template 112 starts InstTypeListActivity2 for a result. The test builds that chooser
		// from the same intent, picks row 1 and hands the chooser's result back to the desktop.
		Intent started = shadowOf(desk).getNextStartedActivityForResult().intent;
		InstTypeListActivity2 chooser = Robolectric.buildActivity(InstTypeListActivity2.class, started).setup().get();
		((ListView) chooser.findViewById(R.id.inst_type_list)).performItemClick(null, 1, 1);
		shadowOf(desk).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		waitFor(() -> desk.mPostsMap.get(2L).get(0).funcId == 112 && !CommonUtil.isShowingCommonProgressDialog());
		// Row 1 must give insttypeId "1122".
		assertEquals("1122", desk.mPostsMap.get(2L).get(0).insttypeId);
		// 261 is dragged onto 211's place, a sixth of a tile lower. After the save the two new
		// tiles lead as 112 then 114, and 261 comes before 211.
		drag(desk.postsLayoutMap.get(261L), desk.postsLayoutMap.get(211L).getLeft() - desk.postsLayoutMap.get(261L).getLeft(),
				desk.postsLayoutMap.get(211L).getTop() - desk.postsLayoutMap.get(261L).getTop() + desk.postsHeight / 6);
		saveAndReload();
		List<Long> page = ids(2L);
		assertEquals(Arrays.asList(112, 114), Arrays.asList(desk.mPostsMap.get(2L).get(0).funcId, desk.mPostsMap.get(2L).get(1).funcId));
		assertTrue(page.indexOf(261L) < page.indexOf(211L));
	}

	/** A template's tile dropped on 261 in the same edit: the two make group 26, and the page keeps its six items. */
	@Test
	public void aTileAddedInTheEditMakesAGroupWithAnotherThatSaveKeeps() throws Exception {
		openTemplateList();
		dropTemplate("旧系统", 114);
		waitFor(() -> desk.mPostsMap.get(2L).get(0).funcId == 114 && !CommonUtil.isShowingCommonProgressDialog());
		long added = desk.mPostsMap.get(2L).get(0).postsId;
		// The added tile dropped on the centre of group 26's frame groups with 261, the added tile
		// first. The page still lists six ids.
		dropOnCentre(desk.postsLayoutMap.get(added), (BaseWordPosts) desk.mGroupLayoutMap.get(26L).getTag());
		saveAndReload();
		assertEquals(Arrays.asList(added, 261L), memberIds(26L));
		assertEquals(6, ids(2L).size());
	}

	/** 261, dragged out of group 25 expanded in the edit, comes onto the page on its own and joins group 21. */
	@Test
	public void aTileDraggedOutOfAnExpandedGroupJoinsAnother() throws Exception {
		expandGroup25(251, 261);
		dragOutOfGroup25();
		dropOnCentre(desk.postsLayoutMap.get(261L), (BaseWordPosts) desk.mGroupLayoutMap.get(21L).getTag());
		saveAndReload();
		// 261 must become member 0 of group 21, ahead of 211.
		assertEquals(Arrays.asList(261L, 211L), memberIds(21L));
	}

	/** 261 dragged up to the top edge of the screen, which takes it out of expanded group 25 onto the page. */
	private void dragOutOfGroup25() throws Exception {
		// A long press inside the expanded view at (200, 400), then a move to y = 5 at the top
		// edge, takes 261 out of group 25. The wait ends when 261 is first in category 2.
		long t = SystemClock.uptimeMillis();
		desk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
		desk.expansLayout.postsLayoutMap.get(261L).performLongClick();
		desk.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 200, 5, 0));
		desk.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 200, 5, 0));
		waitFor(() -> !CommonUtil.isShowingCommonProgressDialog() && desk.mPostsMap.get(2L).get(0).postsId == 261L);
	}

	/** 251 deleted in expanded group 25 of three leaves 261 the only tile to update: dragged out, it stays out. */
	@Test
	public void aTileDraggedOutAfterADeleteInTheExpandedGroupStaysOut() throws Exception {
		// With 251 deleted, only 261 is left to update. After the save group 25 holds only 241,
		// and 261 is on the page.
		expandGroup25(241, 251, 261);
		confirmDelete(desk.expansLayout.postsLayoutMap.get(251L));
		dragOutOfGroup25();
		saveAndReload();
		assertEquals(Arrays.asList(241L), memberIds(25L));
		assertTrue(ids(2L).contains(261L));
	}

	@Test
	public void chosenTilesAreDeletedOrMovedFromTheBottomMenu() throws Exception {
		// Recovers category 3 on the server first, so 历史应用 is there for the move.
		final boolean[] done = { false };
		new com.valvalio.ec.unitdesk.net.logic.AddDelCategoryRequest(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				done[0] = true;
			}
		}, 1, "S1001", "025", "android", "DESKCFG_ACTION_RECOVER_CATEGORY", 3);
		waitFor(() -> done[0]);
		open();
		toPage(2, 211L);
		desk.editPage(null);
		// In edit mode clicks select tiles. 211 and 221 are deleted from the bottom menu, then 231
		// is selected and moved to 历史应用, which closes the menu.
		desk.postsLayoutMap.get(211L).performClick();
		desk.postsLayoutMap.get(221L).performClick();
		View menu = desk.findViewById(R.id.bottomMenuView);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.findViewById(R.id.deleteLayout).performClick();
		desk.postsLayoutMap.get(231L).performClick();
		ScreenTestUtil.clickText(menu, "历史应用");
		menu.findViewById(R.id.moveConfirmButton).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		saveAndReload();
		// After the save category 2 holds 241, 251, 261 and category 3 holds 231.
		assertEquals(Arrays.asList(241L, 251L, 261L), ids(2L));
		assertTrue(ids(3L).contains(231L));
	}

	@Test
	public void categoriesEditedAndRestoredShowAfterTheReload() throws Exception {
		open();
		// tabEditEntrance starts EditPostsCategoryActivity for a result. The editor is built from
		// that intent.
		desk.tabEditEntrance(null);
		desk.mPager.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent started = shadowOf(desk).getNextStartedActivityForResult().intent;
		EditPostsCategoryActivity editor = Robolectric.buildActivity(EditPostsCategoryActivity.class, started).setup().get();
		LinearLayout deleted = (LinearLayout) editor.findViewById(R.id.deleted_list_layout);
		waitFor(() -> deleted.getChildCount() == 1);
		// Restores the one deleted category and moves the second listed category up. The editor's
		// result then goes back to the desktop.
		deleted.getChildAt(0).findViewById(R.id.del_btn).performClick();
		LinearLayout cates = (LinearLayout) editor.findViewById(R.id.cate_list_layout);
		waitFor(() -> cates.getChildCount() == 2);
		cates.getChildAt(1).findViewById(R.id.up_btn).performClick();
		editor.done(null);
		waitFor(() -> editor.isFinishing());
		shadowOf(desk).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The desktop reloads with four categories: 历史应用 third and 业务应用 fourth.
		waitFor(() -> !CommonUtil.isShowingCommonProgressDialog() && desk.mPostsCate.size() == 4);
		assertEquals("历史应用", desk.mPostsCate.get(2).title);
		assertEquals("业务应用", desk.mPostsCate.get(3).title);
	}

	/** The editor gone without its result: the locked category is back in the tabs and the pager. */
	@Test
	public void categoriesEditorLeftWithoutAResultPutsTheLockedCategoryBack() throws Exception {
		open();
		desk.tabEditEntrance(null);
		// A RESULT_CANCELED must put the locked 我的工作 back at tab 1, with three pages and three
		// tabs.
		shadowOf(desk).receiveResult(shadowOf(desk).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
		assertEquals("我的工作", desk.mPostsCate.get(1).title);
		assertEquals(3, desk.mPager.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) desk.findViewById(R.id.tabContainer)).getChildCount());
	}

	@Test
	public void pullingAPageReloadsIt() throws Exception {
		open();
		toPage(2, 211L);
		// Group 21 is written after the page has loaded, so only the reload started by the pull
		// can show it.
		group(21, 211, 221);
		long t = SystemClock.uptimeMillis();
		// A pull of 800 px down on currentPageScroll must set isPullRefreshing at once. The wait
		// ends when the refresh is over and group 21 exists.
		desk.currentPageScroll.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		desk.currentPageScroll.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 900, 0));
		desk.currentPageScroll.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 900, 0));
		assertTrue(desk.isPullRefreshing);
		waitFor(() -> !desk.isPullRefreshing && desk.mGroupLayoutMap.containsKey(21L));
		assertEquals(2, desk.mGroupListMap.get(21L).size());
	}

	@Test
	public void aRecommendedTileMovedToACategoryIsAppliedBySave() throws Exception {
		open();
		toPage(0, 911L);
		desk.editPage(null);
		// Recommended tile 911 moved to 业务应用 is held in applyPushPostsMap until the save, which
		// must empty the map.
		desk.postsLayoutMap.get(911L).performClick();
		View menu = desk.findViewById(R.id.bottomMenuView);
		ScreenTestUtil.clickText(menu, "业务应用");
		menu.findViewById(R.id.moveConfirmButton).performClick();
		assertTrue(desk.applyPushPostsMap.containsKey(911L));
		saveAndReload();
		assertTrue(ids(2L).contains(911L));
		assertTrue(desk.applyPushPostsMap.isEmpty());
	}

	@Test
	public void theMenusOpenTheirPagesAndFlagNewTemplates() throws Exception {
		open();
		desk.findViewById(R.id.user_layout).performClick();
		Intent next = shadowOf(desk).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
		PersonalInfo info = (PersonalInfo) next.getSerializableExtra("personalInfo");
		// The personal info extra must carry S1001, 南京 and the first role R01.
		assertEquals(Arrays.asList("S1001", "南京", "R01"), Arrays.asList(info.userName, info.areaName, info.roleInfos.get(0).roleId));
		desk.findViewById(R.id.setting_layout).performClick();
		assertEquals(SettingsActivity2.class.getName(), shadowOf(desk).getNextStartedActivity().getComponent().getClassName());
		// haveNewTemplate is set after a request, so the test waits before opening the right menu.
		// editPage must then hide the menu's flag.
		waitFor(() -> desk.haveNewTemplate);
		desk.showRightPopMenu(null);
		View flag = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.haveNewTemplateFlagImg);
		assertEquals(View.VISIBLE, flag.getVisibility());
		desk.editPage(null);
		assertEquals(View.GONE, flag.getVisibility());
		desk.findViewById(R.id.knowledge_outside_layout).performClick();
		next = shadowOf(desk).getNextStartedActivity();
		// The knowledge entry must start a screen whose url begins with knowledgeUrl.
		assertTrue(next.getStringExtra("url").startsWith(Constants.getInstance().knowledgeUrl));
	}

	@Test
	public void aFailedRequestClosesTheDialogAndSaysWhy() throws Exception {
		open();
		// A REQUEST_FAIL message with a text, sent to the desktop's handler while the dialog
		// shows, must close the dialog and toast that text.
		CommonUtil.showCommonProgressDialog(desk, desk.handler, "同步数据", false);
		desk.handler.obtainMessage(RequestException.REQUEST_FAIL, "网络连接失败").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(CommonUtil.isShowingCommonProgressDialog());
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	/** Keeps the bodies of the requests that the app sends. */
	private static class Recorder implements HttpRequestInterceptor {
		/**
		 * CopyOnWriteArrayList lets the test iterate the bodies while new ones are still being
		 * added.
		 */
		final List<String> bodies = new CopyOnWriteArrayList<String>();

		public void process(HttpRequest request, HttpContext context) throws IOException {
			// Only requests that carry an entity are read, as UTF-8 text.
			if (request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
				bodies.add(EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity(), "UTF-8"));
			}
		}
	}

	/** Starts a Recorder on the app's HTTP client, or with null stops it. */
	private static Recorder record(Recorder recorder) {
		DefaultHttpClient http = (DefaultHttpClient) HttpUtil.getClient().getHttpClient();
		// Removes any Recorder already installed, so at most one records. Passing null just
		// removes it.
		http.removeRequestInterceptorByClass(Recorder.class);
		if (recorder != null) {
			http.addRequestInterceptor(recorder);
		}
		return recorder;
	}

	@Test
	public void theMailTileOpensTheBoundMailboxOrAsksForTheAccountAndLogsTheVisit() throws Exception {
		Recorder sent = record(new Recorder());
		open();
		toPage(1, 111L);
		View mail = desk.postsLayoutMap.get(111L);
		mail.performClick();
		// With no OA account bound, the tap asks to configure one. After an account with a sid is
		// saved, the same tap starts MailListActivity2 with that sid.
		assertEquals("前往配置OA账号,确认继续么?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		SysAcctInfo acct = new SysAcctInfo("OA", 1004, true, 0, "S1001");
		acct.sid = "sid-S1001";
		DBManager.getInstance().saveSysAcctConfig(acct);
		mail.performClick();
		Intent next = shadowOf(desk).getNextStartedActivity();
		assertEquals(MailListActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("sid-S1001", next.getStringExtra("sid"));
		// Both taps are expected to send a VISIT_TEMPLATE_LOG body for instId 111, so exactly two
		// matches are awaited.
		waitFor(() -> sent.bodies.stream().filter(b -> b.contains("VISIT_TEMPLATE_LOG") && b.contains("\"instId\":\"111\"")).count() == 2);
		// Stops recording, so the interceptor does not stay on the shared HTTP client after this
		// test.
		record(null);
	}

	@Test
	public void aRowOfTheTaskListTileOpensThatTask() throws Exception {
		open();
		toPage(1, 141L);
		waitFor(() -> desk.taskListMap.containsKey(141L));
		BaseWordPosts posts = desk.mGroupListMap.get(14L).get(0);
		// Aims five eighths of the way down the first member of group 14, minus the page's scroll.
		// The later click must open the task of row 1 in taskListMap.
		int y = posts.startY + (posts.endY - posts.startY) * 5 / 8 - desk.currentPageScroll.getScrollY();
		long t = SystemClock.uptimeMillis();
		desk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, posts.startX + 10, y, 0));
		desk.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, posts.startX + 10, y, 0));
		desk.postsLayoutMap.get(141L).performClick();
		Intent next = shadowOf(desk).getNextStartedActivity();
		assertEquals(WebviewActivity2.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("url").contains("task=" + desk.taskListMap.get(141L).get(1).taskInstanceId + "&"));
	}

	@Test
	public void anAreaChosenMeanwhileReloadsTheDesktopOnResume() throws Exception {
		open("S1002", "025");
		CommonApplication app = CommonApplication.getInstance();
		// S1002 in 025 loads pId 5003. Switching to 0510 with isChangedArea and then pausing and
		// resuming must reload with pId 5002 and clear the flag.
		assertEquals(5003, app.pId);
		app.areaCode = "0510";
		app.isChangedArea = true;
		controller.pause().resume();
		waitFor(() -> app.pId == 5002 && !CommonUtil.isShowingCommonProgressDialog() && desk.postsLayoutMap.size() > 0);
		assertFalse(app.isChangedArea);
	}

	@Test
	public void backClosesTheTemplateListFirstThenAsksToExit() throws Exception {
		openTemplateList();
		View list = desk.tempListLayout;
		// The first back only closes the template list. After editCancel, back asks with exit_tip,
		// and the positive button finishes the desktop.
		desk.onBackPressed();
		assertFalse(desk.isShowTempList);
		assertNull(list.getParent());
		desk.editCancel(null);
		desk.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(desk.getString(R.string.exit_tip), shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(desk.isFinishing());
	}

	@Test
	public void theUserIsRestoredAfterRecreation() throws Exception {
		CommonApplication.getInstance().userAreas = new ArrayList<AreaInfo>(Arrays.asList(new AreaInfo("南京", "025", true)));
		open();
		Bundle saved = new Bundle();
		// Saves state through pause, stop and destroy, clears the user with releaseUserData, then
		// rebuilds from the bundle. Staff, area and the first user area must come back, and tile
		// 911 must load again.
		controller.pause().stop().saveInstanceState(saved).destroy();
		desk.releaseUserData();
		desk = Robolectric.buildActivity(UniDeskActivity2.class).setup(saved).get();
		CommonApplication app = CommonApplication.getInstance();
		assertEquals(Arrays.asList("S1001", "025", "025"), Arrays.asList(app.staffId, app.areaCode, app.userAreas.get(0).areaCode));
		waitFor(() -> desk.postsLayoutMap.containsKey(911L));
	}
}

/*
 * Lets the user reorder, delete and restore the desktop's editable categories, working in place on
 * the list it shares with the desktop. initData snapshots that list into original and asks the
 * server for categories deleted earlier; every reply reaches onReply on the main thread through
 * the handler. Up and delete change the shared list and removed at once and redraw the rows, while
 * a restore goes to the server straight away and its reply adds the category to both the list and
 * the snapshot. Done saves only if something changed, back copies the snapshot back, and both end
 * in finishWithResult, which reports the tab to focus.
 */
package com.valvalio.ec.unitdesk.ui2.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.http.AddCategoryResult;
import com.valvalio.ec.unitdesk.models.http.CallbackContent;
import com.valvalio.ec.unitdesk.models.http.CategoryContent;
import com.valvalio.ec.unitdesk.models.http.GetCallbackCategoryResult;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.net.RequestException;
import com.valvalio.ec.unitdesk.net.logic.AddDelCategoryRequest;
import com.valvalio.ec.unitdesk.net.logic.QueryDeletePostsRequest;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Edits the desktop's categories (application.editableCategoryPostsList, the desktop's own list):
 * move one up, delete one, or bring back one deleted earlier. Done saves the order and the deletes
 * on the server; either way the desktop reloads, on the tab returned as "currentTabIndex".
 */
public class EditPostsCategoryActivity extends BaseActivity2 {

	/**
	 * The application's own list, not a copy, so every edit here is already visible to the
	 * desktop.
	 */
	private ArrayList<BaseWordPosts> cates;
	/**
	 * The list as it was on entry, plus restored categories; done compares against it and back
	 * restores from it.
	 */
	private final ArrayList<BaseWordPosts> original = new ArrayList<BaseWordPosts>();
	private final ArrayList<BaseWordPosts> removed = new ArrayList<BaseWordPosts>();
	private LinearLayout cateListLayout;
	private LinearLayout deletedListLayout;
	/**
	 * Count of locked categories the desktop shows between the recommended ones and these; used
	 * only to turn a list index into a tab index.
	 */
	private int uneditableSize;

	@Override
	public void initView() {
		setContentView(R.layout.edit_posts_category);
		cateListLayout = (LinearLayout) findViewById(R.id.cate_list_layout);
		deletedListLayout = (LinearLayout) findViewById(R.id.deleted_list_layout);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onReply(msg);
			}
		};
	}

	@Override
	public void initData() {
		uneditableSize = getIntent().getIntExtra("uneditableSize", 0);
		cates = application.editableCategoryPostsList;
		if (cates == null) {
			finish();
			return;
		}
		original.addAll(cates);
		showCates();
		// Its reply arrives as GET_DELETE_CATE and fills the deleted list.
		new QueryDeletePostsRequest(handler, UniDeskActivity2.GET_DELETE_CATE, application.staffId,
				application.areaCode, "android", getString(R.string.DESKCFG_ACTION_QUERY_DELETED_CATEGORY));
	}

	private void showCates() {
		cateListLayout.removeAllViews();
		for (final BaseWordPosts cate : cates) {
			// Recommended categories get no row and can be neither moved nor deleted.
			if (cate.isRecommend) {
				continue;
			}
			View row = addRow(cateListLayout, cate.title, "\u5220\u9664", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cates.remove(cate);
					removed.add(cate);
					showCates();
				}
			});
			Button up = (Button) row.findViewById(R.id.up_btn);
			up.setVisibility(View.VISIBLE);
			up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = cates.indexOf(cate);
					// A category never moves above the first row or above a recommended one, so
					// recommended entries keep the top of the list.
					if (i > 0 && !cates.get(i - 1).isRecommend) {
						cates.set(i, cates.get(i - 1));
						cates.set(i - 1, cate);
						showCates();
					}
				}
			});
		}
	}

	private View addRow(LinearLayout list, String title, String action, View.OnClickListener onAction) {
		View row = LayoutInflater.from(this).inflate(R.layout.edit_category_item_st2, list, false);
		((TextView) row.findViewById(R.id.cate_name)).setText(title);
		Button button = (Button) row.findViewById(R.id.del_btn);
		button.setText(action);
		button.setOnClickListener(onAction);
		list.addView(row);
		return row;
	}

	private void onReply(Message msg) {
		// Any failed request, including a failed restore or save, only shows the message; the
		// screen stays open.
		if (msg.what == RequestException.REQUEST_FAIL || msg.arg1 == -1) {
			CommonUtil.closeCommonProgressDialog();
			if (msg.obj instanceof String) {
				CommonUtil.showMessage(this, (String) msg.obj);
			}
		} else if (msg.what == UniDeskActivity2.GET_DELETE_CATE) {
			GetCallbackCategoryResult result = (GetCallbackCategoryResult) msg.obj;
			deletedListLayout.removeAllViews();
			if (result != null && result.resultObj != null) {
				for (final CallbackContent deleted : result.resultObj) {
					// A one-slot array lets the click listener reach the row, which exists only
					// once addRow has returned.
					final View[] row = new View[1];
					row[0] = addRow(deletedListLayout, deleted.categoryName, "\u6062\u590d", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deletedListLayout.removeView(row[0]);
							CommonUtil.showCommonProgressDialog(EditPostsCategoryActivity.this, handler, "\u6062\u590d\u5206\u7c7b", false);
							new AddDelCategoryRequest(handler, UniDeskActivity2.ADD_DELETE_CATE, application.staffId,
									application.areaCode, "android", getString(R.string.DESKCFG_ACTION_RECOVER_CATEGORY),
									deleted.categoryId);
						}
					});
				}
			}
		} else if (msg.what == UniDeskActivity2.ADD_DELETE_CATE) {
			CommonUtil.closeCommonProgressDialog();
			AddCategoryResult result = (AddCategoryResult) msg.obj;
			if (result != null && result.sucess && result.resultObj != null) {
				BaseWordPosts cate = new BaseWordPosts();
				cate.postsId = result.resultObj.categoryId;
				cate.title = result.resultObj.categoryName;
				cate.funcName = result.resultObj.categoryName;
				cate.description = result.resultObj.categoryDesc;
				// Added to original too, because the restore is already saved on the server: back
				// keeps it and done does not count it as a change.
				cates.add(cate);
				original.add(cate);
				showCates();
			}
		} else if (msg.what == UniDeskActivity2.UPDATE_SINGLE_CATEGORY) {
			CommonUtil.closeCommonProgressDialog();
			finishWithResult();
		}
	}

	/**
	 * Done: saves the order and the deletes, then goes back to the desktop.
	 */
	public void done(View view) {
		// Nothing deleted and the same order means no request, just the result.
		if (removed.isEmpty() && original.equals(cates)) {
			finishWithResult();
			return;
		}
		ArrayList<CategoryContent> order = new ArrayList<CategoryContent>();
		int sortNum = 0;
		for (BaseWordPosts cate : cates) {
			if (!cate.isRecommend) {
				// sortNum counts only non-recommended categories from 0, e.g. [recommended, A, B]
				// sends A as 0 and B as 1.
				order.add(new CategoryContent(cate.postsId, cate.title, sortNum++));
			}
		}
		ArrayList<CategoryContent> deletes = new ArrayList<CategoryContent>();
		for (BaseWordPosts cate : removed) {
			deletes.add(new CategoryContent(cate.postsId, cate.title, 0));
		}
		Gson gson = new Gson();
		CommonUtil.showCommonProgressDialog(this, handler, "\u540c\u6b65\u6570\u636e", false);
		// The deletes argument is null when nothing was deleted; the reply,
		// UPDATE_SINGLE_CATEGORY, finishes the screen.
		ApiClient.updateOrDelCFG(handler, UniDeskActivity2.UPDATE_SINGLE_CATEGORY, application.staffId,
				application.areaCode, "android", deletes.isEmpty() ? null : gson.toJson(deletes), gson.toJson(order),
				null, null, null, null, getString(R.string.DESKCFG_ACTION_DELETE_AND_UPDATE));
	}

	/**
	 * Back: the list goes back as it was and nothing is saved.
	 */
	public void back(View view) {
		// Refilled in place so the desktop's shared list gets its old order back, deleted
		// categories included.
		cates.clear();
		cates.addAll(original);
		finishWithResult();
	}

	@Override
	public void onBackPressed() {
		back(null);
	}

	private void finishWithResult() {
		int currentTabIndex = 0;
		for (int i = 0; i < cates.size(); i++) {
			if (cates.get(i).isFocusTab) {
				// Editable entries sit after the locked tabs, e.g. with uneditableSize 2 a focused
				// editable entry at index 3 gives tab 5; if no entry is focused the tab is 0.
				currentTabIndex = cates.get(i).isRecommend ? i : i + uneditableSize;
				break;
			}
		}
		Intent data = new Intent();
		data.putExtra("currentTabIndex", currentTabIndex);
		setResult(RESULT_OK, data);
		finish();
	}
}

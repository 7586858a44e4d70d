/*
 * Builds the template-type picker from a layout resource and wires its back button, search button
 * and list rows to the callback given at construction. The adapter is built on the templateTypes
 * list, and row taps index into that same list by position. For that reason setTemplateTypes
 * refills the list in place instead of replacing it.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.http.TemplateType;
import com.valvalio.ec.unitdesk.ui.adapter.BaseListAdapter;
import com.valvalio.ec.unitdesk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The desktop's "add" overlay: the template types, each with its count of new templates, and a
 * search box. Choosing a type, searching and leaving go to the TemplateListCallback2.
 */
public class PostsTemplateListLayout2 extends LinearLayout {

	private final TemplateListCallback2 callback;
	/**
	 * Final so it stays the one list given to the adapter and read by row taps.
	 */
	private final ArrayList<TemplateType> templateTypes = new ArrayList<TemplateType>();
	private final BaseListAdapter<TemplateType> mAdapter;

	public PostsTemplateListLayout2(Context context, TemplateListCallback2 callback) {
		super(context);
		this.callback = callback;
		mAdapter = new BaseListAdapter<TemplateType>(context, templateTypes, R.layout.list_item) {
			@Override
			protected void bindRow(View row, TemplateType type) {
				// The label shows only when newFuncTempNum is non-blank and not "0". For example,
				// "3" gives a label with 3, while "0", blank or null gives no label.
				boolean hasNew = !StringUtils.isEmpty(type.newFuncTempNum) && !"0".equals(type.newFuncTempNum);
				bindListItem(row, type.tempTypeName, hasNew ? "\u65b0\u589e " + type.newFuncTempNum : null, false);
			}
		};
		// Inflated into this view (attach true) before any findViewById, because every id looked
		// up below comes from that layout.
		LayoutInflater.from(context).inflate(R.layout.posts_template_list_st2, this, true);
		final EditText searchEdit = (EditText) findViewById(R.id.search_edit);
		findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PostsTemplateListLayout2.this.callback.exitTemplate();
			}
		});
		findViewById(R.id.search_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a box holding only spaces sends no search.
				String keyWord = searchEdit.getText().toString().trim();
				if (keyWord.length() > 0) {
					PostsTemplateListLayout2.this.callback.searchTemplate(keyWord);
				}
			}
		});
		ListView listView = (ListView) findViewById(R.id.template_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list the adapter was built on.
				PostsTemplateListLayout2.this.callback.onTemplateItemSelected(templateTypes.get(position));
			}
		});
	}

	public BaseAdapter getmAdapter() {
		return mAdapter;
	}

	public TemplateListCallback2 getCallback() {
		return callback;
	}

	/**
	 * Shows the template types of the server's reply.
	 */
	public void setTemplateTypes(List<TemplateType> types) {
		// Cleared and refilled so the adapter keeps the same list object. An empty types list
		// empties the picker, and a null one throws at addAll after the clear has already run.
		templateTypes.clear();
		templateTypes.addAll(types);
		mAdapter.notifyDataSetChanged();
	}
}

/*
 * Shows each area by its name in the shared list row, with the mark on an area whose isChoose is
 * set; a change of choice shows only after notifyDataSetChanged.
 */
package com.valvalio.ec.unitdesk.ui.adapter;

import android.content.Context;
import android.view.View;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.desktop.AreaInfo;

import java.util.ArrayList;

/**
 * Lists the user's areas, the current one marked.
 */
public class AreaAdapter extends BaseListAdapter<AreaInfo> {

	public AreaAdapter(Context context, ArrayList<AreaInfo> elements) {
		super(context, elements, R.layout.list_item);
	}

	@Override
	protected void bindRow(View row, AreaInfo item) {
		bindListItem(row, item.areaName, null, item.isChoose);
	}
}

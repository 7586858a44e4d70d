/*
 * Shows each desktop style by its name in the shared list row; the mark follows isChoose, so a
 * change of choice shows only after notifyDataSetChanged.
 */
package com.valvalio.ec.unitdesk.ui.adapter;

import android.content.Context;
import android.view.View;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.StyleModel;

import java.util.ArrayList;

/**
 * Lists the desktop styles, the current one marked.
 */
public class StyleAdapter extends BaseListAdapter<StyleModel> {

	public StyleAdapter(Context context, ArrayList<StyleModel> elements) {
		super(context, elements, R.layout.list_item);
	}

	@Override
	protected void bindRow(View row, StyleModel item) {
		bindListItem(row, item.styleName, null, item.isChoose);
	}
}

/*
 * Shows each inst type a new tile may take as a shared list row, with the type's name and its
 * description beneath.
 */
package com.valvalio.ec.unitdesk.ui.adapter;

import android.content.Context;
import android.view.View;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.http.ReInstType;

import java.util.ArrayList;

/**
 * Lists the inst types a new tile may take.
 */
public class InstTypeAdapter extends BaseListAdapter<ReInstType> {

	public InstTypeAdapter(Context context, ArrayList<ReInstType> elements) {
		super(context, elements, R.layout.list_item);
	}

	@Override
	protected void bindRow(View row, ReInstType item) {
		// A null or empty description hides the second line; the mark is never shown.
		bindListItem(row, item.insttypeName, item.insttypeDesc, false);
	}
}

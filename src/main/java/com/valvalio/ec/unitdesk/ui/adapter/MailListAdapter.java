/*
 * Shows each mail as a shared list row: its title, with its creater as the second text.
 */
package com.valvalio.ec.unitdesk.ui.adapter;

import android.content.Context;
import android.view.View;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.desktop.MailData;

import java.util.ArrayList;

/**
 * Lists mails: title and sender.
 */
public class MailListAdapter extends BaseListAdapter<MailData> {

	public MailListAdapter(Context context, ArrayList<MailData> elements) {
		super(context, elements, R.layout.list_item);
	}

	@Override
	protected void bindRow(View row, MailData item) {
		// A null or empty creater hides the second line, and no row is marked.
		bindListItem(row, item.title, item.creater, false);
	}
}

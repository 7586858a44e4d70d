/*
 * Shows each role by its name in the shared list row, with no second text.
 */
package com.valvalio.ec.unitdesk.ui.adapter;

import android.content.Context;
import android.view.View;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.desktop.RoleInfo;

import java.util.ArrayList;

/**
 * Lists the user's roles.
 */
public class RolesAdapter extends BaseListAdapter<RoleInfo> {

	public RolesAdapter(Context context, ArrayList<RoleInfo> elements) {
		super(context, elements, R.layout.list_item);
	}

	@Override
	protected void bindRow(View row, RoleInfo item) {
		// Rows never mark a role as chosen.
		bindListItem(row, item.roleName, null, false);
	}
}

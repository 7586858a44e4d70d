/*
 * Shows each system as a sys_acct_item row with its icon, its name and a choose or unchoose image,
 * all set on every bind so a recycled row carries nothing over.
 */
package com.valvalio.ec.unitdesk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;

import java.util.ArrayList;

/**
 * Lists the systems an account can be set for: icon, name, and the choose/unchoose mark.
 */
public class SysAcctAdapter extends BaseListAdapter<SysAcctInfo> {

	public SysAcctAdapter(Context context, ArrayList<SysAcctInfo> elements) {
		super(context, elements, R.layout.sys_acct_item);
	}

	/**
	 * The suppression covers setBackgroundDrawable and getDrawable(int), both deprecated in the
	 * Android SDK.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void bindRow(View row, SysAcctInfo item) {
		((ImageView) row.findViewById(R.id.sys_icon)).setImageResource(item.iconResId);
		((TextView) row.findViewById(R.id.item_text)).setText(item.sysName);
		// The mark is this view's background, swapped between the two drawables by isChoose.
		row.findViewById(R.id.sys_choose_img).setBackgroundDrawable(
				context.getResources().getDrawable(item.isChoose ? R.drawable.choose : R.drawable.unchoose));
	}
}

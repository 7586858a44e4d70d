/*
 * Row adapter for a list of SysAcctInfo, passing its arguments to SysAcctAdapter and changing none
 * of its behaviour.
 */
package com.valvalio.ec.unitdesk.ui2.adapter;

import android.content.Context;

import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;
import com.valvalio.ec.unitdesk.ui.adapter.SysAcctAdapter;

import java.util.ArrayList;

/**
 * The style-2 screens' SysAcctAdapter: the same rows.
 */
public class SysAcctAdapter2 extends SysAcctAdapter {

	public SysAcctAdapter2(Context context, ArrayList<SysAcctInfo> elements) {
		super(context, elements);
	}
}

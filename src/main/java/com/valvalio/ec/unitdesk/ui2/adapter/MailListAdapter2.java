/*
 * Row adapter for a list of MailData that keeps every behaviour of MailListAdapter and only passes
 * its arguments on.
 */
package com.valvalio.ec.unitdesk.ui2.adapter;

import android.content.Context;

import com.valvalio.ec.unitdesk.models.desktop.MailData;
import com.valvalio.ec.unitdesk.ui.adapter.MailListAdapter;

import java.util.ArrayList;

/**
 * The style-2 screens' MailListAdapter: the same rows.
 */
public class MailListAdapter2 extends MailListAdapter {

	public MailListAdapter2(Context context, ArrayList<MailData> elements) {
		super(context, elements);
	}
}

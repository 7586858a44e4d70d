/*
 * Row adapter for a list of StyleModel, passing its arguments to StyleAdapter and changing none of
 * its behaviour.
 */
package com.valvalio.ec.unitdesk.ui2.adapter;

import android.content.Context;

import com.valvalio.ec.unitdesk.models.StyleModel;
import com.valvalio.ec.unitdesk.ui.adapter.StyleAdapter;

import java.util.ArrayList;

/**
 * The style-2 screens' StyleAdapter: the same rows.
 */
public class StyleAdapter2 extends StyleAdapter {

	public StyleAdapter2(Context context, ArrayList<StyleModel> elements) {
		super(context, elements);
	}
}

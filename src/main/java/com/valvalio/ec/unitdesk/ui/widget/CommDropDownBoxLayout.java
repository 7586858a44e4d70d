/*
 * Builds its own row in code, a text that takes the spare width and an arrow, and makes the whole
 * layout its click target. initDatas hands it the caller's options list and the hint; a tap lists
 * their texts in a dialog, and a pick marks that option alone as selected, shows its text and
 * calls the callback if one is set.
 */
package com.valvalio.ec.unitdesk.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.models.DropBoxOption;

import java.util.ArrayList;

/**
 * A drop-down box: shows the hint until an option is chosen, then the option's text; a tap lists
 * the options.
 */
public class CommDropDownBoxLayout extends LinearLayout implements View.OnClickListener {
	private final TextView textView;
	/**
	 * Starts empty, so a tap before initDatas opens a dialog with no items.
	 */
	private ArrayList<DropBoxOption> options = new ArrayList<DropBoxOption>();
	private ItemCallBack callBack;

	public interface ItemCallBack {
		void onItemSelected(DropBoxOption option);
	}

	public CommDropDownBoxLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		textView = new TextView(context);
		addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView arrow = new TextView(context);
		arrow.setText("▼");
		addView(arrow);
		setOnClickListener(this);
	}

	public void initDatas(ArrayList<DropBoxOption> options, ItemCallBack callBack, String hint) {
		this.options = options;
		this.callBack = callBack;
		textView.setText(hint);
	}

	/**
	 * Returns the hint until an option is chosen, then the chosen option's text.
	 */
	public String getHintText() {
		return textView.getText().toString();
	}

	@Override
	public void onClick(View v) {
		String[] texts = new String[options.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = options.get(i).optionText;
		}
		new AlertDialog.Builder(getContext()).setItems(texts, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing every flag first leaves exactly one option selected.
				for (DropBoxOption option : options) {
					option.isSelected = false;
				}
				DropBoxOption chosen = options.get(which);
				chosen.isSelected = true;
				textView.setText(chosen.optionText);
				if (callBack != null) {
					callBack.onItemSelected(chosen);
				}
			}
		}).show();
	}
}

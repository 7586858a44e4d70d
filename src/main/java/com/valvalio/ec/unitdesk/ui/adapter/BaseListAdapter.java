package com.valvalio.ec.unitdesk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;

import java.util.ArrayList;

/**
 * A list shown one row layout per item; the list object is the caller's, so its changes show
 * after notifyDataSetChanged(). The shared row (list_item) has a text, a second text and a mark.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final ArrayList<T> elements;
	private final int rowLayout;

	protected BaseListAdapter(Context context, ArrayList<T> elements, int rowLayout) {
		this.context = context;
		this.elements = elements;
		this.rowLayout = rowLayout;
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public T getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(rowLayout, parent, false);
		bindRow(row, elements.get(position));
		return row;
	}

	protected abstract void bindRow(View row, T item);

	/** Fills list_item: the second text only when there is one, the mark only when chosen. */
	protected static void bindListItem(View row, String text, String subText, boolean chosen) {
		((TextView) row.findViewById(R.id.item_text)).setText(text);
		TextView sub = (TextView) row.findViewById(R.id.item_sub);
		sub.setText(subText);
		sub.setVisibility(subText == null || subText.length() == 0 ? View.GONE : View.VISIBLE);
		((ImageView) row.findViewById(R.id.item_check)).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
	}
}

/*
 * Lists the user's areas and lets one tap switch the current area. initView builds the list view
 * and the back-icon touch feedback, and initData fills elements from application.userAreas and
 * wires the adapter and click handler. A tap on a different area updates application.areaCode,
 * saves it in both preference stores and moves the isChoose mark to that entry. Every tap, changed
 * or not, then removes both settings activities from ActivityTaskManager, returns RESULT_CODE and
 * closes.
 */
package com.valvalio.ec.unitdesk.ui.activity.login;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.ActivityTaskManager;
import com.valvalio.ec.unitdesk.models.desktop.AreaInfo;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.ui.activity.setting.SettingsActivity;
import com.valvalio.ec.unitdesk.ui.adapter.AreaAdapter;
import com.valvalio.ec.unitdesk.ui2.activity.setting.SettingsActivity2;
import com.valvalio.ec.unitdesk.utils.LoginPreference;
import com.valvalio.ec.unitdesk.utils.SystemPreference;

import java.util.ArrayList;
import java.util.Iterator;

public class AreaListActivity extends BaseActivity {

	/**
	 * Sent to the caller through setResult after any tap on an area, even when the area did not
	 * change.
	 */
	public static final int RESULT_CODE = 10001;

	ListView areaListView;

	/**
	 * Backs the adapter, so flag changes on its entries show in the list after
	 * notifyDataSetChanged.
	 */
	ArrayList<AreaInfo> elements = new ArrayList<AreaInfo>();

	AreaAdapter adapter;

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void initView() {
		setContentView(R.layout.area_list);
		areaListView = (ListView) this.findViewById(R.id.area_list);

		final LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
		final ImageView backImg = (ImageView) findViewById(R.id.back_img);

		// Swap the back icon while the back area is being pressed
		backLayout.setOnTouchListener(new View.OnTouchListener() {
			// Returning false lets the layout's own touch handling still run, which keeps its
			// pressed state updated for the ACTION_MOVE check.
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_button_press));
					break;
				case MotionEvent.ACTION_UP:
					backImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_button));
					break;
				case MotionEvent.ACTION_MOVE:
					// When the finger slides off the layout it is no longer pressed, so the normal
					// icon comes back before release.
					if (!backLayout.isPressed()) {
						backImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.back_button));
					}
					break;
				default:
					break;
				}

				return false;
			}
		});
	}

	@Override
	public void initData() {
		// Uses areaListView, so initView must already have run.
		elements.addAll(application.userAreas);
		adapter = new AreaAdapter(ctx, elements);
		areaListView.setAdapter(adapter);
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the current area skips the saving and goes straight to closing. For
				// example, with codes A, B, C and A current, tapping B runs this block and tapping
				// A does not.
				if (!elements.get(position).areaCode.equals(application.areaCode)) {
					application.areaCode = elements.get(position).areaCode;
					// The new code is stored twice: once globally under "areaCode" and once per
					// staffId.
					SystemPreference.setString(ctx, "areaCode", application.areaCode);
					LoginPreference.saveAreaCode(ctx, application.staffId, application.areaCode);
					application.isChangedArea = true;
					// All flags are cleared and then only the tapped entry is set, so one entry is
					// marked. In the example above this gives false, true, false, and that list is
					// saved.
					for (Iterator<AreaInfo> iterator = elements.iterator(); iterator.hasNext();) {
						AreaInfo areaInfo = iterator.next();
						areaInfo.isChoose = false;
					}
					elements.get(position).isChoose = true;
					LoginPreference.saveUserArea(ctx, application.staffId, elements);
					adapter.notifyDataSetChanged();
				}
				// Both settings screens are removed by class name, whether or not the area
				// changed.
				ActivityTaskManager.getInstance().removeActivity(SettingsActivity.class.getName());
				ActivityTaskManager.getInstance().removeActivity(SettingsActivity2.class.getName());
				setResult(RESULT_CODE);
				finish();
			}

		});
	}

	/**
	 * Closes without setting a result, unlike an item tap.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}

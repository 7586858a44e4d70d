/*
 * Shows, through a RolesAdapter, the RoleInfo list passed in the "roles" extra, which
 * PersonalInfoActivity sends. If there is no extras bundle or no "roles" key, no adapter is set
 * and the list stays empty. Back, from the button or the system key, just finishes.
 */
package com.valvalio.ec.unitdesk.ui.activity.personal;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.desktop.RoleInfo;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.ui.adapter.RolesAdapter;

import java.util.ArrayList;

public class RolesActivity extends BaseActivity {

	private ListView roleList;

	@Override
	public void initView() {
		setContentView(R.layout.role_list);
		roleList = (ListView) this.findViewById(R.id.role_list);
		
		final LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
		final ImageView backImg = (ImageView) findViewById(R.id.back_img);

		// Swap the back icon while the back area is being pressed
		backLayout.setOnTouchListener(new View.OnTouchListener() {
			// Returning false leaves the layout's own touch handling in place, so isPressed
			// reflects whether the finger is still over it.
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
		// Uses roleList, so initView must have run first.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("roles")) {
				// An unchecked cast: the extra must be an ArrayList of RoleInfo, or reading its
				// entries later will fail.
				ArrayList<RoleInfo> roles = (ArrayList<RoleInfo>) bundle.getSerializable("roles");
				RolesAdapter adapter = new RolesAdapter(ctx, roles);
				roleList.setAdapter(adapter);
			}
		}
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}

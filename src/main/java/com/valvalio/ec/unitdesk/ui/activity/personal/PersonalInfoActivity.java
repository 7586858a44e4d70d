/*
 * Shows the real name, user name and area name from a PersonalInfo passed in the "personalInfo"
 * extra. From here roleList opens RolesActivity with that person's roles. If the extra is missing,
 * the fields stay blank, userInfo stays null, and roleList does nothing.
 */
package com.valvalio.ec.unitdesk.ui.activity.personal;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.desktop.PersonalInfo;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;

import java.util.ArrayList;

public class PersonalInfoActivity extends BaseActivity {

	private TextView realName, userName, userArea;
	/**
	 * Null until initData finds the "personalInfo" extra; roleList checks for this.
	 */
	private PersonalInfo userInfo;

	@Override
	public void initView() {
		setContentView(R.layout.personal_info);
		realName = (TextView) this.findViewById(R.id.real_name);
		userName = (TextView) this.findViewById(R.id.user_name);
		userArea = (TextView) this.findViewById(R.id.user_area);
		
		final LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
		final ImageView backImg = (ImageView) findViewById(R.id.back_img);

		// Swap the back icon while the back area is being pressed
		backLayout.setOnTouchListener(new View.OnTouchListener() {
			// Returning false keeps the layout's own touch handling, so isPressed stays current
			// for the move check below.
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
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("personalInfo")) {
				// The extra must be a PersonalInfo or this cast throws.
				userInfo = (PersonalInfo) bundle.getSerializable("personalInfo");
				realName.setText(userInfo.realName);
				userName.setText(userInfo.userName);
				userArea.setText(userInfo.areaName);
			}
		}
	}

	public void back(View view) {
		onBackPressed();
	}

	public void roleList(View view){
		// Does nothing when there is no info or no role list, so RolesActivity is never started
		// without its data.
		if (userInfo != null && userInfo.roleInfos != null){
		Bundle bundle = new Bundle();
		// The raw cast needs roleInfos to be an ArrayList at runtime; RolesActivity reads it back
		// under the same "roles" key.
		bundle.putSerializable("roles", (ArrayList)userInfo.roleInfos);
		jumpToPage(RolesActivity.class, bundle, false);
	}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}

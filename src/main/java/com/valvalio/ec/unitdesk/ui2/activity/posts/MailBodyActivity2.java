/*
 * Shows one mail handed over in the launching intent. initData reads the serialized MailData
 * stored under "mailContent" and fills the title, sender and body views, rendering the body as
 * HTML. The back button and the back key both just finish the activity.
 */
package com.valvalio.ec.unitdesk.ui2.activity.posts;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.desktop.MailData;
import com.valvalio.ec.unitdesk.ui2.activity.BaseActivity2;

public class MailBodyActivity2 extends BaseActivity2 {

	MailData mailData;
	
	@Override
	public void initView() {
		setContentView(R.layout.mail_body);
	}

	@Override
	public void initData() {
		Bundle data = getIntent().getExtras();
		if(data != null && data.containsKey("mailContent")) {
			mailData = (MailData)data.getSerializable("mailContent");
			TextView title = (TextView) findViewById(R.id.mail_title);
			TextView senter = (TextView) findViewById(R.id.mail_senter);
			TextView body = (TextView) findViewById(R.id.mail_body);
			
			title.setText(mailData.title);
			senter.setText(mailData.creater);
			// A null body leaves the body view as the layout set it, while title and sender are
			// set with no such check.
			if(mailData.body != null)
				body.setText(Html.fromHtml(mailData.body));
		}
	}
	
	public void back(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}

/*
 * Shows one mail handed over as the serializable "mailContent" extra, filling the title, creator
 * and HTML-rendered body into the mail_body layout's text views. The back button and the back key
 * both just finish the screen.
 */
package com.valvalio.ec.unitdesk.ui.activity.posts;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.desktop.MailData;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;

public class MailBodyActivity extends BaseActivity{
	MailData mailData;
	
	@Override
	public void initView() {
		setContentView(R.layout.mail_body);
	}

	@Override
	public void initData() {
		Bundle extras_bundle = this.getIntent().getExtras();
		// Without extras or without the "mailContent" key nothing is filled, and the views keep
		// their layout text.
		if (extras_bundle != null && extras_bundle.containsKey("mailContent")) {
			mailData = (MailData) extras_bundle.getSerializable("mailContent");
	    	TextView mailTitle = (TextView) findViewById(R.id.mail_title);
			TextView senter = (TextView) findViewById(R.id.mail_senter);
			TextView mailBody = (TextView) findViewById(R.id.mail_body);
			mailTitle.setText(mailData.title);
			senter.setText(mailData.creater);
			// A null body is skipped, so the body view keeps its layout text while title and
			// creator are still shown.
			if(mailData.body != null){
				mailBody.setText(Html.fromHtml(mailData.body));
			}
		}
	}
	
	/**
	 * 返回功能
	 * @param view
	 */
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

/*
 * Fetches a list of mails for the "sid" in the intent and shows them; tapping an entry opens
 * MailBodyActivity2 with that mail. initView has to run before initData, since it creates the
 * handler and the adapter that the request and its reply use. initData shows a progress dialog and
 * asks ApiClient for "10" mails, and the reply reaches MyHandler under MAIL_LIST_REQUEST_TYPE. The
 * handler appends the mails to mailList, which the adapter shares, and sets a tip line with the
 * count in orange.
 */
package com.valvalio.ec.unitdesk.ui2.activity.posts;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.desktop.MailData;
import com.valvalio.ec.unitdesk.models.desktop.Mails;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui2.activity.BaseActivity2;
import com.valvalio.ec.unitdesk.ui2.adapter.MailListAdapter2;
import com.valvalio.ec.unitdesk.utils.CommonUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

public class MailListActivity2 extends BaseActivity2 implements AdapterView.OnItemClickListener {
	private ListView mailListView;
	MailListAdapter2 adapter;
	ArrayList<MailData> mailList = new ArrayList<MailData>();
	TextView mailTips;
	//最近10封邮件
	private String tips = "最近{0}封邮件";
	/**
	 * Used when the list holds ten mails or fewer, so the real count is shown.
	 */
	private String totalTips = "共{0}封邮件";
	/**
	 * Passed with the request and matched as msg.what in MyHandler, so the reply can be told apart
	 * from other messages.
	 */
	public final int MAIL_LIST_REQUEST_TYPE = 10001;
	
	@Override
	public void initView() {
		setContentView(R.layout.mail_list);
		
		mailListView = (ListView) findViewById(R.id.mail_list);
		mailTips = (TextView) findViewById(R.id.mail_list_tips);
		adapter = new MailListAdapter2(ctx, mailList);
		mailListView.setAdapter(adapter);
		handler = new MyHandler();
		
		mailListView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null && bundle.containsKey("sid")) {
			
			String sid = bundle.getString("sid");
			
			CommonUtil.showCommonProgressDialog(this, handler, "收取邮件", true);
			// The count is sent as the string "10"; the handler caps the shown number at 10 if
			// more come back.
			ApiClient.getMailListRequest(handler, MAIL_LIST_REQUEST_TYPE, sid, "10", getString(R.string.UNIDESK_ACTION_GET_MAIL_LIST));
		}
	}
	
	
	class MyHandler extends BaseActivity2.CommonHandler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
				
				case MAIL_LIST_REQUEST_TYPE:
					Mails result = (Mails) msg.obj;
					if(result != null && result.mail != null && result.mail.data != null) {
						// Appends rather than replaces, so a second reply would add its mails
						// after the ones already listed.
						mailList.addAll(result.mail.data);
						adapter.notifyDataSetChanged();
						SpannableString spanStr;
						String mailStr;
						// With 12 mails the text is "最近10封邮件": indexOf("近")+1 is 2 and
						// indexOf("封") is 4, so the span covers "10".
						if(mailList.size() > 10) {
							mailStr= MessageFormat.format(tips, 10);
							spanStr = new SpannableString(mailStr);
							spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7f00")), mailStr.indexOf("近")+1, mailStr.indexOf("封"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						} else {
							mailStr= MessageFormat.format(totalTips, mailList.size());
							spanStr = new SpannableString(mailStr);
							// With 3 mails the text is "共3封邮件": the span runs from index 1 to 2
							// and colours only "3".
							spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7f00")), mailStr.indexOf("共")+1, mailStr.indexOf("封"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						mailTips.setText(spanStr);
					}
					break;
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
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle data = new Bundle();
		// The position indexes mailList directly, because the adapter was built over that same
		// list.
		data.putSerializable("mailContent", mailList.get(position));
		CommonUtil.jumpToPage(this, MailBodyActivity2.class,data , false, 0, false);
	}
	
}

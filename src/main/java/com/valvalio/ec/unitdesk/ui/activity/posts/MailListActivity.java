/*
 * Fetches a mail list for the "sid" extra through ApiClient while a progress dialog shows. The
 * reply arrives at MyHandler as a message whose what is MAIL_LIST_REQUEST_TYPE. The handler
 * appends the mails to the list the adapter shares, refreshes the list view and writes a count
 * line with the number in orange. Tapping a row passes that MailData to MailBodyActivity under the
 * "mailContent" key that MailBodyActivity reads.
 */
package com.valvalio.ec.unitdesk.ui.activity.posts;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.desktop.MailData;
import com.valvalio.ec.unitdesk.models.desktop.Mails;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.ui.adapter.MailListAdapter;
import com.valvalio.ec.unitdesk.utils.CommonUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

public class MailListActivity extends BaseActivity implements OnItemClickListener{
	private ListView mailListView;
	MailListAdapter adapter;
	TextView mailTips;
	/**
	 * MessageFormat templates in which {0} becomes the count, used for the "more than 10" case and
	 * the total case.
	 */
	private String tips = "最近{0}封邮件";
	private String totalTips = "共{0}封邮件";
	/**
	 * Passed to ApiClient as the request type and matched against msg.what in the handler, so the
	 * reply is recognised only while both use this value.
	 */
	public final int MAIL_LIST_REQUEST_TYPE = 10001;
	/**
	 * The adapter is built on this same instance, so the handler's in-place additions show after
	 * notifyDataSetChanged, and row positions index it directly.
	 */
	ArrayList<MailData> mailList = new ArrayList<MailData>();
	
	@Override
	public void initView() {
		setContentView(R.layout.mail_list);
		mailListView = (ListView) findViewById(R.id.mail_list);
		mailTips = (TextView) findViewById(R.id.mail_list_tips);
		adapter = new MailListAdapter(ctx, mailList);
		mailListView.setAdapter(adapter);
		
		handler = new MyHandler();
		mailListView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		Bundle extras_bundle = this.getIntent().getExtras();
		// Without "sid" no request is sent and the list stays empty.
		if (extras_bundle != null && extras_bundle.containsKey("sid")) {
			String sid = extras_bundle.getString("sid");
			CommonUtil.showCommonProgressDialog(this, handler, "收取邮件", true);
			// The handler's threshold of 10 is the same value as the "10" passed here.
			ApiClient.getMailListRequest(handler, MAIL_LIST_REQUEST_TYPE, sid,
					"10", getString(R.string.UNIDESK_ACTION_GET_MAIL_LIST));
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle extras_bundle = new Bundle();
		extras_bundle.putSerializable("mailContent", mailList.get(position));
		jumpToPage(MailBodyActivity.class, extras_bundle, false);
	}
	
	class MyHandler extends CommonHandler {
		@Override
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MAIL_LIST_REQUEST_TYPE: {
					Mails result = (Mails) msg.obj;
					if (result != null && result.mail != null && result.mail.data != null) {
						// Results are appended, not replaced, so each delivered reply adds to what
						// is already listed.
						mailList.addAll(result.mail.data);
						adapter.notifyDataSetChanged();
						String mailStr;
						SpannableString spanStr;
						// Above 10 mails the text names a fixed 10, otherwise the real total. For
						// example, 7 mails give "共7封邮件", the span runs from index 1 (after "共") to
						// index 2 (at "封"), and only "7" turns orange.
						if(mailList.size() > 10){
							mailStr = MessageFormat.format(tips, 10);
							spanStr = new SpannableString(mailStr);  
							// For "最近10封邮件", "近" is at index 1, so the span starts at 2 and ends
							// at "封" at index 4, colouring only "10".
							spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7f00")), 
									mailStr.indexOf("近") + 1, mailStr.indexOf("封"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}else{
							mailStr = MessageFormat.format(totalTips, mailList.size());
							spanStr = new SpannableString(mailStr);  
							spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7f00")),
									mailStr.indexOf("共") + 1, mailStr.indexOf("封"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						mailTips.setText(spanStr);
					}
					break;
				}
			}
		}
	}
}

/*
 * Lets the user pick one of two fixed systems from a dialog, type an account and password for
 * each, and save the filled-in ones. currentAcct is the system whose values the text fields show.
 * Switching first copies the fields back into it, so each SysAcctInfo in elements keeps its own
 * typed values. saveAcctConfig does the same copy, writes each element with a non-empty account
 * name through DBManager, sets SAVE_CONFIG_RESULT_CODE and finishes.
 */
package com.valvalio.ec.unitdesk.ui2.activity.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;
import com.valvalio.ec.unitdesk.ui2.activity.BaseActivity2;
import com.valvalio.ec.unitdesk.ui2.adapter.SysAcctAdapter2;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.DensityUtil;
import com.valvalio.ec.unitdesk.utils.StringUtils;

import java.util.ArrayList;

/**
 * 选择系统，配置帐户信息
 */
public class AcctConfigCreateActivity2 extends BaseActivity2 {

	public static final int QUERY_CALENDAR_REQUEST = 10001;
	/**
	 * Set only by saveAcctConfig; the back paths here finish without calling setResult.
	 */
	public static final int SAVE_CONFIG_RESULT_CODE = 1001;
	TextView sysNameText;
	TextView sysAcctText;
	TextView sysPwdText;
	
	/**
	 * Both entries start unchosen, and each takes staffId from the application when the activity
	 * instance is created.
	 */
	ArrayList<SysAcctInfo> elements = new ArrayList<SysAcctInfo>(){{
		add(new SysAcctInfo("微代理",1002,false,R.drawable.ico_weagent, CommonApplication.getInstance().staffId));
		add(new SysAcctInfo("手机开店",1003,false,R.drawable.ico_ms ,CommonApplication.getInstance().staffId));
	}};
	
	SysAcctInfo currentAcct;
	
	public void back(View view) {
		onBackPressed();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void initView() {
		setContentView(R.layout.config_acct_create);
		sysNameText = (TextView) findViewById(R.id.sys_name);
		sysAcctText = (TextView) findViewById(R.id.sys_acct);
		sysPwdText = (TextView) findViewById(R.id.sys_pwd);
	}

	@Override
	public void initData() {
		
	}
	
	//选择系统
	public void chooseSysAcct(View view) {
		
		// Once a system is chosen, account and password must both be filled before another can be
		// picked; on the first open currentAcct is null, so there is no check.
		if(currentAcct != null) {
			
			if(StringUtils.isEmpty(sysAcctText.getText().toString())) {
				CommonUtil.showMessage(ctx, "请输入账号");
				return;
			} else if(StringUtils.isEmpty(sysPwdText.getText().toString())) {
				CommonUtil.showMessage(ctx, "请输入密码");
				return;
			}	
		}
		// Builds a new dialog only if none is showing, so repeated taps do not stack dialogs.
		if(dialog == null || !dialog.isShowing()) {
			View v = getLayoutInflater().inflate(R.layout.system_acct_choose, null);
			ListView listView = (ListView) v.findViewById(R.id.sys_acct_list);
			final SysAcctAdapter2 adapter = new SysAcctAdapter2(ctx, elements);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currView,
						int position, long id) {
					
					SysAcctInfo info = elements.get(position);
					
					View imgView = currView.findViewById(R.id.sys_choose_img);
					
					// Tapping the chosen row again unchecks it, but it still becomes currentAcct
					// and its values are loaded.
					if(!info.isChoose) {
						imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.choose));
					} else {
						imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.unchoose));
					}
					
					info.isChoose = !info.isChoose;
					// Clears every other row, so at most one element has isChoose true.
					for(int i=0;i<elements.size();i++) {
						if(i != position)
							elements.get(i).isChoose = false;
					}
					adapter.notifyDataSetChanged();

					// Copies the typed values into the previous system before the fields show
					// the tapped system's own values. Without this, the input would be lost on
					// switching.
					if(currentAcct != null) {
						currentAcct.acctName = sysAcctText.getText().toString();
						currentAcct.acctPwd = sysPwdText.getText().toString();
					}
					sysNameText.setText(info.sysName);
					sysAcctText.setText(info.acctName);
					sysPwdText.setText(info.acctPwd);
					currentAcct = info;
					CommonUtil.closeDialog();
				}
			});
			// The dialog size is 250 by 150 dp, converted to pixels for this screen.
			dialog = CommonUtil.showDialog(this, v, DensityUtil.dip2px(ctx, 250.0F), DensityUtil.dip2px(ctx, 150.0F));
			dialog.setCanceledOnTouchOutside(true);
		}
	}
	
	public void saveAcctConfig(View view) {
		
		// Saves the fields into the shown system first; otherwise the last edits would not reach
		// elements.
		if(currentAcct != null) {
			currentAcct.acctName = sysAcctText.getText().toString();
			currentAcct.acctPwd = sysPwdText.getText().toString();
		}
		
		for(SysAcctInfo info : elements) {
			// A system never given an account name is skipped, even if it was chosen.
			if(!StringUtils.isEmpty(info.acctName))
				DBManager.getInstance().saveSysAcctConfig(info);
		}
		setResult(SAVE_CONFIG_RESULT_CODE);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
}

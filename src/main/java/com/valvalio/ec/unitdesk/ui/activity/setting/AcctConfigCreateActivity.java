/*
 * Lets the user enter an account name and password for each of two fixed systems kept in elements.
 * A dialog lists the systems; picking one stores the typed fields into the previously current
 * entry and loads the picked entry's values into the fields. Saving copies the fields into the
 * current entry, writes each entry with a non-empty account name through DBManager, returns
 * SAVE_CONFIG_RESULT_CODE to the caller and finishes. Until saving, the typed values live only in
 * the elements list.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.models.desktop.SysAcctInfo;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.ui.adapter.SysAcctAdapter;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.DensityUtil;
import com.valvalio.ec.unitdesk.utils.StringUtils;

import java.util.ArrayList;

public class AcctConfigCreateActivity extends BaseActivity{
	TextView sysNameText;
	TextView sysAcctText;
	TextView sysPwdText;
	SysAcctInfo currentAcct;
	public static final int QUERY_CALENDAR_REQUEST = 10001;
	/**
	 * Result code set by saveAcctConfig before finishing, for the caller to check.
	 */
	public static final int SAVE_CONFIG_RESULT_CODE = 1001;
	/**
	 * Two entries, codes 1002 and 1003, both unchosen and tied to the app's current staffId when
	 * the screen is created.
	 */
	ArrayList<SysAcctInfo> elements = new ArrayList<SysAcctInfo>(){
		{
			add(new SysAcctInfo("微代理", 1002, false, R.drawable.ico_weagent, CommonApplication.getInstance().staffId));
			add(new SysAcctInfo("手机开店", 1003, false, R.drawable.ico_ms, CommonApplication.getInstance().staffId));
		}
	};

	/**
	 * 返回功能
	 * @param view
	 */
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
	
	/**
     * 选择系统账号
     * @param view
     */
	public void chooseSysAcct(View view){
		// Once an account is current, both fields must be filled before switching; before the
		// first pick the dialog opens without checks.
		if(currentAcct != null){
			if (StringUtils.isEmpty(sysAcctText.getText().toString())) {
    			CommonUtil.showMessage(ctx, "请输入账号");
    			return;
    		}
    		if (StringUtils.isEmpty(sysPwdText.getText().toString())) {
    			CommonUtil.showMessage(ctx, "请输入密码");
    			return;
    		}
		}
		// A dialog that is already showing blocks a second one.
		if (dialog == null || !dialog.isShowing()) {
			View v = getLayoutInflater().inflate(R.layout.system_acct_choose, null);
			ListView listView = (ListView) v.findViewById(R.id.sys_acct_list);
			// Each opening builds a new adapter over the same elements, so choose flags carry over
			// between openings.
			final SysAcctAdapter adapter = new SysAcctAdapter(ctx, elements);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View currView, int position,
						long id) {
					SysAcctInfo info = elements.get(position);
			    	View imgView = currView.findViewById(R.id.sys_choose_img);
			    	// Tapping the chosen row again unchooses it, yet it is still loaded as the
			    	// current account below.
			    	if(!info.isChoose){
			    		imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.choose));
			    	}else{
			    		imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.unchoose));
			    	}
			    	info.isChoose = !info.isChoose;
			    	// Clearing every other row keeps at most one entry chosen; with A chosen,
			    	// tapping B leaves only B chosen.
			    	for(int i = 0; i < elements.size(); i++){
			    		if(i != position){
			    			elements.get(i).isChoose = false;
			    		}
			    	}
			    	adapter.notifyDataSetChanged();
			    	// The typed credentials are stored into the previous account before the fields
			    	// show the ones stored for the new one.
			    	if(currentAcct != null){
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
			// 250 by 150 dp converted to pixels for the dialog size.
			dialog = CommonUtil.showDialog(this, v, DensityUtil.dip2px(ctx, 250), DensityUtil.dip2px(ctx, 150));
			dialog.setCanceledOnTouchOutside(true);
		}
	}
	
	/**
	 * 保存系统账号
	 */
	public void saveAcctConfig(View view){
		// Picks up edits typed into the fields since the last switch, which the list does not yet
		// hold.
		if(currentAcct != null){
    		currentAcct.acctName = sysAcctText.getText().toString();
    		currentAcct.acctPwd = sysPwdText.getText().toString();
    	}
		for(SysAcctInfo info : elements){
			// Entries with an empty account name are skipped even if a password was typed; with
			// only the first system filled, one entry is saved.
			if(!StringUtils.isEmpty(info.acctName)){
				DBManager.getInstance().saveSysAcctConfig(info);
			}
		}
		// The result is set before finish so the caller receives it.
		setResult(SAVE_CONFIG_RESULT_CODE);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}

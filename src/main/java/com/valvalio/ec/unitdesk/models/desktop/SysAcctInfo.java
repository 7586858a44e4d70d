package com.valvalio.ec.unitdesk.models.desktop;

/**
 * An account of another system that the staff has bound (1002 WeAgent, 1003 手机开店, 1004 OA
 * mail, whose sid the mail tile sends).
 */
public class SysAcctInfo {
	public String sysName;
	public int sysId;
	public boolean isChoose;
	public int iconResId;
	public String staffId;
	public String acctName;
	public String acctPwd;
	public String sid;
	public String sysUri;

	public SysAcctInfo() {
	}

	public SysAcctInfo(String sysName, int sysId, boolean isChoose, int iconResId, String staffId) {
		this.sysName = sysName;
		this.sysId = sysId;
		this.isChoose = isChoose;
		this.iconResId = iconResId;
		this.staffId = staffId;
	}
}

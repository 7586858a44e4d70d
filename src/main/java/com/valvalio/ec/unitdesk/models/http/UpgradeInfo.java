/*
 * Upgrade description: version, version code, download URL, text, package and flags, all strings.
 */
package com.valvalio.ec.unitdesk.models.http;

public class UpgradeInfo {
	public String softVersion;
	public String softVersoinCode;
	public String upgradeUrl;
	public String contentDesc;
	public String packageName;
	public String forceUpdate;//   1 强制更新 2 不强制
	public String deviceCode;//  1 Android 2 IOS
}

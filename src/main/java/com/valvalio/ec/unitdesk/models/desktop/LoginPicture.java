/*
 * Carries the same seven string fields as UpgradeInfo: version, upgrade URL, description, package
 * and flags.
 */
package com.valvalio.ec.unitdesk.models.desktop;

public class LoginPicture {
	public String softVersion;
	public String softVersoinCode;
	public String upgradeUrl;
	public String contentDesc;
	public String packageName;
	public String forceUpdate;//   1 强制更新 2 不强制
	public String deviceCode;//  1 Android 2 IOS

}

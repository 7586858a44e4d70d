package com.valvalio.ec.unitdesk.client;

import java.io.Serializable;

/**
 * The app, device and user that the message channel registers with the server.
 */
public class LogDto implements Serializable {
	private static final long serialVersionUID = 1L;
	public String appKey;
	public String appName;
	public String platformCode;
	public String platformName;
	public String platformVersion;
	public String versionNum;
	public String versionBuildNum;
	public String versionPagename;
	public String deviceId;
	public String deviceType;
	public String deviceBrand;
	public String userId;
	public String areaCode;
}

/*
 * Serializable function template: numeric id plus string fields for name, colour, URLs, parameter
 * format, client URI, size and binding service code.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.io.Serializable;

public class FuncTmp implements Serializable {
	public int funcId;
	public String funcName;
	public String bgColor;
	public String defShowUrl;
	public String clickUrl;
	public String paramFormat;
	public String clientUri;
	public String showSize;
	public String bindAccountServiceCode;
	public String appDownloadAddressAndroid;

}

package com.valvalio.ec.unitdesk.models.http;

import java.io.Serializable;
import java.util.List;

/**
 * A template a tile is made from (TemplateType.deskTopFuncTmpList, SearchTemplatesResult).
 * funcCode "1" marks a new template, isRepeat "1" one that may be added more than once.
 */
public class DeskTopFuncTmp implements Serializable {
	private static final long serialVersionUID = 1L;
	public int funcId;
	public String funcName;
	public String funcDesc;
	public String funcCode;
	public String bgColor;
	public String defShowUrl;
	public String clickUrl;
	public String paramFormat;
	public String clientUri;
	public String showSize;
	public String bindAccountServiceCode;
	public String appDownloadAddressAndroid;
	public String isRepeat;
	public List<ReInstType> reInstType;
}

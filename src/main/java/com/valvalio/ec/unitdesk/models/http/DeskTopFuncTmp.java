package com.valvalio.ec.unitdesk.models.http;

import java.util.List;

/**
 * A template a tile is made from (TemplateType.deskTopFuncTmpList, SearchTemplatesResult): a FuncTmp
 * with its description and inst types. funcCode "1" marks a new template, isRepeat "1" one that may
 * be added more than once.
 */
public class DeskTopFuncTmp extends FuncTmp {
	private static final long serialVersionUID = 1L;
	public String funcDesc;
	public String funcCode;
	public String isRepeat;
	public List<ReInstType> reInstType;
}

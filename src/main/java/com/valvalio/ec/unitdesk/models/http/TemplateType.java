/*
 * Serializable template type holding its DeskTopFuncTmp list and funcIdsForNew.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TemplateType implements Serializable {
	public int tempTypeId;
	public String tempTypeName;
	public String tempTypeDesc;
	public String newFuncTempNum;
	public List<DeskTopFuncTmp> deskTopFuncTmpList;
	public List<Integer> funcIdsForNew;
	{
		funcIdsForNew = new ArrayList<Integer>();
	}
}

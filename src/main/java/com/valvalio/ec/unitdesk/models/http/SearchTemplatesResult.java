/*
 * Template search response: the sucess flag and a DeskTopFuncTmp list.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.util.List;

public class SearchTemplatesResult {

	public boolean sucess;
	public List<DeskTopFuncTmp> resultObj;
}

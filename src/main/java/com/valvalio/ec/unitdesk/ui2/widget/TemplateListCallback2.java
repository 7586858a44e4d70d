/*
 * Declares callbacks taking a template type, a search string, a found-template list with a boolean
 * flag, and a no-argument exit.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import com.valvalio.ec.unitdesk.models.http.DeskTopFuncTmp;
import com.valvalio.ec.unitdesk.models.http.TemplateType;

import java.util.List;

public interface TemplateListCallback2 {

	void onTemplateItemSelected(TemplateType templateType);

	void searchTemplate(String searchText);

	void onSearchTemplateSuccess(List<DeskTopFuncTmp> searchList,
			boolean isSingle);

	void exitTemplate();

}

package com.valvalio.ec.unitdesk.ui2.widget;

import com.valvalio.ec.unitdesk.ui.widget.ExpansGroupLayoutCallback;

/**
 * The style-2 name of ExpansGroupLayoutCallback: leave the expanded group and drag a member out.
 */
public interface ExpansGroupLayoutCallback2 extends ExpansGroupLayoutCallback {
}

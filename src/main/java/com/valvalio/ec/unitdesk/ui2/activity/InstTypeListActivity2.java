package com.valvalio.ec.unitdesk.ui2.activity;

import com.valvalio.ec.unitdesk.ui.activity.InstTypeListActivity;

/**
 * The style-2 desktop's choice of an inst type for a new tile: the same screen as style 1's.
 */
public class InstTypeListActivity2 extends InstTypeListActivity {
}

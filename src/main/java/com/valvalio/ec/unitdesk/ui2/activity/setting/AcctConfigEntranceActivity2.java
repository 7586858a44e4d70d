package com.valvalio.ec.unitdesk.ui2.activity.setting;

import com.valvalio.ec.unitdesk.ui.activity.setting.AcctConfigEntranceActivity;

/**
 * 账户绑定 of the style-2 settings: AcctConfigEntranceActivity, adding accounts through
 * AcctConfigCreateActivity2.
 */
public class AcctConfigEntranceActivity2 extends AcctConfigEntranceActivity {

    @Override
    protected Class<?> createActivityClass() {
        return AcctConfigCreateActivity2.class;
    }
}

package com.valvalio.ec.unitdesk.ui2.activity.setting;

import com.valvalio.ec.unitdesk.ui.activity.setting.FeedBackActivity;

/**
 * 意见反馈 of the style-2 settings: the same screen as FeedBackActivity.
 */
public class FeedBackActivity2 extends FeedBackActivity {
}

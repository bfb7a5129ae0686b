package cn.prilafen.news.wangfei.activity.setting;

import cn.prilafen.news.wangfei.activity.user.AddInvitationActivity;

/**
 * "添加拜师邀请码" from the apprentice screen: the same form as AddInvitationActivity.
 */
public class InvitationCodeActivity extends AddInvitationActivity {
}

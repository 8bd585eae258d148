package net.fentalio.vsfa.v109v.jmlb.v1;

import net.fentalio.vsfa.v109v.jmlb.JMLCoinActivity;

/**
 * 积分币(v1)首页, 菜单 JMLB01: 余额、昨日收益、账单分页, 兑换、管理和月报入口(JMLCoinActivity)。
 */
public class JMLCoinHomeActivity extends JMLCoinActivity {
}

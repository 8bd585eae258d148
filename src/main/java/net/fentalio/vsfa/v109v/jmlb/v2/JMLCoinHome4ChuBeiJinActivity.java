package net.fentalio.vsfa.v109v.jmlb.v2;

import net.fentalio.vsfa.R;

/**
 * 储备金首页(积分类型 05), 菜单 JMLCHUBEIJIN: 与积分币首页相同, 按储备金类型查询。
 */
public class JMLCoinHome4ChuBeiJinActivity extends JMLCoinV2HomeActivity {

    @Override
    protected String getCoinType() {
        return "05";
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.jmlcoin_chubeijin_main_title);
    }
}

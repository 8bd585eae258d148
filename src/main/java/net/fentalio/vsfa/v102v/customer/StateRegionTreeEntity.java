package net.fentalio.vsfa.v102v.customer;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV1;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV2;

/**
 * 行政区域树的节点（与 StateRegionTreeEntityV1 相同），另可按ID取区域的完整名称
 */
public class StateRegionTreeEntity extends StateRegionTreeEntityV1 {

    public static class Dao {
        /**
         * 区域从省到该级的完整名称，没有时为空串
         */
        public static String getStateRegionName(String stateRegionID) {
            return TextUtils.valueOfNoNull(StateRegionTreeEntityV2.getFullTreeNodePathDisplayString(stateRegionID));
        }
    }
}

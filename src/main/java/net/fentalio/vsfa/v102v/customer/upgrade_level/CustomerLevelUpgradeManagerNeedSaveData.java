package net.fentalio.vsfa.v102v.customer.upgrade_level;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.vsfa.v001v.common.INeedSaveData;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;

/**
 * 客户等级升级环节暂存的数据：选中的目标等级、升级条件和举证照片
 */
public class CustomerLevelUpgradeManagerNeedSaveData implements INeedSaveData {
    public String mSelectedCustomerLevelKey;
    public String mSelectedButtonKey;
    public String mSelectedButtonValue;
    public List<PhotoPanelEntity> mTakedPhotoList = new ArrayList<>();
}

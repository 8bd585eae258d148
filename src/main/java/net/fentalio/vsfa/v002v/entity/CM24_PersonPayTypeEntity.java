package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 * 人员收款方式 (CM24_PersonPayType): the person's receipt QR code per settlement account (C208Key).
 * URLType 1 = an image (URLText is its path under the image folder), 2 = a web page (URLText is its URL).
 */
public class CM24_PersonPayTypeEntity extends BaseEntity {
    public static final String TABLE_NAME = "CM24_PersonPayType";

    public void setTID(String value) {
        setValue("TID", value);
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getPersonID() {
        return getValueNoNull("PersonID");
    }

    public void setPersonID(String value) {
        setValue("PersonID", value);
    }

    public String getC208Key() {
        return getValueNoNull("C208Key");
    }

    public void setC208Key(String value) {
        setValue("C208Key", value);
    }

    public int getURLType() {
        return Utils.obj2int(getValue("URLType"), 0);
    }

    public void setURLType(String value) {
        setValue("URLType", value);
    }

    public String getURLText() {
        return getValueNoNull("URLText");
    }

    public void setURLText(String value) {
        setValue("URLText", value);
    }

    public static class DAO extends BaseEntityDao<CM24_PersonPayTypeEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The logged-in person's entry for the settlement account, or null. */
        public CM24_PersonPayTypeEntity getItemByC208Key(String c208Key) {
            List<CM24_PersonPayTypeEntity> list = getListByArgs(R.string.sql_get_person_pay_type_by_c208key,
                    TextUtils.valueOfNoNull(VSfaConfig.getLastLoginEntity().getPersonID()), TextUtils.valueOfNoNull(c208Key));
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        /** The logged-in person's entries by settlement account. */
        public Map<String, CM24_PersonPayTypeEntity> getC208KeyAndImageTypeEntityMap() {
            return getMapByArgs("C208Key", R.string.sql_get_person_pay_types,
                    TextUtils.valueOfNoNull(VSfaConfig.getLastLoginEntity().getPersonID()));
        }

        public String save(CM24_PersonPayTypeEntity entity) {
            return super.save(TABLE_NAME, entity);
        }
    }
}

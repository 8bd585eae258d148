package net.fentalio.vsfa.v002v.entity;

import net.fentalio.framework.db.BaseEntity;

/**
 * 人员: a person (account) that can be picked, e.g. as deliverer.
 */
public class PersonEntity extends BaseEntity {
    public String getAccountID() {
        return getValueNoNull("AccountID");
    }

    public void setAccountID(String value) {
        setValue("AccountID", value);
    }

    public String getPersonID() {
        return getValueNoNull("PersonID");
    }

    public void setPersonID(String value) {
        setValue("PersonID", value);
    }

    public String getPersonName() {
        return getValueNoNull("PersonName");
    }

    public void setPersonName(String value) {
        setValue("PersonName", value);
    }


}

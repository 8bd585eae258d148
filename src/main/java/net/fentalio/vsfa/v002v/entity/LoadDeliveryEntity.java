package net.fentalio.vsfa.v002v.entity;

import net.fentalio.framework.db.BaseEntity;

/**
 * 送货人: a delivery person offered when loading (the keys of the server's DeliveryPersons rows).
 */
public class LoadDeliveryEntity extends BaseEntity {
    /** The person's account id. */
    public String getAccountD() {
        return getValueNoNull("AccountID");
    }

    public String getPersonID() {
        return getValueNoNull("PersonID");
    }

    public String getPersonName() {
        return getValueNoNull("PersonName");
    }
}

/*
 * Maps rows of the customer custom tag table (customer ID, tag key, delete flag, TID) and provides
 * a DAO over them. getKeyValueEntityList reads a customer's active tags with their localized
 * labels from the key lookup table. saveSelectedListAndUpload compares a new selection with the
 * stored rows, revives or creates selected tags, soft-deletes the rest, saves the changed rows and
 * queues them for upload by the sync service.
 */
package net.fentalio.vsfa.v031v.worktemplate.type05;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncService;

public class TS99_CustomerCustomTagEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS99_CustomerCustomTag";

    public String getCustomerID() {
        return getValueNoNull("CustomerID");
    }

    public void setCustomerID(String customerID) {
        setValue("CustomerID", customerID);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        setValue("IsDelete", isDelete);
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String TID) {
        setValue("TID", TID);
    }

    public String getTagKey() {
        return getValueNoNull("TagKey");
    }

    public void setTagKey(String TagKey) {
        setValue("TagKey", TagKey);
    }

    /**
     * New rows start as not deleted.
     */
    public TS99_CustomerCustomTagEntity() {
        super();
        setIsDelete("0");
    }

    public static class DAO extends BaseEntityDao<TS99_CustomerCustomTagEntity> {
        public DAO() {
            super(VSfaApplication.getInstance());
        }

        /**
         * Returns TagKey and its label for the customer's non-deleted tags whose key is an
         * enabled, visible "C259" entry in the current language; ?1 is the language code and ?2
         * the customer ID.
         */
        public static List<KeyValueEntity> getKeyValueEntityList(String customerId) {
            return DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(
                    "SELECT\n" +
                            "\tT.TagKey,\n" +
                            "\tLK.Value \n" +
                            "FROM\n" +
                            "\tTS99_CustomerCustomTag AS T\n" +
                            "\tINNER JOIN SCM04_LesseeKey AS LK ON LK.IsDelete = 0 \n" +
                            "\tAND LK.IsEnabled = 1 \n" +
                            "\tAND (LK.ShowType IS NULL OR LK.ShowType = 1) \n" +
                            "\tAND LK.CodeCategory = 'C259' \n" +
                            "\tAND LK.LanguageKey = ?1 \n" +
                            "\tAND LK.[KEY]= T.TagKey \n" +
                            "\tAND T.IsDelete = 0 \n" +
                            "\tAND T.CustomerID = ?2", new String[]{VSfaConfig.getLanguageCode(), customerId}));
        }

        public void saveList(List<TS99_CustomerCustomTagEntity> list) throws Exception {
            save(TABLE_NAME, list);
        }

        public void saveSelectedListAndUpload(String customerId, List<KeyValueEntity> keyValueEntities) throws Exception {
            // Loads all of the customer's rows, deleted ones included, but only for keys still
            // enabled and visible in the lookup table for the current language.
            List<TS99_CustomerCustomTagEntity> oldLocalList = getListByArgs(
                    "SELECT T.*\n" +
                            "FROM TS99_CustomerCustomTag AS T\n" +
                            "         INNER JOIN SCM04_LesseeKey AS LK\n" +
                            "                    ON LK.IsDelete = 0\n" +
                            "                        AND LK.IsEnabled = 1\n" +
                            "                        AND (LK.ShowType IS NULL OR LK.ShowType = 1)\n" +
                            "                        AND LK.CodeCategory = 'C259'\n" +
                            "                        AND LK.LanguageKey = ?1\n" +
                            "                        AND LK.[KEY] = T.TagKey\n" +
                            "WHERE CustomerID = ?2\n", new String[]{VSfaConfig.getLanguageCode(), customerId});
            List<TS99_CustomerCustomTagEntity> newUploadList = new ArrayList<>();
            List<TS99_CustomerCustomTagEntity> deletedUploadList = new ArrayList<>();
            Map<String, TS99_CustomerCustomTagEntity> map = new HashMap<>();
            // Every stored row starts as a deletion candidate, indexed by TagKey; with duplicate
            // keys only the last row can be revived.
            for (TS99_CustomerCustomTagEntity entity : oldLocalList) {
                map.put(entity.getTagKey(), entity);
                deletedUploadList.add(entity);
            }
            if (keyValueEntities != null) {
                for (KeyValueEntity keyValueEntity : keyValueEntities) {
                    TS99_CustomerCustomTagEntity entity = map.get(keyValueEntity.getKey());
                    // A selected key with a stored row keeps that row, clears its delete flag and
                    // re-uploads it even if it was already active.
                    if (entity != null) {
                        deletedUploadList.remove(entity);
                        entity.setIsDelete("0");
                        newUploadList.add(entity);
                        continue;
                    }
                    // A selected key with no stored row gets a new row with a random UUID as TID.
                    entity = new TS99_CustomerCustomTagEntity();
                    entity.setTID(RandomUtils.getRrandomUUID());
                    entity.setIsDelete("0");
                    entity.setCustomerID(customerId);
                    entity.setTagKey(keyValueEntity.getKey());
                    newUploadList.add(entity);
                }
            }
            for (TS99_CustomerCustomTagEntity entity : deletedUploadList) {
                // Rows already deleted are skipped so they are not uploaded again. Example: stored
                // a, b active and c deleted, selection [a, d] uploads a(0), d(0), b(1), and c is
                // untouched.
                if ("1".equals(entity.getIsDelete())) continue;
                entity.setIsDelete("1");
                newUploadList.add(entity);
            }
            // With no changes nothing is saved and no sync starts.
            if (newUploadList.isEmpty()) return;
            saveList(newUploadList);
            // The same serial links the queued upload batch, keyed by TID, to the sync service run
            // that sends it.
            String serial = RandomUtils.getRrandomUUID();
            SyncTaskManager.createUploadData(serial, TABLE_NAME, "TID", newUploadList);
            SyncService.startUploadDataService(mContext, "CustomerTag", serial);
        }
    }
}

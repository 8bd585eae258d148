/*
 * Maps the local table of face samples and tells whether a usable one exists. Both queries join a
 * sample to an account row on PersonID and to a person row whose TID equals that account's
 * PersonID, keeping only rows whose IsDelete is 0 in all three tables. isHadFaceInfo counts such
 * rows, and getCurrentAccountFaceInfo loads one of them as an entity. save writes an entity to the
 * same table.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.Utils;

public class TS146_PersonFaceSampleEntity extends BaseEntity {
    /**
     * Table name used by save; the query strings name the table literally.
     */
    public static final String TABLE_NAME = "TS146_PersonFaceSample";

    public String getAddDateTime() {
        return getValueNoNull("AddDateTime");
    }

    public void setAddDateTime(String value) {
        setValue("AddDateTime", value);
    }

    public String getFaceSampleURL() {
        return getValueNoNull("FaceSampleURL");
    }

    public void setFaceSampleURL(String value) {
        setValue("FaceSampleURL", value);
    }

    public String getIsDelete() {
        return getValueNoNull("IsDelete");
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

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public static class DAO extends BaseEntityDao<TS146_PersonFaceSampleEntity> {

        public DAO(Context context) {
            super(context);
        }

        /**
         * 是否有人脸样例
         *
         * @return 是否有自己的人脸识别样例
         */
        public static boolean isHadFaceInfo() {
            // No condition beyond the joins ties the result to one account. Any undeleted account
            // row whose person exists and is undeleted makes its undeleted samples count, so the
            // answer depends on whichever accounts are stored locally.
            final String sql = "select count(0)\n" +
                    "from TS146_PersonFaceSample F\n" +
                    "         INNER JOIN MS01_Account A\n" +
                    "                    ON A.IsDelete = 0\n" +
                    "                        AND A.PersonID = F.PersonID\n" +
                    "         INNER JOIN MS02_Person P\n" +
                    "                    ON P.IsDelete = 0\n" +
                    "                        AND P.TID = A.PersonID\n" +
                    "where F.IsDelete = 0;";

            String count = DBHelper.getString(sql);
            // The count comes back as text and is converted here, e.g. "2" gives 2 and true, while
            // "0" gives false.
            return Utils.obj2int(count) > 0;
        }

        /**
         * 获取自己的人脸信息
         *
         * @return 自己的人脸信息。TS146_PersonFaceSampleEntity。如果没有，会为空。
         */
        public TS146_PersonFaceSampleEntity getCurrentAccountFaceInfo() {
            // Same joins and filters as isHadFaceInfo. Without ORDER BY, limit 1 returns an
            // unspecified row when several match. Only the columns of the sample table are
            // selected, so same-named columns of the joined tables are not returned.
            final String sql = "select F.*\n" +
                    "from TS146_PersonFaceSample F\n" +
                    "         INNER JOIN MS01_Account A\n" +
                    "                    ON A.IsDelete = 0\n" +
                    "                        AND A.PersonID = F.PersonID\n" +
                    "         INNER JOIN MS02_Person P\n" +
                    "                    ON P.IsDelete = 0\n" +
                    "                        AND P.TID = A.PersonID\n" +
                    "where F.IsDelete = 0\n" +
                    "limit 1";

            return getItemByArgs(sql);
        }

        /**
         * Writes through BaseEntityDao.save with this table's name, so callers need not pass it.
         */
        public void save(TS146_PersonFaceSampleEntity entity) {
            super.save(TABLE_NAME, entity);
        }
    }
}

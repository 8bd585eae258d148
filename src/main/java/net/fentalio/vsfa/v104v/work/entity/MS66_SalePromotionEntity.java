/*
 * Reads sale promotions and four related detail kinds (TypeA, TypeB, WayA, WayB); each is a
 * read-only entity with its own DAO. Every DAO starts from getPromotionListSqlString, which fills
 * a resource template with an organisation ID and the current DB-format time. The promotion DAO
 * runs that SQL directly. Each detail DAO instead passes it as the only argument to its own
 * resource query, so all five lists share the same organisation and date scope.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class MS66_SalePromotionEntity extends BaseEntity {
    public String getTID() {
        return getValue("TID");
    }

    public static class DAO extends BaseEntityDao<MS66_SalePromotionEntity> {

        public DAO(Context context) {
            super(context);
        }

        public List<MS66_SalePromotionEntity> getEntityList(String orgID) {
            // The built SQL runs with an empty argument array, because its values were already
            // filled in by getPromotionListSqlString.
            return super.getList(getPromotionListSqlString(orgID), new Object[]{});
        }
    }

    /**
     * One detail kind of a promotion: a product and a count, linked to the promotion by
     * SalePromotionID.
     */
    public static class TypeA extends BaseEntity {

        public String getTID() {
            return getValue("TID");
        }

        public String getSalePromotionID() {
            return getValue("SalePromotionID");
        }

        public String getProductID() {
            return getValue("ProductID");
        }

        public String getProductCount() {
            return getValue("ProductCount");
        }

        public static class DAO extends BaseEntityDao<TypeA> {

            public DAO(Context context) {
                super(context);
            }

            public List<TypeA> getEntityList(String orgID) {
                // Hands the whole promotion-list SQL to the TypeA resource query as its sole
                // argument; the TypeB, WayA and WayB DAOs follow the same pattern with their own
                // resources.
                return super.getList(R.string.sql_promotion_getTypeA, new Object[]{getPromotionListSqlString(orgID)});
            }
        }
    }

    /**
     * Detail kind linked to a promotion by SalePromotionID and carrying a Bill value.
     */
    public static class TypeB extends BaseEntity {

        public String getTID() {
            return getValue("TID");
        }

        public String getSalePromotionID() {
            return getValue("SalePromotionID");
        }

        public String getBill() {
            return getValue("Bill");
        }

        public static class DAO extends BaseEntityDao<TypeB> {

            public DAO(Context context) {
                super(context);
            }

            public List<TypeB> getEntityList(String orgID) {
                return super.getList(R.string.sql_promotion_getTypeB, new Object[]{getPromotionListSqlString(orgID)});
            }
        }
    }

    /**
     * Detail kind linked to a promotion that carries product, Wage and count columns, plus the
     * product name and unit.
     */
    public static class WayA extends BaseEntity {

        public String getTID() {
            return getValue("TID");
        }

        public String getSalePromotionID() {
            return getValue("SalePromotionID");
        }

        public String getProductID() {
            return getValue("ProductID");
        }

        public String getWage() {
            return getValue("Wage");
        }

        public String getProductCount() {
            return getValue("ProductCount");
        }

        public static class DAO extends BaseEntityDao<WayA> {

            public DAO(Context context) {
                super(context);
            }

            public List<WayA> getEntityList(String orgID) {
                return super.getList(R.string.sql_promotion_getWayA, new Object[]{getPromotionListSqlString(orgID)});
            }
        }

        public String getProductName(){
            return getValue("ProductName");
        }
        /**
         * Always returns an empty string; no Spec column is read.
         */
        public String getSpec() {
            return "";
        }

        public String getProductUnit() {
            return getValueNoNull("ProductUnit");
        }
    }

    /**
     * Detail kind linked to a promotion by SalePromotionID and carrying a Discount value.
     */
    public static class WayB extends BaseEntity {

        public String getTID() {
            return getValue("TID");
        }

        public String getSalePromotionID() {
            return getValue("SalePromotionID");
        }

        public String getDiscount() {
            return getValue("Discount");
        }

        public static class DAO extends BaseEntityDao<WayB> {

            public DAO(Context context) {
                super(context);
            }

            public List<WayB> getEntityList(String orgID) {
                return super.getList(R.string.sql_promotion_getWayB, new Object[]{getPromotionListSqlString(orgID)});
            }
        }
    }

    /**
     * When orgID is empty, as TextUtils.isEmpty decides, it is replaced by the organisation of the
     * last logged-in user.
     */
    public static final String getPromotionListSqlString(String orgID){
        if(TextUtils.isEmpty(orgID)){
            orgID = VSfaConfig.getLastLoginEntity().getOrgID();
        }
        // The resource template receives orgID as its first argument and the current DB-format
        // time as its second.
        return TextUtils.getString(R.string.sql_promotion_getList, orgID, VSfaInnerClock.getCurrentDateTime4DB());
    }
}

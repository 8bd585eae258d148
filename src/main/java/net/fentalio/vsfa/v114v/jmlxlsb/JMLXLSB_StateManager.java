/*
 * Keeps the draft state of the sale-return add/edit screen in a BaseState store named
 * "JMLXLSB_AddOrEditActivity". The store holds the record ID being edited, selected product IDs,
 * per-product count and price maps, the fee item list, the selected customer JSON and the org ID.
 * Lists and maps are saved as JSON through JsonUtils, and every setter commits at once. The static
 * helpers create a fresh instance on each call, reading the same store because every instance
 * passes the same name.
 */
package net.fentalio.vsfa.v114v.jmlxlsb;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v114v.jmlxlsb.add.JMLXLSB_OtherFeeItem;

public class JMLXLSB_StateManager extends BaseState {
    public JMLXLSB_StateManager() {
        super("JMLXLSB_AddOrEditActivity");
    }

    /**
     * Clears every key in the store, not just the product data.
     */
    public static void cleanCache() {
        JMLXLSB_StateManager manaager = new JMLXLSB_StateManager();
        manaager.clear();
    }

    /**
     * A non-blank LastEditId means an existing record is being edited, so that is not treated as a
     * new-draft cache. Otherwise the result is true only if at least one product ID is saved.
     */
    public static boolean isHadCache() {
        JMLXLSB_StateManager manager = new JMLXLSB_StateManager();
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(manager.getLastEditId())) {
            return false;
        }
        List<String> productIdSelectedList = manager.getProductIdSelectedList();
        return productIdSelectedList != null && productIdSelectedList.size() > 0;
    }

    public static boolean isHadSelectedCustomer() {
        // True when the stored customer JSON is non-blank; the getter's "" default makes an unset
        // value count as none.
        return !TextUtils.isEmptyOrOnlyWhiteSpace(new JMLXLSB_StateManager().getSelectedCustomerEntityJson());
    }

    public String getLastEditId() {
        return getString("LastEditId", "");
    }

    public void setLastEditId(String value) {
        putString("LastEditId", value).commit();
    }

    public Map<String, BigDecimal> getProductIdAndCountMap() {
        // Passes a null default when the key is absent. Key names here start with a dot and must
        // match the setter's exactly.
        return JsonUtils.fromJson(getString(".ProductIdAndCountMap", null), new TypeToken<HashMap<String, BigDecimal>>() {
        }.getType());
    }

    public void setProductIdAndCountMap(Map<String, BigDecimal> value) {
        // A null or empty map removes the key instead of writing JSON, so a later read finds no
        // stored value.
        if (value == null || value.size() == 0) {
            remove(".ProductIdAndCountMap").commit();
        } else {
            putString(".ProductIdAndCountMap", JsonUtils.toJson(value)).commit();
        }
    }

    public Map<String, BigDecimal> getProductIdAndPriceMap() {
        return JsonUtils.fromJson(getString(".ProductIdAndPriceMap", null), new TypeToken<HashMap<String, BigDecimal>>() {
        }.getType());
    }

    public void setProductIdAndPriceMap(Map<String, BigDecimal> value) {
        if (value == null || value.size() == 0) {
            remove(".ProductIdAndPriceMap").commit();
        } else {
            putString(".ProductIdAndPriceMap", JsonUtils.toJson(value)).commit();
        }
    }

    public List<String> getProductIdSelectedList() {
        // Reads the same ".ProductIdSelectedList" key that setProductIdList writes, despite the
        // different method name.
        return JsonUtils.fromJson(getString(".ProductIdSelectedList", null), new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public void setProductIdList(List<String> value) {
        if (value == null || value.size() == 0) {
            remove(".ProductIdSelectedList").commit();
        } else {
            putString(".ProductIdSelectedList", JsonUtils.toJson(value)).commit();
        }
    }

    public String getSelectedCustomerEntityJson() {
        return getString("SelectedCustomerEntityJson", "");
    }

    public void setSelectedCustomerEntityJson(String value) {
        putString("SelectedCustomerEntityJson", value).commit();
    }

    public List<JMLXLSB_OtherFeeItem> getSelectedFeeItemList() {
        // Deserialized as ArrayList<JMLXLSB_OtherFeeItem> through a TypeToken, so the stored JSON
        // must match that item type's fields.
        return JsonUtils.fromJson(getString(".SelectedFeeItemList", null), new TypeToken<ArrayList<JMLXLSB_OtherFeeItem>>() {
        }.getType());
    }

    public void setSelectedFeeItemList(List<JMLXLSB_OtherFeeItem> value) {
        if (value == null || value.size() == 0) {
            remove(".SelectedFeeItemList").commit();
        } else {
            putString(".SelectedFeeItemList", JsonUtils.toJson(value)).commit();
        }
    }

    public String getSelectedOrgId() {
        // Stored under the literal key "mSelectedOrgId", with "" when unset.
        return getString("mSelectedOrgId", "");
    }

    public void setSelectedOrgId(String mSelectedOrgId) {
        putString("mSelectedOrgId", mSelectedOrgId).commit();
    }
}

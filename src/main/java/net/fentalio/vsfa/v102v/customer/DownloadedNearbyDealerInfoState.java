/*
 * Keeps the last downloaded nearby-dealer list as one JSON string in the BaseState store named
 * DownloadedNearbyDealerInfoState, and parses it back into DownloadedNearbyDealerInfo items on
 * read.
 */
package net.fentalio.vsfa.v102v.customer;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;

public class DownloadedNearbyDealerInfoState extends BaseState {

    public DownloadedNearbyDealerInfoState() {
        super("DownloadedNearbyDealerInfoState");
    }

    private String getDownloadedJsonData(){
        return getString("DownloadedJsonData", "");
    }

    public void setDownloadedJsonData(String jsonData){
        // A null, empty or whitespace-only value removes the key instead of storing it; either
        // change is committed at once.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(jsonData))
        {
            remove("DownloadedJsonData").commit();
        }
        else
        {
            putString("DownloadedJsonData", jsonData).commit();
        }
    }

    /**
     * Returns null, never an empty list, when nothing is stored, when the JSON parses to null or
     * to zero items, or when parsing throws (the exception is logged); otherwise the parsed
     * ArrayList.
     */
    public List<DownloadedNearbyDealerInfo> getDownloadedNearbyDealerInfoList(){
        try
        {
            String DownloadedJsonData = getDownloadedJsonData();
            if(TextUtils.isEmptyOrOnlyWhiteSpace(DownloadedJsonData)){
                return null;
            }
            List<DownloadedNearbyDealerInfo> ret = JsonUtils.fromJson(DownloadedJsonData, new TypeToken<ArrayList<DownloadedNearbyDealerInfo>>() {
            }.getType());
            return ret == null || ret.size()==0?null:ret;
        }
        catch (Exception e)
        {
            LogEx.e("DownloadedNearbyDealerInfoState", "getDownloadedNearbyDealerInfoList", e);
            return null;
        }
    }

    /**
     * The JSON is mapped onto these public fields by name.
     */
    public static class DownloadedNearbyDealerInfo{
        public String DealerID;
        public String DealerName;
        public String OrgID;
        public String OrgName;

        public String getDealerID() {
            return TextUtils.valueOfNoNull(DealerID);
        }
    }
}

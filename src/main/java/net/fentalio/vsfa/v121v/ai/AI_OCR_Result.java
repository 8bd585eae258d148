/*
 * Holds one recognition response: a map from KPI item number to warning text, error lists keyed by
 * request id, the response id and JSON, and an optional merged total result. It is Parcelable, so
 * writeToParcel and the Parcel constructor must handle fields in the same order, with the JSON
 * carried as a string. getMap, and through it getString, size and keySet, switches to the merged
 * result's map when the photomosaic setting and UseBaiduAiMergedResult are both on. mVisitId is
 * not written to the parcel, so it is null after unparcelling.
 */
package net.fentalio.vsfa.v121v.ai;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

import org.json.JSONException;
import org.json.JSONObject;

public class AI_OCR_Result implements Parcelable {
    private final HashMap<String, String> mMap;
    /**
     * Request id to error messages, with duplicates kept out by addError.
     */
    private final HashMap<String, ArrayList<String>> mErrorMap;
    private String mResponseId;
    private String mVisitId;
    private JSONObject mResponseJsonObject;
    private AI_OCR_Result mMergedTotalResult;

    public AI_OCR_Result() {
        mMap = new HashMap<>();
        mErrorMap = new HashMap<>();
    }

    /**
     * Reads in writeToParcel's order: map, error map, response id, JSON string, merged result.
     */
    protected AI_OCR_Result(Parcel in) {
        mMap = in.readHashMap(getClass().getClassLoader());
        mErrorMap = in.readHashMap(getClass().getClassLoader());

        this.mResponseId = in.readString();
        String responseString = null;
        try {
            responseString = in.readString();
            // A null or blank string leaves the JSON null, matching how the writer stores a null
            // object; malformed JSON is logged and also leaves it null.
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(responseString))
                this.mResponseJsonObject = new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The nested merged result is read recursively through CREATOR and may be null.
        this.mMergedTotalResult = in.readParcelable(getClass().getClassLoader());
    }

    public String getResponseId() {
        return mResponseId;
    }

    public void setResponseId(String responseId) {
        this.mResponseId = responseId;
    }

    public JSONObject getResponseJsonObject() {
        return mResponseJsonObject;
    }

    public void setResponseJsonObject(JSONObject responseJsonObject) {
        this.mResponseJsonObject = responseJsonObject;
    }

    public void putString(String kpiItemNo, String warning) {
        mMap.put(kpiItemNo, warning);
    }

    public String getString(String kpiItemNo) {
        return getMap().get(kpiItemNo);
    }

    /**
     * Creates the list on the first error for a request id; the put is repeated for existing
     * lists, which are the same object.
     */
    public void addError(String requestId, String errMessage) {
        ArrayList<String> errList = mErrorMap.get(requestId);
        if(errList==null)
            errList = new ArrayList<>();
        if(!errList.contains(errMessage))// 防止同一错误信息重复保存
            errList.add(errMessage);
        mErrorMap.put(requestId, errList);
    }

    /**
     * True once any request id has an entry in the error map.
     */
    public boolean isHadError(){
        return mErrorMap.size()>0;
    }

    /**
     * Unknown ids get a new empty list that is not stored, so adding to it records no error.
     */
    public List<String> getErrors(String requestId) {
        List<String> errList = mErrorMap.get(requestId);
        if(errList==null)
            errList = new ArrayList<>();
        return errList;
    }

    public HashMap<String, ArrayList<String>> getErrors() {
        return mErrorMap;
    }

    /**
     * Joins entries as "name:msg1,msg2" with " & " between them; e.g. {"p1.jpg":["x","y"],
     * "p2.jpg":["z"]} gives "p1:x,y & p2:z", in map iteration order.
     */
    public String getErrorsLogInfo() {
        StringBuilder errors = new StringBuilder();
        for(Map.Entry<String, ArrayList<String>> entry: getErrors().entrySet()){
            errors.append(" & ").append(FileUtils.getFileNameWithoutExtension(entry.getKey())).append(":").append(entry.getValue()==null?null: android.text.TextUtils.join(",", entry.getValue()));
        }
        // Removes the separator added before the first entry; with no errors the result is an
        // empty string.
        if(errors.length()>0) errors.delete(0, " & ".length());
        return errors.toString();
    }

    @Override
    public String toString() {
        return "AI_OCR_Result{" +
                "mResponseId='" + mResponseId + '\'' +
                ", mMap=" + mMap +
                ", mErrorMap=" + mErrorMap +
                '}';
    }

    public int size() {
        return getMap().size();
    }

    public Set<String> keySet() {
        return getMap().keySet();
    }

    public String getVisitId() {
        return mVisitId;
    }

    public void setVisitId(String visitId) {
       mVisitId = visitId;
    }

    public HashMap<String, String> getMap() {
        if(VSfaConfig.getTakePhotoIsUseBaiduCameraPhotomosaic()
                && CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("UseBaiduAiMergedResult", false)
        ) {
            // Falls back to this result's own map when no merged result is set.
            return getMergedTotalResult()==null? mMap:getMergedTotalResult().mMap;
        }else{
            return mMap;
        }
    }

    @Deprecated
    public AI_OCR_Result getMergedTotalResult() {
        return mMergedTotalResult;
    }

    @Deprecated
    public void setMergedTotalResult(AI_OCR_Result mergedTotalResult) {
        this.mMergedTotalResult = mergedTotalResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mMap);
        dest.writeMap(mErrorMap);
        dest.writeString(this.mResponseId);
        // A null JSON object is written as a null string, which the Parcel constructor turns back
        // into null.
        dest.writeString(this.mResponseJsonObject==null?null:this.mResponseJsonObject.toString());
        dest.writeParcelable(this.mMergedTotalResult, flags);
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances, including the nested merged result.
     */
    public static final Creator<AI_OCR_Result> CREATOR = new Creator<AI_OCR_Result>() {
        @Override
        public AI_OCR_Result createFromParcel(Parcel in) {
            return new AI_OCR_Result(in);
        }

        @Override
        public AI_OCR_Result[] newArray(int size) {
            return new AI_OCR_Result[size];
        }
    };
}

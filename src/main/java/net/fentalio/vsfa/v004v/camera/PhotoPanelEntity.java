/*
 * Holds one photo as named fields of BaseEntity: the original path, the photo date, an error text
 * and GPS data stored as JSON. The GPS getter parses that JSON once and caches the object, and the
 * setter updates the cache and the JSON together. A static helper drops entries with blank paths,
 * such as the adapter's add cell, before the list is used elsewhere. Parcel creation rebuilds the
 * fields through setValues.
 */
package net.fentalio.vsfa.v004v.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class PhotoPanelEntity extends BaseEntity implements Parcelable {
    private LocationEx mGpsInfo;

    public PhotoPanelEntity() {
    }

    public PhotoPanelEntity(String originalPath) {
        setOriginalPath(originalPath);
    }
    public PhotoPanelEntity(String originalPath, String date) {
        setOriginalPath(originalPath);
        setPhotoDate(date);
    }

    /**
     * Returns null both for null or empty input and when every entry is filtered out. For example,
     * [blank, "a.jpg"] gives ["a.jpg"], while [blank] gives null, so callers must check for null
     * rather than for an empty list.
     */
    public static List<PhotoPanelEntity> getCleanPhotoPanelEntityList(List<PhotoPanelEntity> srcList) {
        if(srcList == null || srcList.isEmpty()){
            return null;
        }
        List<PhotoPanelEntity> dstList = new ArrayList<PhotoPanelEntity>();
        //移除 OriginalPath 为空的"假"实体
        for (PhotoPanelEntity photoPanelEntity : srcList) {
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(photoPanelEntity.getOriginalPath())){
                dstList.add(photoPanelEntity);
            }
        }
        return dstList.isEmpty()? null : dstList;
    }

    /**
     * Returned as CharSequence so the adapter can pass it straight to TextView.setText.
     */
    public CharSequence getErrorInfo(){
        return getValue("ErrorInfo");
    }

    public void setErrorInfo(String errorInfo){
        setValue("ErrorInfo", errorInfo);
    }

    /**
     * Parses "GpsInfoJson" only while no cached object exists. A null result is not cached, so
     * parsing is tried again on the next call.
     */
    public LocationEx getGpsInfo() {
        if(mGpsInfo == null){
            mGpsInfo = JsonUtils.fromJson(getValue("GpsInfoJson"), LocationEx.class);
        }

        return mGpsInfo;
    }

    /**
     * Keeps the cached object and the stored JSON in step; passing null clears both.
     */
    public void setGpsInfo(LocationEx gpsInfo) {
        mGpsInfo = gpsInfo;
        setValue("GpsInfoJson",gpsInfo == null ? null : JsonUtils.toJson(gpsInfo));
    }

    public String getOriginalFileNameWithoutExtension(){
        return FileUtils.getFileNameWithoutExtension(getOriginalPath());
    }

    public String getOriginalPath(){
        return getValue("OriginalPath");
    }

    public void setOriginalPath(String value){
        setValue("OriginalPath", value);
    }

    /**
     * String.replace removes every occurrence of the SD image folder path, so "/x/img/a.jpg" with
     * folder "/x/img/" becomes "a.jpg". It requires a non-null OriginalPath.
     */
    public String getOriginalPath4save() {
        return getOriginalPath().replace(VSfaConfig.getImageSDFolderPath(),"");
    }

    public String getPhotoDate() {
        return getValue("PhotoDate");
    }

    public void setPhotoDate(String photoDate) {
        setValue("PhotoDate",photoDate);
    }
    //Implements Parcelable
    public static final Parcelable.Creator<PhotoPanelEntity> CREATOR = new Parcelable.Creator<PhotoPanelEntity>() {
        @Override
        public PhotoPanelEntity createFromParcel(Parcel source) {
            // The entity is rebuilt entirely from the parcel's field values.
            return (PhotoPanelEntity) new PhotoPanelEntity().setValues(source);
        }
        @Override
        public PhotoPanelEntity[] newArray(int size) {
            return new PhotoPanelEntity[size];
        }
    };
}

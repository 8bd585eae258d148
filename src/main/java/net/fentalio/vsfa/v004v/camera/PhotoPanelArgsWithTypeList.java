package net.fentalio.vsfa.v004v.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/***
 * 带类型列表的照相面板参数.
 *
 */
public class PhotoPanelArgsWithTypeList implements Parcelable {
    private PhotoPanelArgs SelectedType;
    private final List<PhotoPanelArgs> TypeItemList = new ArrayList<>();

    public PhotoPanelArgs getSelectedType() {
        // Reading the selected type forces its StartMode to 1 on the stored object. A null
        // selection is returned unchanged.
        if(SelectedType != null) {
            //始终使用启动模式 1
            if(SelectedType.StartMode != 1)
                SelectedType.StartMode = 1;
        }
        return SelectedType;
    }

    public void setSelectedType(PhotoPanelArgs selectedType) {
        SelectedType = selectedType;
    }

    public List<PhotoPanelArgs> getTypeItemList() {
        // Returns the live list, so caller edits change this object.
        return TypeItemList;
    }

    public void setTypeItemList(List<PhotoPanelArgs> typeItemList) {
        // Copies the given items instead of keeping the caller's list. Passing null or an empty
        // list just clears it.
        TypeItemList.clear();
        if(typeItemList != null && !typeItemList.isEmpty()) {
            TypeItemList.addAll(typeItemList);
        }
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (selected type, then array) must match the read order in
        // createFromParcel.
        dest.writeParcelable(SelectedType,flags);
        dest.writeParcelableArray(TypeItemList.toArray(new PhotoPanelArgs[0]),flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoPanelArgsWithTypeList> CREATOR = new Creator<PhotoPanelArgsWithTypeList>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public PhotoPanelArgsWithTypeList createFromParcel(Parcel source) {
            PhotoPanelArgsWithTypeList photoPanelArgsWithTypeList = new PhotoPanelArgsWithTypeList();
            // A null selected type written here reads back as null.
            photoPanelArgsWithTypeList.SelectedType = source.readParcelable(PhotoPanelArgs.class.getClassLoader());
            Parcelable[] array = source.readParcelableArray(PhotoPanelArgs.class.getClassLoader());
            // A null or empty array leaves the list empty. Each element is cast, so every written
            // element must be a PhotoPanelArgs.
            if(array != null && array.length > 0){
                for (Parcelable parcelable : array) {
                    photoPanelArgsWithTypeList.TypeItemList.add((PhotoPanelArgs) parcelable);
                }
            }
            return photoPanelArgsWithTypeList;
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public PhotoPanelArgsWithTypeList[] newArray(int size) {
            return new PhotoPanelArgsWithTypeList[size];
        }

    };
}

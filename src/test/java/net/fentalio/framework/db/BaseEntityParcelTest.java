package net.fentalio.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BaseEntityParcelTest {
    /** A row passed between screens, written the way the app's photo and customer entities are. */
    public static class PhotoRow extends BaseEntity implements Parcelable {
        public static final Parcelable.Creator<PhotoRow> CREATOR = new Parcelable.Creator<PhotoRow>() {
            @Override
            public PhotoRow createFromParcel(Parcel source) {
                return (PhotoRow) new PhotoRow().setValues(source);
            }

            @Override
            public PhotoRow[] newArray(int size) {
                return new PhotoRow[size];
            }
        };
    }

    @Test
    public void rowValuesSurviveABundleListParcel() {
        PhotoRow row = new PhotoRow();
        row.setTID("P1");
        row.setValue("OriginalPath", "/sd/img/门头.jpg");
        row.setValue("ErrorInfo", null);
        ArrayList<PhotoRow> photos = new ArrayList<>();
        photos.add(row);
        Bundle state = new Bundle();
        state.putParcelableArrayList("ITEM1PHOTO", photos);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(PhotoRow.class.getClassLoader());
        parcel.recycle();

        ArrayList<PhotoRow> back = restored.getParcelableArrayList("ITEM1PHOTO");
        assertEquals("P1", back.get(0).getTID());
        assertEquals("/sd/img/门头.jpg", back.get(0).getValue("OriginalPath"));
        assertTrue(back.get(0).containsKey("ErrorInfo"));
        assertNull(back.get(0).getValue("ErrorInfo"));
    }
}

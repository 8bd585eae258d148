/*
 * Stores and reads image-upload records in t_sync_image_upload on top of BaseEntityDao. A shared
 * instance sits behind a SoftReference and is rebuilt with the application instance as context
 * whenever the reference is missing or has been cleared. Reads select by task id through resource
 * SQL, and writes save either one entity or a list. A static helper reads one configuration value
 * to decide whether uploads must wait for Wi-Fi.
 */
package com.sylatia.datasync2.dbaccess;

import android.content.Context;

import com.sylatia.datasync.R;
import com.sylatia.datasync2.entity.UploadImageInfo;

import java.lang.ref.SoftReference;
import java.util.List;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;

public class UploadImageInfoDAO extends BaseEntityDao<UploadImageInfo> {

    private static final String table_name = "t_sync_image_upload";

    private final String TAG = "DataSync|UploadImageInfoDAO";

    public UploadImageInfoDAO(Context context) {
        super(context);
    }

    private static SoftReference<UploadImageInfoDAO> mImageInfoDAOSoftReference;

    public static UploadImageInfoDAO getInstance() {

        // A new DAO is built both on the first call and after the garbage collector has cleared
        // the soft reference, so callers should not keep state on the instance.
        if (mImageInfoDAOSoftReference == null || mImageInfoDAOSoftReference.get() == null) {
            mImageInfoDAOSoftReference = new SoftReference<>(new UploadImageInfoDAO(BaseApplication.getInstance()));
        }
        return mImageInfoDAOSoftReference.get();
    }

    /**
     * 图片是否只能允许在wifi下上传
     *
     * @return true, 值为1时，图片只能在wifi下上传
     * 值为非1时，图片能在任何网络下上传
     */
    public static boolean getIsOnlyEnableWifiUpload() {
        final String PARAM_MAIN = "MAIN";
        final String PARAM_C309 = "C309";
        // Binds MAIN and then C309, in that order, into sql_getLesseeCMValue and compares the text
        // it gets back with "1".
        return "1"
                .equals(TextUtils.valueOfNoNull(DBHelper.getStringByArgs(R.string.sql_getLesseeCMValue, new String[]{PARAM_MAIN, PARAM_C309})));
    }

    public List<UploadImageInfo> getByTaskID(String taskId) {
        return getListByArgs(R.string.sql_get_image_upload_info_by_task_id, new String[]{taskId});
    }

    /**
     * The list form passes any exception from the base save on to the caller, while the
     * single-entity form below declares none.
     */
    public void save(List<UploadImageInfo> entities) throws Exception {
        super.save(table_name, entities);
    }

    public void saveOrUpdate(UploadImageInfo info) {
        super.save(table_name, info);
    }
}

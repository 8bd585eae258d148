/*
 * Keeps a printing history in two forms: savePrintLog writes one row per print to the local print
 * log, queues that row for upload and starts the upload service, while the add methods serialize
 * bill, give/return and collection templates to JSON in three separate SharedPreferences files
 * keyed by invoice number. The getAll methods read those files back into template lists, and
 * getPrintCount counts logged rows for a print id. Everything relies on the static Application set
 * by init, so init must run before any other call. Each preference getter opens its file once and
 * reuses the handle.
 */
package net.fentalio.vsfa.v007v.print;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.InstanceCreator;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.BtConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.MS191_PrintDriveLogEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;

/**
 * 打印记录
 */
public class VSfaPrintRecord {
    /**
     * Application captured by init; savePrintLog, the preference getters and the Gson instance
     * creators all read it, so none of them work before init.
     */
    private static Application mContext;

    /**
     * Each preference handle starts null and is opened on first use by its getter; the constant
     * after it is the file name.
     */
    private static SharedPreferences mApplyForBillDetailPreferences;
    private static final String APPLY_FOR_BILL_DETAIL_PRINT_RECORD = "ApplyForBillDetailPrintRecord";
    private static SharedPreferences mGiveReturnDetailPreferences;
    private static final String GIVE_RETURN_DETAIL_RECORD = "GiveReturnDetailPrintRecord";
    private static SharedPreferences mMakeCollectionsPreferences;
    private static final String MAKE_COLLECTIONS_RECORD = "MakeCollectionsPrintRecord";
    /** 还原的打印模板带上应用的Context(Context不存入JSON) */
    private static final Gson sRecordGson = JsonUtils.getGson().newBuilder()
            .registerTypeAdapter(ApplyForBillDetailPrintTemplate.class, (InstanceCreator<ApplyForBillDetailPrintTemplate>) type -> new ApplyForBillDetailPrintTemplate(mContext))
            .registerTypeAdapter(GiveReturnDetailPrintTemplate.class, (InstanceCreator<GiveReturnDetailPrintTemplate>) type -> new GiveReturnDetailPrintTemplate(mContext))
            .create();

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private VSfaPrintRecord() {
    }

    public static void init(Application context) {
        mContext = context;
    }

    public static void savePrintLog(String phoneNumber, String printId, String printInfo) {
        // In this mode the print is not logged, stored or uploaded.
        if (VSfaConfig.isTheFangXiaoMode()) return;

        //打印日志
        String tid = RandomUtils.getRrandomUUID();
        // The same random tid becomes the row key, the upload record id and the service argument,
        // which ties the saved row to its upload.
        MS191_PrintDriveLogEntity logEntity = new MS191_PrintDriveLogEntity();
        logEntity.setValue("TID", tid);
        logEntity.setValue("IsDelete", "0");
        logEntity.setValue("PersonID", TextUtils.valueOfNoNull(VSfaConfig.getLastLoginEntity().getPersonID()));
        logEntity.setValue("PersonName", TextUtils.valueOfNoNull(VSfaConfig.getLastLoginEntity().getPersonName()));
        logEntity.setValue("AccountID", TextUtils.valueOfNoNull(VSfaConfig.getLastLoginEntity().getAccountID()));
        logEntity.setValue("AccountName", TextUtils.valueOfNoNull(VSfaConfig.getLastUserName()));
        logEntity.setValue("PhoneNumber", TextUtils.valueOfNoNull(phoneNumber));
        logEntity.setValue("PhoneModel", TextUtils.valueOfNoNull(Utils.getPhoneModel()));
        logEntity.setValue("PhoneSystemVersion", TextUtils.valueOfNoNull(Utils.getPhoneSystemVersion()));
        logEntity.setValue("AppPlatformKey", "01");
        // The printer id is looked up in the database with the configured Bluetooth printer's name
        // as the query argument; a new BtConfig is built here and again on the next line to read
        // that name.
        logEntity.setValue("PrintDriveID", DBHelper.getString(R.string.sql_get_print_drive_tid, new Object[]{new BtConfig().getName()}));
        logEntity.setValue("PrintDriveName", TextUtils.valueOfNoNull(new BtConfig().getName()));
        logEntity.setValue("PrintID", printId);
        logEntity.setValue("PrintInfo", printInfo);
        // Saving comes before createUploadData and startUploadDataService, so the row exists
        // locally when its upload is queued and the service starts.
        new MS191_PrintDriveLogEntity.Dao(mContext).save(logEntity);
        SyncTaskManager.createUploadData(mContext, tid, "MS191_PrintDriveLog", logEntity.getTID());
        SyncService.startUploadDataService(mContext, "PrintDriveLog", tid);
    }

    public static void addApplyForBillDetailPrintRecord(ApplyForBillDetailPrintTemplate apply) {
        // Keyed by invoice number, so printing the same invoice again replaces the earlier record
        // instead of adding another; commit writes synchronously before returning.
        getApplyForBillDetailPreferences().edit().putString(apply.getInvoiceNumber(), JsonUtils.toJson(apply)).commit();
    }

    public static void addGiveReturnDetailPrintRecord(GiveReturnDetailPrintTemplate PrintTemplate) {
        getGiveReturnDetailPreferences().edit().putString(PrintTemplate.getInvoiceNumber(), JsonUtils.toJson(PrintTemplate)).commit();
    }

    public static void addMakeCollectionsPrintRecord(MakeCollectionsPrintTemplate PrintTemplate) {
        // Serialized with the shared JsonUtils Gson and read back the same way, since this
        // template has no creator registered in sRecordGson.
        getMakeCollectionsPreferences().edit().putString(PrintTemplate.getInvoiceNumber(), JsonUtils.toJson(PrintTemplate)).commit();
    }

    public static SharedPreferences getApplyForBillDetailPreferences() {
        if (mApplyForBillDetailPreferences == null) {
            // Opened on the first call, which needs init to have run; later calls return the
            // cached handle.
            mApplyForBillDetailPreferences = mContext.getSharedPreferences(APPLY_FOR_BILL_DETAIL_PRINT_RECORD, Context.MODE_PRIVATE);
        }
        return mApplyForBillDetailPreferences;
    }

    public static SharedPreferences getGiveReturnDetailPreferences() {
        if (mGiveReturnDetailPreferences == null) {
            mGiveReturnDetailPreferences = mContext.getSharedPreferences(GIVE_RETURN_DETAIL_RECORD, Context.MODE_PRIVATE);
        }
        return mGiveReturnDetailPreferences;
    }

    public static SharedPreferences getMakeCollectionsPreferences() {
        if (mMakeCollectionsPreferences == null) {
            mMakeCollectionsPreferences = mContext.getSharedPreferences(MAKE_COLLECTIONS_RECORD, Context.MODE_PRIVATE);
        }
        return mMakeCollectionsPreferences;
    }

    public static List<ApplyForBillDetailPrintTemplate> getAllApplyForBillDetailPrintRecord() {
        List<ApplyForBillDetailPrintTemplate> list = new ArrayList<>();
        Map<String, ?> all = getApplyForBillDetailPreferences().getAll();
        for (String key : all.keySet()) {
            // Each value was written as a JSON string by the add method, and sRecordGson rebuilds
            // the template through its registered creator so the result carries the application
            // Context. Inserting at index 0 gives the reverse of the map's key iteration order,
            // which Map does not define. An empty file gives an empty list.
            list.add(0, sRecordGson.fromJson((String) all.get(key), ApplyForBillDetailPrintTemplate.class));
        }
        return list;
    }

    public static List<GiveReturnDetailPrintTemplate> getAllGiveReturnDetailPrintRecord() {
        List<GiveReturnDetailPrintTemplate> list = new ArrayList<>();
        Map<String, ?> all = getGiveReturnDetailPreferences().getAll();
        for (String key : all.keySet()) {
            list.add(0, sRecordGson.fromJson((String) all.get(key), GiveReturnDetailPrintTemplate.class));
        }
        return list;
    }

    public static List<MakeCollectionsPrintTemplate> getAllMakeCollectionsPrintRecord() {
        List<MakeCollectionsPrintTemplate> list = new ArrayList<>();
        Map<String, ?> all = getMakeCollectionsPreferences().getAll();
        for (String key : all.keySet()) {
            // Uses plain JsonUtils, matching how addMakeCollectionsPrintRecord wrote the value.
            list.add(0, JsonUtils.fromJson((String) all.get(key), MakeCollectionsPrintTemplate.class));
        }
        return list;
    }

    public static int getPrintCount(String printID) {
        // Counts logged print rows with this PrintID, passed as bound parameter ?1; the result
        // string is converted to int with 0 given as the fallback.
        return Utils.obj2int(DBHelper.getStringByArgs("SELECT COUNT(0) FROM MS191_PrintDriveLog WHERE PrintID=?1", new String[]{printID}), 0);
    }
}

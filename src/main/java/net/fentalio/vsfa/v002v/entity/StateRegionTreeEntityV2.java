/*
 * Holds administrative-region rows of table SS16_StateRegion and builds TreeNode trees from them
 * through Dao. Children of level-2 regions are downloaded on demand from a web interface. Per-id
 * download flags and the server's last update time are kept in InnerState, so a region is fetched
 * again only after that time changes. TreeDialog4StateRegion intercepts clicks on level-2 nodes to
 * trigger that download and attach the new children before passing the click on. Static helpers
 * resolve region ids from location data, ad codes and the customer list.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v003v.component.TreeDialog;
import net.fentalio.vsfa.v003v.component.TreeNode;

/**
 * 行政区域树数据实体
 */
public class StateRegionTreeEntityV2 extends BaseEntity {
    private static final String TAG = "StateRegionTreeEntity";

    /**
     * Persistent store named "StateRegionTreeEntityDownloadState". It holds one entry per level-2
     * region id ("1" when rows were saved, "0" when the server returned nothing) plus the cached
     * last update time.
     */
    private static class InnerState extends BaseState {
        public InnerState() {
            super("StateRegionTreeEntityDownloadState");
        }

        private String getStateRegionLastUpdateTime() {
            return getString("StateRegionLastUpdateTime", null);
        }

        private void setStateRegionLastUpdateTime(String value) {
            putString("StateRegionLastUpdateTime", value).commit();
        }

        /**
         * Any stored value other than the default "-1" counts, so an id recorded as "0" is also
         * treated as downloaded and is not requested again.
         */
        public boolean isHadDownloaded(String stateId) {
            return !getString(stateId, "-1").equals("-1");
        }

        /**
         * clear() runs before the new time is put, and the commit inside
         * setStateRegionLastUpdateTime applies both. All download flags are dropped while the
         * fresh timestamp survives.
         */
        public void resetAndUpdateStateRegionLastUpdateTime(String dataLastUpdateTime) {
            mEditor.clear();
            setStateRegionLastUpdateTime(dataLastUpdateTime);
        }

        /**
         * Writes every id with the same result and commits once at the end.
         */
        public void saveLevel2IdsAndDownloadOnlyResult(List<String> stateNumbers, boolean result) {
            for (String stateId : stateNumbers) {
                putString(stateId, result ? "1" : "0");
            }
            commit();
        }
    }

    public static class Dao extends BaseEntityDao<StateRegionTreeEntityV2> {

        public Dao(Context context) {
            super(context);
        }

        /**
         * Returns a non-null text for the region name found by the resource query for this id.
         */
        public static String getStateRegionName(String stateRegionId) {
            return TextUtils.valueOfNoNull(DBHelper.getScalar(R.string.sql_get_stateRegionName, new Object[]{stateRegionId}));
        }

        /**
         * Loads every row from the resource query and lets TreeNode link them. The row's ID is
         * used as the node id, along with NAME and ParentID; the interpolation map is passed
         * through unchanged.
         */
        public List<TreeNode> getListStateRegionEntity(Map<String, TreeNode> interpolation) {
            return TreeNode.buildTree(getList(R.string.sql_get_stateRegions, new Object[0]), interpolation, new TreeNode.OnTreeNodeFieldDataExtractListener<StateRegionTreeEntityV2>() {

                @Override
                public String getID(StateRegionTreeEntityV2 instance) {
                    return instance.getTID();
                }

                @Override
                public String getName(StateRegionTreeEntityV2 instance) {
                    return instance.getName();
                }

                @Override
                public String getParentId(StateRegionTreeEntityV2 instance) {
                    return instance.getParentID();
                }
            });


        }

        /**
         * Fetches the rows under one parent and reports an empty parent id for each, so the caller
         * must set the parent itself, as the dialog does before addChilds.
         */
        public List<TreeNode> getListStateRegionEntityByParentCode(String stateRegionParentId) {
            return TreeNode.buildTree(getListByArgs(R.string.sql_get_stateRegions_by_pid, new String[]{stateRegionParentId}), null, new TreeNode.OnTreeNodeFieldDataExtractListener<StateRegionTreeEntityV2>() {

                @Override
                public String getID(StateRegionTreeEntityV2 instance) {
                    return instance.getTID();
                }

                @Override
                public String getName(StateRegionTreeEntityV2 instance) {
                    return instance.getName();
                }

                @Override
                public String getParentId(StateRegionTreeEntityV2 instance) {
                    return "";
                }
            });
        }
        
        /**
         * Persists the entities into table SS16_StateRegion through the base DAO.
         */
        public void save(List<StateRegionTreeEntityV2> entities) throws Exception {
            super.save("SS16_StateRegion", entities);
        }
    }

    /**
     * Gson target for one element of the downloaded list. The field names must match the JSON keys
     * exactly.
     */
    private static class StateRegionNode {
        String TID;
        String StateNumber;
        String StateCode;
        String StateName;
        String ParentCode;
        String Level;
    }

    
    /**
     * StateList is itself a JSON string, and it is parsed a second time into StateRegionNode
     * objects once the response has arrived.
     */
    private static class ResponseData {
        String StateList;
    }

    private static class AsyncResponseData extends AsyncBaseEntity<ResponseData> {
    }

    /**
     * The argument is true on failure; false covers both saved data and the case where nothing
     * needed downloading.
     */
    public interface OnDownloadStateRegionCompletedListener {
        void onDownloadStateRegionCompleted(boolean isFaild);
    }

    //已下载过的Level2行政区域不再重复下载,后台数据的最后更新时间变化时重置下载状态
    public static void downloadStateRegionOnline(final Context mContext, List<String> newLevel2Ids, final OnDownloadStateRegionCompletedListener listener) {
        // Nothing was requested, so the listener is told there was no failure and no request is
        // sent.
        if (newLevel2Ids.isEmpty()) {
            listener.onDownloadStateRegionCompleted(false);
            return;
        }
        final InnerState state = new InnerState();
        List<String> downloadLevel2Ids = null;
        // If the server's update time differs from the cached one, every flag is reset and all
        // requested ids are downloaded; downloadLevel2Ids then stays null. Otherwise only ids
        // without a recorded flag are kept. Example: requesting [A, B] when A is already recorded
        // sends only [B].
        if (!CM01_LesseeCM.getStateRegionLastUpdateTime().equals(state.getStateRegionLastUpdateTime())) {
            LogEx.w(TAG, "检测到后台配置行政区域数据的最后更新时间和本地缓存时间不一致", "最新的=", CM01_LesseeCM.getStateRegionLastUpdateTime(), "缓存的=", state.getStateRegionLastUpdateTime());
            state.resetAndUpdateStateRegionLastUpdateTime(CM01_LesseeCM.getStateRegionLastUpdateTime());
        } else {
            downloadLevel2Ids = new ArrayList<>();
            for (String level2Id : newLevel2Ids) {
                if (!state.isHadDownloaded(level2Id)) {
                    downloadLevel2Ids.add(level2Id);
                }
            }
            if (downloadLevel2Ids.isEmpty()) { //与下载状态一致,所以不需要下载
                listener.onDownloadStateRegionCompleted(false);
                return;
            }
        }
        if (downloadLevel2Ids != null) {
            newLevel2Ids = downloadLevel2Ids;
        }

        // The anonymous callback can only capture an effectively final variable, so the possibly
        // reassigned list is copied here.
        final List<String> finalNewLevel2Ids = newLevel2Ids;
        JsonObject params = new JsonObject();
        // The request body has the form {"StateIDs": [ids...]}.
        params.add("StateIDs", JsonUtils.getGson().toJsonTree(newLevel2Ids));
        AsyncGetInterface<AsyncResponseData> asyncWebserviceGetter = new AsyncGetInterface<>(
                mContext,
                "BaseData.StateRegion.SeaarchChildNode",
                params,
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseData>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseData object) {
                        try {
                            // A null response is reported as a failure, and no flags are written,
                            // so the next attempt asks for the same ids again.
                            if (object == null) {
                                listener.onDownloadStateRegionCompleted(true);
                                return;
                            }
                            if (object.isResultHadError()) {
                                ToastEx.makeTextAndShowLong(object.Message);
                                listener.onDownloadStateRegionCompleted(true);
                                return;
                            }
                            // When the server returns no regions, the ids are still recorded as
                            // "0". isHadDownloaded then treats them as done until the update time
                            // changes.
                            if (TextUtils.isEmptyOrOnlyWhiteSpace(object.Data.StateList)) {
                                LogEx.d(TAG, "下载到的数据 object.Data.StateList 为空");
                                state.saveLevel2IdsAndDownloadOnlyResult(finalNewLevel2Ids, false);//虽然没有下载到数据,但仍记录下载状态
                                listener.onDownloadStateRegionCompleted(false);
                                return;
                            }
                            ArrayList<StateRegionNode> nodeList = JsonUtils.fromJson(object.Data.StateList, new TypeToken<ArrayList<StateRegionNode>>() {
                            }.getType());
                            if (nodeList == null || nodeList.isEmpty()) {
                                LogEx.d(TAG, "下载到的数据 object.Data.StateList 数量为0 ");
                                state.saveLevel2IdsAndDownloadOnlyResult(finalNewLevel2Ids, false);//虽然没有下载到数据,但仍记录下载状态
                                listener.onDownloadStateRegionCompleted(false);
                                return;
                            }
                            List<StateRegionTreeEntityV2> entityList = new ArrayList<>(nodeList.size());
                            List<String> parentCodeList = new ArrayList<>();
                            for (StateRegionNode node : nodeList) {
                                StateRegionTreeEntityV2 entity = new StateRegionTreeEntityV2();
                                entity.setValue("TID", node.TID);
                                entity.setValue("IsDelete", "0");
                                entity.setValue("StateNumber", node.StateNumber);
                                entity.setValue("StateCode", node.StateCode);
                                entity.setValue("StateName", node.StateName);
                                entity.setValue("ParentCode", node.ParentCode);
                                entity.setValue("Level", node.Level);
                                entityList.add(entity);
                                // Collects each distinct ParentCode once. These are the parents
                                // whose existing children are deleted before the new rows are
                                // saved.
                                if (!parentCodeList.contains(node.ParentCode)) {
                                    parentCodeList.add(node.ParentCode);
                                }
                            }
                            // Single quotes are doubled and the codes are joined with "','" inside
                            // ('%s'). Example: P1 and O'K become ('P1','O''K'). A null code
                            // becomes the text "null" through String.valueOf.
                            List<String> quotedParentCodeList = new ArrayList<>(parentCodeList.size());
                            for (String parentCode : parentCodeList) {
                                quotedParentCodeList.add(String.valueOf(parentCode).replace("'", "''"));
                            }
                            final String parentCodesText = android.text.TextUtils.join("','", quotedParentCodeList.toArray(new String[]{}));
                            // The delete runs as an argument of this log call, so removing the log
                            // line would also stop stale children from being removed. The old
                            // children are cleared before saving so that regions deleted on the
                            // server do not linger locally.
                            LogEx.d(TAG, "删除ParentCode对应的所有已经存在的子节点,防止后台删除数据后,手机无法感知到,导致手机数量会比后台的数量多", "父节点数=", parentCodeList.size(), "已删除数=", DBHelper.execSQL("delete from SS16_StateRegion where ParentCode in ('%s')", new Object[]{parentCodesText}), "父节点=", parentCodesText);

                            new StateRegionTreeEntityV2.Dao(mContext).save(entityList);
                            // Flags are written only after the save succeeds. An exception thrown
                            // earlier goes to the catch block, which reports failure without
                            // recording the ids.
                            state.saveLevel2IdsAndDownloadOnlyResult(finalNewLevel2Ids, true);
                            listener.onDownloadStateRegionCompleted(false);
                            LogEx.d(TAG, "下载到的节点数量为", "nodeList.size", nodeList.size());
                        } catch (Exception ex) {
                            // Any error while handling the response is logged with the raw object,
                            // shown in a dialog and reported to the listener as a failure.
                            LogEx.e(TAG, "接口执行完毕后的回调异常", ex, JsonUtils.toJson(object));
                            MessageUtils.showErrorMessageBox(mContext, "处理下载的数据时发生异常", String.format("请截图联系管理员.\n%s", ex.toString()), false);
                            listener.onDownloadStateRegionCompleted(true);
                        }
                    }
                },
                AsyncResponseData.class);
        asyncWebserviceGetter.execute();
    }

    /**
     * getID and getTID both read the "ID" column, while setTID writes "TID", so the values read
     * back depend on the columns the loading query returns.
     */
    public String getID() {
        return getValue("ID");
    }

    public String getParentID() {
        return getValue("ParentID");
    }

    public String getName() {
        return getValue("NAME");
    }

    public String getTID() {
        return getValue("ID");
    }

    public void setTID(String ID) {
        setValue("TID", ID);
    }

    /**
     * 行政区域树形控件对话框
     */
    public static class TreeDialog4StateRegion extends TreeDialog {
        /**
         * TreeNode levels are counted from 0 here, so a second-level region node reports
         * getLevel() == 1.
         */
        private static final int LEVEL_2 = 1;
        private static final int LEVEL_3 = 2;
        /**
         * A separate instance over the same named store, so it sees the flags written by
         * downloadStateRegionOnline.
         */
        private InnerState mState = new InnerState();
        private Dao mDAO;

        public TreeDialog4StateRegion(Context context, final CharSequence title, final List<TreeNode> listData, final OnTreeNodeClickListener onTreeNodeClickListener) {
            super(context, title, listData, onTreeNodeClickListener);
            mDAO = new Dao(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run after super.onCreate, which installs the original listener that is captured
            // here and later called.
            final OnItemClickListenerEx superOnItemClickListener = (OnItemClickListenerEx) mListView.getOnItemClickListener();
            mListView.setOnItemClickListener(new OnItemClickListenerEx<TreeNode>() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, final TreeNode item) {
                    // Only level-2 nodes without a recorded flag trigger a download. All other
                    // clicks go straight to the original listener.
                    if (item.getLevel() == LEVEL_2) {
                        if (!mState.isHadDownloaded(item.getID())) {
                            StateRegionTreeEntityV2.downloadStateRegionOnline(getContext(), Collections.singletonList(item.getID()), new OnDownloadStateRegionCompletedListener() {
                                @Override
                                public void onDownloadStateRegionCompleted(boolean isFaild) {
                                    LogEx.d(TAG, "downloadStateRegion", "onDownloadStateRegionCompleted", "isFaild", isFaild);
                                    if (isFaild) {
                                        ToastEx.makeTextAndShowLong("在线获取行政区域数据失败,请重试!");
                                        return;
                                    }
                                    ToastEx.show("在线获取行政区域数据完毕.");
                                    // After a successful download, every level-2 node under every
                                    // level-1 node in the adapter is queried again for local
                                    // children. Any children found are attached to it with their
                                    // parent set.
                                    for (TreeNode level1 : mInnerAdapter.getItems()) {
                                        for (TreeNode level2 : level1.getChilds()) {
                                            List<TreeNode> children = mDAO.getListStateRegionEntityByParentCode(level2.getID());
                                            LogEx.d(TAG, "downloadStateRegion", level2.getName(), "新补充的节点", "children.size", children.size());
                                            if (children.isEmpty()) {
                                                continue;
                                            }
                                            for (TreeNode child : children) {
                                                child.setParent(level2);
                                            }
                                            level2.addChilds(children);
                                        }
                                    }
                                    // The original click is replayed with the same arguments only
                                    // after the new children are attached. On failure the click is
                                    // dropped after the toast.
                                    superOnItemClickListener.onItemClick(adapterView, view, position, id, item);
                                }
                            });
                            // Returning here defers the original click until the download callback
                            // runs.
                            LogEx.d(TAG, "downloadStateRegion", "当需要触发下载时,则不再马上触发回调onTreeNodeClick", item);
                            return;
                        } else {
                            LogEx.d(TAG, "downloadStateRegion", "当已经下载过时,正常继续流程", item);
                        }
                    }
                    superOnItemClickListener.onItemClick(adapterView, view, position, id, item);
                }
            });
        }
    }

    /**
     * Gives TreeNode the ParentCode and StateName of the non-deleted region whose TID is bound as
     * ?1.
     */
    public static String getFullTreeNodePathDisplayString(String stateRegionId){
        return TreeNode.getFullTreeNodePathDisplayString("SELECT\n" +
                " ParentCode\n" +
                ", StateName\n" +
                " FROM\n" +
                " SS16_StateRegion\n" +
                " WHERE\n" +
                " IsDelete = 0\n" +
                " AND TID = ?1", stateRegionId);
    }

    /**
     * Binds province, city and district in that order into the resource query and returns the rows
     * as a string map.
     */
    public static Map<String, String> getStateIdAndNameByPcd(String province, String city, String district) {
        return DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_get_state_id_and_name_by_pcd, new String[]{province, city, district}));
    }

    public static Map<String, String> getStateIdAndNameByPcdt(String province, String city, String district, String town) {
        return DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_get_state_id_and_name_by_pcdt, new String[]{province, city, district, town}));
    }

    /**
     * Matches non-deleted level-3 regions by StateCode against the given ad code and returns their
     * TID and StateName columns as a map.
     */
    public static Map<String, String> getLevel3StateIdAndNameByAdCode(String adCode) {
        return DBHelper.getStringMap(DBHelper.getCursorByArgs("select TID,\n" +
                "       StateName\n" +
                "from SS16_StateRegion\n" +
                "where IsDelete = 0\n" +
                "  AND Level = 3\n" +
                "  AND StateCode = ?1", new String[]{adCode}));
    }

    /**
     * Like the level-3 lookup but over all levels, with rows ordered by Level descending so the
     * deepest matching region comes first.
     */
    public static Map<String, String> getLevelBestStateIdAndNameByAdCode(String adCode) {
        return DBHelper.getStringMap(DBHelper.getCursorByArgs("select TID,\n" +
                "       StateName\n" +
                "from SS16_StateRegion\n" +
                "where IsDelete = 0\n" +
                "  AND StateCode = ?1\n" +
                "order by Level desc;", new String[]{adCode}));
    }

    /**
     * Gathers level-2 region ids from the current location and from the customer list. The result
     * feeds downloadStateRegionOnline.
     */
    public static List<String> getStateRegionLevel2IdsFromDbAndLocation(LocationEx location) {
        List<String> level2Ids = new ArrayList<>();
        if (location != null) { //通过定位拿Level3节点的数据
            Map<String, String> level3Ids = StateRegionTreeEntityV2.getStateIdAndNameByPcd(location.getProvince(), location.getCity(), location.getDistrict());
            if (level3Ids.isEmpty()) {
                // Falls back to the ad code when no region matches the province, city and district
                // names.
                level3Ids = StateRegionTreeEntityV2.getLevel3StateIdAndNameByAdCode(location.getAdCode());
            }
            LogEx.d(TAG, "DEBUG INFO", "通过定位拿到的行政区域节点为:", level3Ids);

            if (level3Ids != null && level3Ids.size() > 0) { //通过定位拿Level2节点的数据
                // Only the first level-3 key is used to find its level-2 ancestor.
                String level2ID = DBHelper.getStringByArgs(R.string.sql_get_state_level2_id_by_level3_id, new String[]{level3Ids.keySet().iterator().next()});
                LogEx.d(TAG, "DEBUG INFO", "通过定位拿到的Level2的行政区域节点为:", level2ID);
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(level2ID)) {
                    level2Ids.add(level2ID);
                }
            }
        }
        //通过客户列表查询所有相关的Level2行政区域节点
        List<String> customerStateLevel2Ids = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_state_level2_ids_from_customer_list, new Object[0]));
        if (customerStateLevel2Ids != null && customerStateLevel2Ids.size() > 0) {
            LogEx.d(TAG, "DEBUG INFO", "通过客户列表拿到的Level2的行政区域节点为:", customerStateLevel2Ids);
            // Drops the location's id when the customer list already contains it, so it is not
            // added twice. Example: location gives X and customers give [X, Y], so the result is
            // [X, Y]; customers giving [Y] result in [X, Y] as well. Without a location, only the
            // customer ids are returned.
            if (level2Ids.size() == 1 && customerStateLevel2Ids.contains(level2Ids.get(0))) {
                level2Ids.clear();
            }
            level2Ids.addAll(customerStateLevel2Ids);
        }

        LogEx.d(TAG, "DEBUG INFO", "Level2的最终行政区域节点为:", level2Ids);
        return level2Ids;
    }


}

/*
 * Shows a customer-list filter dialog and returns the user's picks as a
 * CustomerListSearchOptionsV2 through InterfaceForDialog.onSure. Callers should use show(list),
 * which builds the dealer and owner choices from the given customers before the dialog appears.
 * onCreate then loads the customer config rows and builds only the sections those rows ask for;
 * the visit and fee sections are always built. Every grid shares one onItemClick handler and one
 * selection map keyed by filter type, and each InnerAdapter reads that map to draw its check
 * marks. The confirm button turns the map into options, and reset clears it.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.listener.OnNoRepeatItemClickListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;
import net.fentalio.vsfa.v003v.component.TreeDialog;
import net.fentalio.vsfa.v003v.component.TreeDialog4Channel;
import net.fentalio.vsfa.v003v.component.TreeNode;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class CustomerListSearchDialogV2 extends BaseDialog implements AdapterView.OnItemClickListener {
    private final Context mContext;
    private final InterfaceForDialog mInterfaceForDialog;
    /**
     * One adapter per grid section; each stays null when its section is not built, which is why
     * reset checks every one before refreshing.
     */
    private InnerAdapter mInnerAdapter_type,mInnerAdapter_mark,mInnerAdapter_visit,mInnerAdapter_Owner,mInnerAdapter_Fee,mInnerAdapter_channel,mInnerAdapter_dealer;

    /**
     * The single store of picks, keyed by SearchType constants or config type keys such as
     * "CusQD". Single-choice types hold at most one item, and adapters, reset and confirm all read
     * this same map.
     */
    private final Map<String,List<KeyValueEntity>> mChoicedMap = new HashMap<>();
    /**
     * Distinct person-in-charge names from the customers passed to show, plus "无" once if any
     * customer has none.
     */
    private final List<String> mOwerList = new ArrayList<>();
    /**
     * Dealers loaded from the local store on the first show call and reused on later calls.
     */
    private List<KeyValueEntity> mDealerListInLocal;
    /**
     * Dealer choices for the current show: the cached local dealers plus any new ones found on the
     * passed customers, added only when contains reports them absent.
     */
    private final List<KeyValueEntity> mDealerList = new ArrayList<>();
    /**
     * Length of the longest dealer name seen so far; it only grows and is never reset, and
     * together with the dealer count it decides between grid and dialog.
     */
    private int mDealerNameMaxLength;
    private TextView txvDealerSelected; // 显示当前所选择的经销商


    /**
     * Customer config rows; each row's control type key or field name selects which filter section
     * is built.
     */
    private List<CM11_BasiceDataConfigEntity> mCustomerBasicDataConfigList;

    public CustomerListSearchDialogV2(Context context,InterfaceForDialog caller) {
        super(context);
        mContext=context;
        mInterfaceForDialog = caller;
    }

    /**
     * Wraps each string as both key and value, e.g. ["Li"] becomes [("Li","Li")]; a null or empty
     * list yields an empty list.
     */
    private List<KeyValueEntity> convertStringList2KeyValueList(List<String> stringList){
        List<KeyValueEntity> entityCollection = new ArrayList<>();
        if(stringList!=null && stringList.size()>0){
            for(String string:stringList){
                entityCollection.add(new KeyValueEntity(string,string));
            }
        }
        return  entityCollection;
    }
    /**
     * @param entityCollection 为空时返回空字符串
     * */
    public String getMultiChoiceKeyValueEntity4DisplayString(List<KeyValueEntity> entityCollection){
        if(entityCollection==null || entityCollection.size()==0) return "";
        // Each value is prefixed with a newline and the first character is then dropped, e.g.
        // values X and Y give "\nX\nY" and then "X\nY".
        StringBuilder builder = new StringBuilder();
        for(KeyValueEntity entity:entityCollection){
            builder.append("\n");
            builder.append(entity.getValue());
        }
        if(builder.length()>0) {
            builder.deleteCharAt(0);
        }
        return builder.toString();
    }

    /**
     * Must run before initView, because the dynamic filter sections loop over this list.
     */
    private void initData(){
        mCustomerBasicDataConfigList = new CM11_BasiceDataConfigEntity.DAO(mContext).getBaseDataConfig4Customer();
    }

    /**
     * The visit and fee grids are always shown; the other sections appear only when a config row
     * requests them.
     */
    private void initView(){
        setContentView(R.layout.search_customer_dialog);

        //*****************拜访
        GridView gridView2 = (GridView) findViewById(R.id.gridview_visit);
        gridView2.setVisibility(View.VISIBLE);
        gridView2.setOnItemClickListener(new OnNoRepeatItemClickListener(0, this));
        // Single-choice grid; the chosen entity's key later becomes the no-visit-day option.
        gridView2.setAdapter(mInnerAdapter_visit = new InnerAdapter(mContext,CM01_LesseeCM.getUnVisitDateRangeList(),SearchType.NO_VISIT_COUNT));

        //*****************收费
        List<KeyValueEntity> feeList = new ArrayList<>();
        // The keys all, yes and no are passed unchanged as the fee option; only the Chinese text
        // is displayed.
        feeList.add(new KeyValueEntity("all","全部"));
        feeList.add(new KeyValueEntity("yes","是"));
        feeList.add(new KeyValueEntity("no","否"));
        GridView gridView3 = (GridView) findViewById(R.id.gridview_fee);
        gridView3.setVisibility(View.VISIBLE);
        gridView3.setOnItemClickListener(new OnNoRepeatItemClickListener(0, this));
        gridView3.setAdapter(mInnerAdapter_Fee = new InnerAdapter(mContext,feeList,SearchType.FEE_ONLY));

        //********************************************动态筛选项
        initView_DynamicFilterOptions();

        //********************************************button
        initView_Button();

    }

    /**
     * Wires the cancel, reset and confirm buttons; reset and confirm both work only from
     * mChoicedMap.
     */
    private void initView_Button(){
        //********************************************button
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is cleared before the refreshes so each adapter redraws with no checks;
                // the channel and dealer text views are cleared separately because they show picks
                // as text, not as checks.
                resetData();
                if(mInnerAdapter_visit!=null){
                    mInnerAdapter_visit.refresh();
                }
                if(mInnerAdapter_type!=null){
                    mInnerAdapter_type.refresh();
                }
                if(mInnerAdapter_Fee!=null){
                    mInnerAdapter_Fee.refresh();
                }
                if(mInnerAdapter_Owner!=null){
                    mInnerAdapter_Owner.refresh();
                }
                if(mInnerAdapter_mark!=null){
                    mInnerAdapter_mark.refresh();
                }
                if(mInnerAdapter_channel!=null){
                    mInnerAdapter_channel.refresh();
                }
                if(tvCustomerChannel !=null) {
                    tvCustomerChannel.setText(null);
                }
                if(mInnerAdapter_dealer!=null){
                    mInnerAdapter_dealer.refresh();
                }
                if(txvDealerSelected !=null){
                    txvDealerSelected.setText(null);
                }
            }
        });
        findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the options from the map; keys with no matching case, or with empty
                // lists, contribute nothing.
                List<String> mark = new ArrayList<>();
                List<String> channels = new ArrayList<>();
                CustomerListSearchOptionsV2 options = new CustomerListSearchOptionsV2();
                String noVisitCount = "";
                String customerType = "";
                // HashMap order is unspecified, but each key writes to its own option, so order
                // does not matter.
                for(String key:mChoicedMap.keySet()){
                    List<KeyValueEntity> values = mChoicedMap.get(key);
                    switch (key){
                        case SearchType.FEE_ONLY:
                            if(values!=null && !values.isEmpty()){
                                // Fee, visit and type are single-choice, so only the first item is
                                // used.
                                options.setFeeOption(values.get(0).getKey());
                            }
                            break;
                        case SearchType.NO_VISIT_COUNT:
                            if(values!=null && !values.isEmpty()){
                                noVisitCount = values.get(0).getKey();
                            }
                            break;
                        case SearchType.OWNER:
                            if(values!=null && !values.isEmpty()){
                                for(KeyValueEntity entity:values){
                                    options.addSelectedOwner2List(entity.getKey());
                                }
                            }
                            break;
                        case SearchType.MARK:
                            if(values!=null && !values.isEmpty()){
                                for(KeyValueEntity entity:values){
                                    // The "all" entry is skipped and "non" becomes an empty
                                    // string, e.g. picks all, A, B and non give marks
                                    // ["A","B",""].
                                    if(entity.getKey().equals("all")){
                                    }else if(entity.getKey().equals("non")) {
                                        mark.add("");
                                    }else{
                                        mark.add(entity.getKey());
                                    }
                                }
                            }
                            break;
                        // Both the grid and the tree dialog store channel picks under "CusQD".
                        case "CusQD":
                            if(values!=null && !values.isEmpty()){
                                for(KeyValueEntity entity:values){
                                    channels.add(entity.getKey());
                                }
                            }
                            break;
                        // Dealer picks are always stored under "CusJXS", even when the config row
                        // said "MultiCusJXS".
                        case "CusJXS":
                            if(values!=null && !values.isEmpty()){
                                for(KeyValueEntity entity:values){
                                    options.addDealerId(entity.getKey());
                                }
                            }
                            break;
                        case "CusLX":
                            if(values!=null && !values.isEmpty()){
                                customerType = values.get(0).getKey();
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Empty strings are passed when no visit range or type was picked; marks and
                // channels may be empty lists.
                options.setNoVisitDay(noVisitCount);
                options.setType(customerType);
                options.setMarks(mark);
                options.setChannels(channels);
                // The callback runs before dismiss, so the caller gets the options while the
                // dialog is still showing.
                mInterfaceForDialog.onSure(options);
                dismiss();
            }
        });
    }

    /**
     * Set only when channels are chosen through the tree dialog; it stays null in grid mode.
     */
    private TextView tvCustomerChannel;//当前客户渠道所在的TextView
    /**
     * 动态显示筛选项
     */
    private void initView_DynamicFilterOptions() {
        // Each config row shows its section and labels it with the row's text. Types not listed
        // here fall to a field-name check, where only MARK builds anything.
        for(CM11_BasiceDataConfigEntity dataConfig: mCustomerBasicDataConfigList){
            switch (TextUtils.valueOfNoNull(dataConfig.getCtlTypeKey())){
                case "CusQD":
                {
                    TextView textView = (TextView)findViewById(R.id.txvCustomerChannel);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(dataConfig.getLableText());
                    //从配置表中获取指定渠道的所有的Key-Value值
                    List<KeyValueEntity> keyValueEntityList = new ArrayList<>();
                    ProductPinLeiOrFenLeiEntity.Dao dao = new ProductPinLeiOrFenLeiEntity.Dao(VSfaApplication.getInstance());
                    boolean complexStructure = false;
                    //有子节点的渠道用树形对话框选择,否则用网格选择
                    for (TreeNode node : dao.getChannelList(null)) {
                        if (node.getChilds().size() > 0) {
                            complexStructure = true;
                            break;
                        }
                        keyValueEntityList.add(new KeyValueEntity(node.getID(), node.getName()));
                    }
                    // In tree mode a single channel is picked from a tree dialog and shown as text
                    // instead of grid checks.
                    if (complexStructure) {
                        tvCustomerChannel = (TextView) findViewById(R.id.tvCustomerChannel);
                        tvCustomerChannel.setVisibility(View.VISIBLE);
                        // Shows any channel already stored in the map when this section is built.
                        tvCustomerChannel.setText(getMultiChoiceKeyValueEntity4DisplayString(mChoicedMap.get("CusQD")));
                        tvCustomerChannel.setOnClickListener(new View.OnClickListener() {
                            private TreeDialog4Channel mTreeDialog4Channel;
                            @Override
                            public void onClick(View v) {
                                if (mTreeDialog4Channel == null) {
                                    mTreeDialog4Channel = new TreeDialog4Channel();
                                }
                                // The tag carries the id of the last picked node into the tree
                                // dialog.
                                mTreeDialog4Channel.show(mContext, String.valueOf(tvCustomerChannel.getTag()), new TreeDialog.OnTreeNodeClickListener() {
                                    @Override
                                    public void onTreeNodeClick(TreeNode clickNode) {
                                        // Replaces any earlier pick with the clicked node, so tree
                                        // mode keeps exactly one channel, while grid mode allows
                                        // several.
                                        List<KeyValueEntity> keyValueEntityList = mChoicedMap.get("CusQD");
                                        if(keyValueEntityList==null){
                                            keyValueEntityList = new ArrayList<>();
                                            mChoicedMap.put("CusQD",keyValueEntityList);
                                        }
                                        keyValueEntityList.clear();
                                        keyValueEntityList.add(new KeyValueEntity(clickNode.getID(), clickNode.getName()));
                                        tvCustomerChannel.setTag(clickNode.getID());
                                        tvCustomerChannel.setText(getMultiChoiceKeyValueEntity4DisplayString(keyValueEntityList));
                                    }
                                });
                            }
                        });
                    }else{
                        GridView gridView0 = (GridView)findViewById(R.id.gridview_channel);
                        gridView0.setVisibility(View.VISIBLE);
                        gridView0.setOnItemClickListener(new OnNoRepeatItemClickListener(0, this));
                        // Flat channel list: a multi-choice grid keyed "CusQD".
                        gridView0.setAdapter(mInnerAdapter_channel = new InnerAdapter(mContext,keyValueEntityList,"CusQD"));
                    }
                }
                break;
                case "CusLX":
                {
                    List<KeyValueEntity> typeList = new ArrayList<>();
                    // One grid entry per local customer type, with the map key as the entity key
                    // and the map value as the text.
                    for (Map.Entry<String, String> customerType : CustomerEntity.CustomerDao.getCustomerType().entrySet()) {//添加本地所有客户类型
                        typeList.add(new KeyValueEntity(customerType.getKey(), customerType.getValue()));
                    }
                    TextView textView = (TextView)findViewById(R.id.txvType);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(dataConfig.getLableText());

                    GridView gridView1 = (GridView)findViewById(R.id.gridview_type);
                    gridView1.setVisibility(View.VISIBLE);
                    gridView1.setOnItemClickListener(new OnNoRepeatItemClickListener(0, this));
                    gridView1.setAdapter(mInnerAdapter_type = new InnerAdapter(mContext,typeList,"CusLX"));
                }
                break;
                case "CusJXS":
                // Both type keys build the same dealer section and store picks under "CusJXS".
                case "MultiCusJXS":
                {
                    TextView txvDealerName = (TextView)findViewById(R.id.txvDealerName);
                    txvDealerName.setVisibility(View.VISIBLE);
                    txvDealerName.setText(dataConfig.getLableText());
                    txvDealerSelected = (TextView)findViewById(R.id.txvSelected);
                    //经销商较少且名称较短时用网格显示,否则用多选对话框
                    if(mDealerList.size()<=9&& mDealerNameMaxLength<=6){
                        txvDealerSelected.setVisibility(View.GONE);
                        GridView gridView1 = (GridView)findViewById(R.id.gridview_dealer);
                        gridView1.setVisibility(View.VISIBLE);
                        gridView1.setOnItemClickListener(new OnNoRepeatItemClickListener(0, this));
                        gridView1.setAdapter(mInnerAdapter_dealer = new InnerAdapter(mContext,mDealerList,"CusJXS"));
                    }else{
                        txvDealerSelected.setVisibility(View.VISIBLE);
                        txvDealerSelected.setText(getMultiChoiceKeyValueEntity4DisplayString(mChoicedMap.get("CusJXS")));
                        txvDealerSelected.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog preselects the current "CusJXS" picks and matches
                                // items by key alone.
                                MessageUtils.showMultiChoiceListDialog(mContext
                                        ,""
                                        , mDealerList
                                        ,mChoicedMap.get("CusJXS")
                                        , new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                                            @Override
                                            public boolean equals(KeyValueEntity entity1, KeyValueEntity entity2) {
                                                return entity1.getKey().equals(entity2.getKey());
                                            }
                                        }
                                        , new MessageUtils.OnMultiItemsSelectedListener<KeyValueEntity>() {
                                            @Override
                                            public void OnMultiItemsSelected(List<KeyValueEntity> selectedList) {
                                                // The returned list replaces the map entry as a
                                                // whole instead of changing the old list.
                                                mChoicedMap.put("CusJXS",selectedList);
                                                txvDealerSelected.setText(getMultiChoiceKeyValueEntity4DisplayString(selectedList));
                                            }
                                        }
                                );
                            }
                        });
                    }
                }
                break;
                case "map":
                case "ORG":
                case "XZQY":
                case "CusLS":
                case "CusDJ":
                case "CusRoute":
                case "CusPaymentType":
                case "oneLineText":
                case "multiLineText":
                case "pic":
                case "CusBlockID":
                default:
                    // Types with no section of their own are checked by field name; only the MARK
                    // field builds a grid.
                    String fieldName = TextUtils.valueOfNoNull(dataConfig.getFieldName());
                    switch (fieldName) {
                        case SearchType.MARK: {
                            List<KeyValueEntity> keyValueEntityList = new ArrayList<>();
                            // Mark options come from the SQL resource queried with args "01" and
                            // MARK.
                            for(KeyValueEntity entityComparator:DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(R.string.sql_get_key_values_by_args,new String[]{"01",SearchType.MARK}))){
                                keyValueEntityList.add(entityComparator);
                            }
                            // "all" goes first and "non" (no label) goes last; adding at size()
                            // appends.
                            keyValueEntityList.add(0,new KeyValueEntity("all","全部"));
                            keyValueEntityList.add(keyValueEntityList.size(),new KeyValueEntity("non","无标签"));

                            TextView textView = (TextView) findViewById(R.id.txvMark);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(dataConfig.getLableText());
                            GridView gridView = (GridView) findViewById(R.id.gridview_mark);
                            gridView.setVisibility(View.VISIBLE);
                            gridView.setOnItemClickListener(new OnNoRepeatItemClickListener(0, this));
                            gridView.setAdapter(mInnerAdapter_mark =  new InnerAdapter(mContext, keyValueEntityList,SearchType.MARK));
                            break;
                        }
                        default:
                            break;
                    }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data must load before views, since the dynamic sections depend on the config rows.
        initData();
        initView();
    }

    /**
     *  子项点击
     * @param adapterView {@link InnerAdapter}
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Every grid given this listener has an InnerAdapter, and its type key selects the map
        // entry.
        InnerAdapter adapter = (InnerAdapter) adapterView.getAdapter();
        List<KeyValueEntity> keyValueEntityList = adapter.getItems();
        if(keyValueEntityList==null || keyValueEntityList.isEmpty()) return;
        String type = adapter.getType();
        KeyValueEntity currentEntity = keyValueEntityList.get(position);
        // The entry is created here and put into the map, so later clicks change the same list the
        // adapter reads.
        List<KeyValueEntity> selectedList = mChoicedMap.get(type);
        if(selectedList==null){
            selectedList = new ArrayList<>();
            mChoicedMap.put(type, selectedList);
        }

        switch (type){
            case SearchType.FEE_ONLY:
            case SearchType.NO_VISIT_COUNT:
            // Single-choice toggle: clicking the picked item clears it, and clicking any other
            // item replaces it.
            case "CusLX": {///单选
                if (selectedList.contains(currentEntity)) {
                    selectedList.clear();
                } else {
                    selectedList.clear();
                    selectedList.add(currentEntity);
                }
                break;
            }
            case SearchType.MARK: {
                // Picking "all" selects every item, including "all" and "non", and clicking it
                // again clears them all.
                if (currentEntity.getKey().equals("all")) {
                    if(selectedList.contains(currentEntity)){//取消所有
                        selectedList.clear();
                    }else {
                        selectedList.clear();
                        selectedList.addAll(keyValueEntityList);
                    }
                } else if (selectedList.contains(currentEntity)) {//如果当前选中
                    selectedList.remove(currentEntity);
                    for(KeyValueEntity entity:selectedList){
                        if(entity.getKey().equals("all")){
                            selectedList.remove(entity);//则需要同时去除ALL
                            break;
                        }
                    }
                } else {///多选
                    // Picking the last missing item by hand does not add "all" back.
                    selectedList.add(currentEntity);
                }
                break;
            }
            case SearchType.OWNER:
            case "CusQD":
            case "CusJXS":///多选
            {
                // Multi-choice toggle: adds the item or removes it.
                if (selectedList.contains(currentEntity)) {//如果当前选中
                    selectedList.remove(currentEntity);
                } else {
                    selectedList.add(currentEntity);
                }
                break;
            }
        }

        // Redraws the grid so convertView shows the updated checks.
        adapter.refresh();
    }

    /**
     * Clears only the selections; grids and text views must be refreshed by the caller.
     */
    public void resetData(){
        mChoicedMap.clear();
    }

    /**
     * Rebuilds the owner and dealer choices from the given customers before showing; a null or
     * empty list leaves owners empty and the dealers local only.
     */
    public void show(List<CustomerEntity> customerEntityList) {
        mOwerList.clear();

		// Local dealers and their longest name length are read once and kept for later calls.
		if(mDealerListInLocal==null) {
            mDealerListInLocal = CustomerEntity.CustomerDao.getAllDealerKeyValueEntityList();
            for(KeyValueEntity entity:mDealerListInLocal){
                mDealerNameMaxLength = Math.max(entity.getValue().length(),mDealerNameMaxLength);
            }
        }
        mDealerList.clear();
        mDealerList.addAll(mDealerListInLocal);

        if (customerEntityList != null && customerEntityList.size() > 0) {
            for (CustomerEntity customerEntity : customerEntityList) {
                List<KeyValueEntity> dealerList = customerEntity.getDealerIdAndNameList();
                // Dealers that appear only on the given customers are added and can raise the
                // longest name length.
                for(KeyValueEntity entity:dealerList){
                    if(!mDealerList.contains(entity)){
                        mDealerNameMaxLength = Math.max(entity.getValue().length(),mDealerNameMaxLength);
                        mDealerList.add(entity);
                    }
                }
                if (customerEntity.PersonInCharge != null && customerEntity.PersonInCharge.length > 0) {
                    for (String ower : customerEntity.PersonInCharge) {
                        if (!mOwerList.contains(ower)) {
                            mOwerList.add(ower);
                        }
                    }
                } else {
                    // Customers with no person in charge add a single "无" entry.
                    if(!mOwerList.contains("无")) {
                        mOwerList.add("无");
                    }
                }
            }
        }
        // The owner grid is set up after super.show, once the layout set in onCreate exists.
        super.show();
        show_refreshOwerListView();
    }
    private void show_refreshOwerListView() {
        // If the only owner is the logged-in person, the list is emptied and the section hidden,
        // e.g. [me] is hidden but [me, other] shows both.
        if (mOwerList.size() == 1 && mOwerList.contains(VSfaConfig.getLastLoginEntity().getPersonName())) {
            mOwerList.clear();
        }

        boolean visible = mOwerList.size() > 0;
        getView(R.id.txvOwner).setVisibility(visible ? View.VISIBLE : View.GONE);
        GridView gridView = (GridView) getView(R.id.gridview_owner);
        gridView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // When hidden, both the listener and the adapter are set to null.
        gridView.setOnItemClickListener( !visible ? null: new OnNoRepeatItemClickListener(0, this));
        gridView.setAdapter( !visible ? null:(mInnerAdapter_Owner = new InnerAdapter(mContext,convertStringList2KeyValueList(mOwerList),SearchType.OWNER)));
    }


    /**
     * Grid adapter whose type key links it to its entry in mChoicedMap.
     */
    private class InnerAdapter extends BaseAdapterEx3<KeyValueEntity> {
        private final  String mType;
        public InnerAdapter(Context context, List<KeyValueEntity> lstData,String type ) {
            super(context, R.layout.search_customer_dialog_item, lstData);
            mType = type;
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder holder, KeyValueEntity data) {
            // Reads the live map on every bind, so a refresh after the map changes shows the new
            // checks.
            List<KeyValueEntity> selectedList = mChoicedMap.get(mType);
            CheckedTextView checkedTextView = (CheckedTextView)holder.convertView;
            checkedTextView.setText(data.getValue());

            checkedTextView.setChecked(selectedList!=null && selectedList.contains(data));

        }

        public String getType() {
            return mType;
        }
    }

    /**
     * Receives the built options when the user confirms.
     */
    public interface InterfaceForDialog{
        void onSure(CustomerListSearchOptionsV2 searchOptions);
    }

    /**
     * 筛选类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchType {
        /**
         * These constants are used as selection map keys; MARK is also matched against the config
         * field name.
         */
        String MARK = "F12";
        String FEE_ONLY = "FeeOnly";
        String NO_VISIT_COUNT = "NoVisitCount";
        String OWNER = "Owner";
    }
}

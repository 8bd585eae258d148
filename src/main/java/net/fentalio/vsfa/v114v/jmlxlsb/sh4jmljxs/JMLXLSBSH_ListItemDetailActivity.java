package net.fentalio.vsfa.v114v.jmlxlsb.sh4jmljxs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fentalio.framework.BaseAdapterEx3.ViewHolder;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity2;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.MS03_OrganizationEntity;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView.NLevelTreeNode;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView.NLevelTreeNodeAdapter;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutStatus;
import net.fentalio.vsfa.v114v.jmlxlsb.TS87_SalePutProductEntity;

/**
 * Shows one MS214 record's products grouped into model-number nodes (level 0) with product nodes
 * (level 1) beneath them. A radio group filters the tree by put type. The pass and no-pass buttons
 * appear only when the status key passed in the intent is "01".
 */
public class JMLXLSBSH_ListItemDetailActivity extends VSfaBaseActivity2 {

    public static final String INTENT_EXTRA_KEY_STR_MS214_ID = "主表ID";
    public static final String INTENT_EXTRA_KEY_STR_MS214_STATUS_KEY = "主表ID对应的状态KEY";

    /**
     * Tag key under which each model-number node stores the BigDecimal sum of its children's
     * coins.
     */
    private static final int TREE_NODE_TAG_KEY_BIGD_TOTAL_MONEY = 1;

    protected MS214_SalePutEntity mMS214SalePutEntity;
    private InnerAdapter mAdapter;
    private String mSelectedOrgId;
    private String mSelectedOrgName;

    //按类型和单据分类
    private Map<String,List<NLevelTreeNode>> putTypeAndDanJuNodeListMap=new HashMap<>();

    protected String getEditMs214Id() {
        return TextUtils.valueOfNoNull(getIntent().getStringExtra(INTENT_EXTRA_KEY_STR_MS214_ID));
    }

    protected String getEditMs214StatusKey() {
        return TextUtils.valueOfNoNull(getIntent().getStringExtra(INTENT_EXTRA_KEY_STR_MS214_STATUS_KEY));
    }

    /**
     * When a put type has no rows, this returns a new empty list that is not stored in the map.
     * The adapter then shows nothing, and adding to that list never reaches the map.
     */
    private List<NLevelTreeNode> getListByType(String putType){
        List<NLevelTreeNode> list = putTypeAndDanJuNodeListMap.get(putType);
        if(list==null){
            list=new ArrayList<NLevelTreeNode>();
        }
        return list;
    }

    /**
     * Falls back to the login org only while no org is set. initData overwrites the field with the
     * record's org.
     */
    private String getSelectedOrgId() {
        if (mSelectedOrgId == null) {
            mSelectedOrgId = VSfaConfig.getLastLoginEntity().getOrgID();
        }
        return mSelectedOrgId;
    }

    protected String getSelectedOrgName() {
        if (mSelectedOrgName == null) {
            mSelectedOrgName = MS03_OrganizationEntity.DAO.getSelectedOrgName(getSelectedOrgId());
        }
        return mSelectedOrgName;
    }

    @Override
    protected void initData() {
        mMS214SalePutEntity = new MS214_SalePutEntity.DAO(this).getItemById(getEditMs214Id());
        if(mMS214SalePutEntity==null) {
            MessageUtils.showErrorMessageBox(JMLXLSBSH_ListItemDetailActivity.this, "initData获取详情失败", "Ms214Id=" + getEditMs214Id(), true);
            return;
        }
        // Setting the record's org here makes getSelectedOrgName resolve the record's org,
        // provided this runs before the name is first read and cached.
        mSelectedOrgId = mMS214SalePutEntity.getOrgID();
        Map<String, NLevelTreeNode> modelNumberNodeListMap=new HashMap<>();
        Map<String, List<NLevelTreeNode>> modelNumberAndProductNodeListMap = new HashMap<>();
        NLevelTreeNode modelNumberNode;
        NLevelTreeNode productNode;
        List<NLevelTreeNode> productNodeList;
        // The first row of each put type and module number pair creates its level-0 node and files
        // it under that row's put type. Later rows with the same put type and module number join
        // that node.
        for(TS87_SalePutProductEntity entity : new TS87_SalePutProductEntity.DAO(mContext).getListById(getEditMs214Id())){
            String groupKey = entity.getPutType() + "\u0000" + entity.getModuleNumber();
            productNodeList = modelNumberAndProductNodeListMap.get(groupKey);
            if(productNodeList == null){
                productNodeList = new ArrayList<>();
                modelNumberAndProductNodeListMap.put(groupKey,productNodeList);
                
                modelNumberNode = new NLevelTreeNode();
                modelNumberNode.setID(entity.getModuleNumber());
                modelNumberNode.setName(entity.getModuleNumber());
                // Model-number nodes start collapsed. The loop after grouping opens the lone node
                // of a put type.
                modelNumberNode.setIsExpanded(false);
                // The first row of the group becomes the node's tag, and convertView_ModelNumber
                // reads the title from it.
                modelNumberNode.setTag(entity);
                modelNumberNode.setLevel(0);
                modelNumberNodeListMap.put(groupKey,modelNumberNode);

                //往putTypeAndDanJuNodeListMap中添加新的节点
                List<NLevelTreeNode> list = putTypeAndDanJuNodeListMap.get(entity.getPutType());
                if(list==null){
                    list=new ArrayList<>();
                    putTypeAndDanJuNodeListMap.put(entity.getPutType(),list);
                }
                list.add(modelNumberNode);
            }else{
                modelNumberNode = modelNumberNodeListMap.get(groupKey);
            }
            productNode = new NLevelTreeNode();
            productNode.setID(entity.getProductID());
            productNode.setName(entity.getProductID());
            productNode.setIsExpanded(true);
            productNode.setTag(entity);
            productNode.setLevel(1);

            // Running total per model-number node. For example, child coins 12.5 and 7.5 give 20.
            // A coin that cannot be converted adds the 0.0 fallback.
            BigDecimal totalFromChildBigD = (BigDecimal) modelNumberNode.getTag(TREE_NODE_TAG_KEY_BIGD_TOTAL_MONEY);
            if (totalFromChildBigD == null) {
                totalFromChildBigD = BigDecimal.ZERO;
            }
            totalFromChildBigD = totalFromChildBigD.add(Utils.obj2BigDecimal(entity.getCoin(), 0.0));
            modelNumberNode.putTag(TREE_NODE_TAG_KEY_BIGD_TOTAL_MONEY, totalFromChildBigD);

            modelNumberNode.addChild(productNode);

            productNodeList.add(productNode);
        }

        //矩阵类型刷选后只有一个节点时自动展开
        Set<Map.Entry<String, List<NLevelTreeNode>> > set = putTypeAndDanJuNodeListMap.entrySet();
        // Only a put type with exactly one model-number node is auto-expanded. Types with two or
        // more stay collapsed.
        for (Map.Entry<String, List<NLevelTreeNode>>  entry :set) {
            if(entry.getValue().size()==1) {
                entry.getValue().get(0).setIsExpanded(true);
            }
        }

    }

    @Override
    protected void initView() {
        setContentView(R.layout.jml_xlsbsh_list_item_detail);
        initView_TitleBar();

        getTextView(R.id.txvPerson).setText(mMS214SalePutEntity.getPutPersonName());
        getTextView(R.id.txvStatus).setText(mMS214SalePutEntity.getStatusDisplayName());

        getTextView(R.id.txvStatus).setTextColor(MS214_SalePutStatus.getStatusDisplayTextColor(mMS214SalePutEntity.getStatusKey()));

        getTextView(R.id.txvTime).setText(VSfaInnerClock.getNewPatternFromDBDateTime(mMS214SalePutEntity.getPutDate(), "yyyy年MM月dd日"));
        getTextView(R.id.txvMoney).setText(NumberUtils.getPrice(mMS214SalePutEntity.getSumCoin()));
        getTextView(R.id.txvAuditName).setText(mMS214SalePutEntity.getAuditPersonName());
        getTextView(R.id.txvAuditTime).setText(VSfaInnerClock.getNewPatternFromDBDateTime(mMS214SalePutEntity.getAuditDate(), "MM月dd日 HH:mm:ss"));
        getTextView(R.id.txvAuditRemark).setText(mMS214SalePutEntity.getAuditRemark());

        // With no auditor name, the auditor and remark rows are hidden, along with their parent
        // layouts.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(mMS214SalePutEntity.getAuditPersonName())) {
            ((View)getTextView(R.id.txvAuditName).getParent()).setVisibility(View.GONE);
            ((View)getTextView(R.id.txvAuditRemark).getParent()).setVisibility(View.GONE);
        }



        //处置类型
        RadioGroup radioGroup = (RadioGroup)getView(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The radio button's tag holds the put-type key. A key with no rows shows an empty
                // list and a total of 0.
                RadioButton radio=(RadioButton) group.findViewById(checkedId);
                mAdapter.setOriginalItems(getListByType(String.valueOf(radio.getTag())));
                mAdapter.refresh();
                refreshTotalAmount();
            }
        });

        NLevelRecyclerTreeView list =(NLevelRecyclerTreeView) findViewById(android.R.id.list);
        // The tree opens on put type "01", whatever radio button the layout checks.
        mAdapter = new InnerAdapter(getBaseContext(), getListByType("01"));
        list.setAdapter(mAdapter);

        refreshTotalAmount();
    }

    private void initView_TitleBar() {
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView txvTitle = getTextView(R.id.txvTitle);


        txvTitle.setText(TextUtils.isEmptyOrOnlyWhiteSpace(getSelectedOrgName())
                ? getString(R.string.label_work_jml_xlsb)
                : String.format("%s(%s)",getString(R.string.label_work_jml_xlsb), getSelectedOrgName()));

        // Padding is 48dp on the left and 104dp (16+88) on the right, converted to pixels.
        getTextView(R.id.txvTitle).setPadding(ScreenUtils.dip2px(48),0, ScreenUtils.dip2px(16+88),0);
        getTextView(R.id.txvTitle).setSingleLine(true);
        getTextView(R.id.txvTitle).setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee indefinitely.
        getTextView(R.id.txvTitle).setMarqueeRepeatLimit(-1);
        // 设置跑马灯要获取焦点
        getTextView(R.id.txvTitle).setFocusable(true);
        // 设置跑马灯要获取焦点
        getTextView(R.id.txvTitle).setFocusableInTouchMode(true);



        Button btnRRight1 = (Button) findViewById(R.id.BtnRRight1);
        // Visibility follows the status key from the intent, not the status of the loaded record.
        btnRRight1.setVisibility("01".equals(getEditMs214StatusKey()) ? View.VISIBLE : View.GONE);
        btnRRight1.setText(R.string.label_text_Pass);
        btnRRight1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                JMLXLSBSH_WebApi.invokeApiJinMaiLangSalePutAudit(mContext, mMS214SalePutEntity.getTID(), true, new Runnable() {
                    @Override
                    public void run() {
                        // The caller receives RESULT_OK only after the server accepted the audit
                        // and the local record was saved.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });

        Button btnRRight2 = (Button) findViewById(R.id.BtnRRight2);
        btnRRight2.setVisibility("01".equals(getEditMs214StatusKey()) ? View.VISIBLE : View.GONE);
        btnRRight2.setText(R.string.label_text_NoPass);
        btnRRight2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                JMLXLSBSH_WebApi.invokeApiJinMaiLangSalePutAudit(mContext, mMS214SalePutEntity.getTID(), false, new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Sums the coins of every child under every top-level node currently in the adapter. This
     * equals the sum of the model-number totals for the selected put type. For example, nodes
     * totalling 20 and 5 show 25.
     */
    private void refreshTotalAmount() {
        BigDecimal totalAmount = BigDecimal.ZERO;
        if (mAdapter.getOriginaItems() != null && mAdapter.getOriginaItems().size() > 0) {
            for(NLevelTreeNode nodeEntity : mAdapter.getOriginaItems()) {
                for(NLevelTreeNode child : nodeEntity.getChilds()){
                    totalAmount = totalAmount.add(Utils.obj2BigDecimal(((TS87_SalePutProductEntity) child.getTag()).getCoin(),0.0));
                }
            }
        }
        getTextView(R.id.txvFenChengAmount).setText(NumberUtils.getPrice(totalAmount));
    }

    /**
     * Level 0 renders model-number rows and level 1 renders product rows. Any other level throws.
     */
    class InnerAdapter extends NLevelTreeNodeAdapter{
        public InnerAdapter(Context context, List<NLevelTreeNode> nodeList) {
            super(context, nodeList);
        }

        @Override
        public void convertView(ViewHolder viewHolder, NLevelTreeNode nodeEntity, int position) {
            TS87_SalePutProductEntity tag = (TS87_SalePutProductEntity) nodeEntity.getTag();
            switch (nodeEntity.getLevel()){
                case 0:
                    convertView_ModelNumber(viewHolder,nodeEntity,tag);
                    break;
                case 1:
                    convertView_ProductInfo(viewHolder,tag);
                    break;
                default:
                    throw new RuntimeException();
            }
        }

        private void convertView_ModelNumber(ViewHolder viewHolder, NLevelTreeNode nodeEntity,TS87_SalePutProductEntity tag){
            viewHolder.getImageView(R.id.iv_groupshow).setImageResource(
                    nodeEntity.isExpanded() ? R.drawable.ic_expand_up : R.drawable.ic_expand_down
            );
            viewHolder.getTextView(R.id.tv_sell_title).setText(tag.getModuleNumber());
            // Shows the running total stored on the node, not a fresh sum.
            viewHolder.getTextView(R.id.txvMoney).setText(NumberUtils.getPrice(nodeEntity.getTag(TREE_NODE_TAG_KEY_BIGD_TOTAL_MONEY)));
        }

        private void convertView_ProductInfo(ViewHolder viewHolder, TS87_SalePutProductEntity entity) {
            viewHolder.getTextView(R.id.txvType).setText(C042.getUseTypeLongName(entity.getUseTypeKey()));
            C042.setTextViewStyleByUseTypeKey(mContext, viewHolder.getTextView(R.id.txvType), entity.getUseTypeKey());
            viewHolder.getTextView(R.id.txvProductName).setText(entity.getProductName());
            viewHolder.getTextView(R.id.txvCount).setText(NumberUtils.getInt(entity.getCount()));
            viewHolder.getTextView(R.id.txvProductUnit).setText(entity.getProductUnit());
            // A blank sale price shows an empty cell instead of a formatted number.
            viewHolder.getTextView(R.id.txvProductPrice).setText(TextUtils.isEmptyOrOnlyWhiteSpace(entity.getSalePrice()) ? "" : NumberUtils.getPrice(entity.getSalePrice()));
            viewHolder.getTextView(R.id.txvMoney).setText(NumberUtils.getPrice(entity.getCoin()));
        }

        @Override
        protected int getItemViewLayoutResourceId(NLevelTreeNode node) {
            switch (node.getLevel()){
                case 0:
                    return R.layout.jml_xlsbsh_list_item_detail_modelnumber;
                case 1:
                    return R.layout.jml_xlsbsh_list_item_detail_item;
                default:
                    throw new RuntimeException();
            }
        }
    }

}

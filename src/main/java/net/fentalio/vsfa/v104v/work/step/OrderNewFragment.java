/*
 * Builds a customer order from the orderable product catalogue: a category or brand list filters
 * the product list, and the user picks products, counts and prices through row buttons, text
 * watchers, a keyword search with history, and bar code scanning. All adapters share three
 * structures, mHadChoicedProductList, choicedPrductCountMap and choicedPrductPriceMap, and after
 * each change they refresh the badges in mProductCategoryCountMap and the live total. initData
 * must run first, because it loads the products and promotion tiers that every later step reads.
 * save turns the selection into ordinary and gift detail lines, splits them into one order per
 * dealer, applies the discount and stores everything in OrderNewManager. restoreFromLastHistory
 * reads that stored state back.
 */
package net.fentalio.vsfa.v104v.work.step;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;
import net.fentalio.vsfa.v003v.component.AutocomplateCleanableEditText;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v104v.work.WorkBySelectRouteDetailActivity;
import net.fentalio.vsfa.v104v.work.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.MS66_SalePromotionEntity;

/**
 * Acts as the click, item-click, radio and discount-dialog listener for its own views, so onClick,
 * onItemClick and onCheckedChanged tell events apart by view ID or adapter type instead of using
 * separate listener objects.
 */
public class OrderNewFragment extends WorkBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, OrderDisCountDialog.OnChangeNumberListener {
    /**
     * Requested delivery date, first in yyyy-MM-dd form from the restored order or from
     * getTomorroDate; save rewrites this same field to the longer yyyy-MM-dd HH:mm:ss SSS form
     * before setting it on each order.
     */
    protected String stringOrderDate;
    /**
     * Discount as a percentage string from OrderDisCountDialog or a restored order, so 95 means 95
     * percent of the sum is charged; blank or unparseable text reads as 0, which means no
     * discount.
     */
    protected String StringOrderDisCount;
    protected String stringOrderMark;
    /**
     * When non-blank, save uses it as the order-number base after dropping its last two
     * characters, which are the two-digit suffix that getOrderEntity appends.
     */
    protected String modifyOrderNumbder;
    /**
     * When non-blank, getOrderEntity uses it in place of getVisitRecordID() for every order it
     * builds.
     */
    protected String modifyOrderVisitRecordID;

    /**
     * Product ID to product, built in initData from the orderable list; save and
     * restoreFromLastHistory use it to turn detail-line product IDs back into products and dealer
     * IDs.
     */
    protected Map<String, ProductEntity> mProductIdAndEntityMap;

    /**
     * Ordinary detail lines; changeProduct2OrderInfo rebuilds it from the selection on every save,
     * so the lines added during restore are replaced at that point.
     */
    protected final List<TS08_OrderDetailEntity> mOrderDetailEntityList = new ArrayList<>();
    /**
     * Product ID to the gift detail line that product earned, stored as a Parcelable; each product
     * holds at most one, because addPromotionProduct removes the old entry before computing a new
     * one.
     */
    protected final Bundle mProductIdAndPromotionOrderDetailEntityMap = new Bundle();
    /**
     * Product ID to the readable promotion hint from getPromotionInfo, which both product adapters
     * show under a row.
     */
    protected final Bundle mProductIdAndPromotionInfoMap = new Bundle();
    /**
     * Product ID to every single-product promotion tier for that product; getBestPromotionType
     * chooses among them.
     */
    protected final Map<String, List<MS66_SalePromotionEntity.TypeA>> mProductIdAndTypeAEntityMap = new HashMap<>();
    protected final Map<String, MS66_SalePromotionEntity> mPromotionIdAndEntityMap = new HashMap<>();
    /**
     * Gift rule per promotion: which product is given, how many per reached tier, and the extra
     * price; both addPromotionProduct and getPromotionInfo read it.
     */
    protected final Map<String, MS66_SalePromotionEntity.WayA> mPromotionIdAndWayAEntityMap = new HashMap<>();
    /**
     * One TypeA per promotion ID; when several tiers share a promotion ID, the one loaded last in
     * initData is kept.
     */
    protected final Map<String, MS66_SalePromotionEntity.TypeA> mPromotionIdAndTypeAEntityMap = new HashMap<>();
    protected final Map<String, MS66_SalePromotionEntity.TypeB> mPromotionIdAndTypeBEntityMap = new HashMap<>();
    /**
     * Set by restoreFromLastHistory when a saved gift line names a promotion that is no longer
     * loaded; nothing in this class sets it back to false.
     */
    protected boolean isLostPromotion = false;

    private List<ProductPinLeiOrFenLeiEntity> fenLeiOrPinList;
    /**
     * Checked radio button; it decides whether products are matched and badges counted by belong
     * key (rad_belong) or by category key (any other value).
     */
    private int checkTypeKeyId = R.id.rad_category;
    private List<ProductEntity> mProductEntityList;// 所有的产品,客户权限内的所有品;
    private List<ProductEntity> mHadChoicedProductList;// 客户已经选择的产品列表
    private List<ProductEntity> mSearchProductList;// 关键字搜索的产品
    private List<String> mSearchProductKeyHistoryList;// 搜索关键字
    private InnerProductCategoryAdapter mAdapter;
    private InnerProductChoiceAdapter mChoicedAdapter;
    private InnerProductAdapter mProductAdapter;
    private InnerProductAdapter mSearchAdapter;
    private LinearLayout layout_had_choiced_container;
    private LinearLayout layout_search_container;
    private TextView txv_choicedCount;
    private AutocomplateCleanableEditText ext_search;
    private ListView listView_had_search;
    /**
     * Cursor into choicedPositiosIndexList for repeated clicks; -1 means the next jump goes to the
     * first position.
     */
    private int lastClickViewClickCount = -1;//上次点击的次数
    private ListView mListViewProduct;
    /**
     * The header box or category row highlighted last; its background is reset when another one is
     * chosen.
     */
    private View lastClickView;
    private Map<String, Integer> choicedPrductCountMap;//所有产品的选中数量信息，产品id为key
    private Map<String, Double> choicedPrductPriceMap;//所选中产品的价格信息，产品id为key
    /**
     * A second click on the same position refilters and also starts jumping through chosen
     * products; -1 means no row is highlighted.
     */
    private int lastClickProductCategoryPosition = -1;//上次点击三级分类点击的点击位置
    private Map<String, Integer> mProductCategoryCountMap;// 产品分类数量统计集合//用于品类后面的计数
    /**
     * Positions of chosen products within the list shown now, sorted ascending, that
     * skip2ChoicedIndex walks through.
     */
    private List<Integer> choicedPositiosIndexList;// 已经点过的产品的角标集合
    private TextView txvOrderDisAmount;
    /**
     * Dealer count for the customer, -1 until save first queries it; later saves reuse the cached
     * value for the fragment's lifetime.
     */
    private int mDealerCount = -1;

    /**
     * Creates the manager on first use, keyed by the template TID parsed from the fragment
     * arguments, or by an empty key when the JSON yields no entity; later calls return the same
     * instance, so save and restore share its state.
     */
    protected final OrderNewManager getOrderManager() {
        if (mOrderManager == null) {
            MS137_WorkTemplateEntity templateEntity = JsonUtils.fromJson(getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
            mOrderManager = new OrderNewManager(templateEntity != null ? templateEntity.getTID() : "");
        }
        return mOrderManager;
    }

    private OrderNewManager mOrderManager;

    /**
     * The collections exist before onCreateView runs, so initData and the preselect and restore
     * steps can fill them before any view or adapter is created.
     */
    public OrderNewFragment() {
        fenLeiOrPinList = new ArrayList<>();
        mHadChoicedProductList = new ArrayList<>();
        choicedPrductCountMap = new HashMap<>();
        choicedPrductPriceMap = new HashMap<>();
        choicedPositiosIndexList = new ArrayList<>();
        mSearchProductList = new ArrayList<>();
        mSearchProductKeyHistoryList = new ArrayList<>();
        mProductCategoryCountMap = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters. initData loads the product list and the promotion maps that every later
        // step reads. Last-order preselection runs before the saved state is restored, so restored
        // counts overwrite the 0 counts it puts. Category badges are counted last, from the final
        // selection, unless saved counts were restored.
        initData();
        //初始化选中的产品信息，如果是按照上次订货来，就需要加载上次订货的信息
        if (new WorkBySelectRouteDetailActivity.DialogShowState().getIsLoadLastOrderProduct()){
            initChoicedProductFromLastOrder();
        }
        // Category counts from the manager are merged; initProductCategoryNoticeCount counts the
        // selected products only when the manager holds no saved counts.
        restoreFromLastHistory();
        Map<String, Integer> savedCategoryCount = getOrderManager().getProDuctCategoryTypeCount();
        if (savedCategoryCount == null || savedCategoryCount.isEmpty()) {
            initProductCategoryNoticeCount();
        } else {
            mProductCategoryCountMap.putAll(savedCategoryCount);
        }
        // Falls back to tomorrow only when restoreFromLastHistory found no saved delivery date.
        stringOrderDate = TextUtils.isEmpty(stringOrderDate) ? getTomorroDate() : stringOrderDate;
        View view = inflater.inflate(R.layout.work_order_new, container, false);
        RelativeLayout txvChoiced = (RelativeLayout) view.findViewById(R.id.layout_choiced);//已选择框
        txvChoiced.setOnClickListener(this);
        // 设置背景颜色
        txvChoiced.setBackgroundResource(R.color.listnormal);
        // The chosen-products box starts highlighted and visible, so it is the first view whose
        // background is reset when another box or category is clicked.
        lastClickView = txvChoiced;
        txv_choicedCount = (TextView) view.findViewById(R.id.txv_choicedCount);// 已选择角标
        View txvSearch = view.findViewById(R.id.layout_search);
        txvSearch.setOnClickListener(this);
        TextView txvAllProduct = (TextView) view.findViewById(R.id.txv_all_product);
        txvAllProduct.setOnClickListener(this);
        layout_search_container = (LinearLayout) view.findViewById(R.id.layout_search_container);
        layout_search_container.setVisibility(View.GONE);
        View imsScan = view.findViewById(R.id.im_scan);
        imsScan.setOnClickListener(this);
        View imgSearch = view.findViewById(R.id.img_search);
        imgSearch.setOnClickListener(this);
        ext_search = (AutocomplateCleanableEditText) view.findViewById(R.id.ext_search);
        // With a threshold of 1 and the touch listener below, the key-history drop-down opens as
        // soon as the field is touched.
        ext_search.setThreshold(1);
        ext_search.setOnItemClickListener(this);
        ext_search.setAdapter(new InnerProductSearcKeyHistoryAdapter(getActivity(), mSearchProductKeyHistoryList));
        ext_search.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!ext_search.isPopupShowing()) {
                    ext_search.showDropDown();
                }
                // Returning false lets the field still handle the touch normally, for example
                // taking focus, after the drop-down opens.
                return false;
            }
        });
        RadioGroup rgGroup = (RadioGroup) view.findViewById(R.id.grp_category);
        rgGroup.setOnCheckedChangeListener(this);
        listView_had_search = (ListView) view.findViewById(R.id.listView_had_search_product);
        mSearchAdapter = new InnerProductAdapter(getActivity(), mSearchProductList);
        listView_had_search.setAdapter(mSearchAdapter);
        ListView listView = (ListView) view.findViewById(R.id.listview_pro_category);
        listView.setAdapter(mAdapter = new InnerProductCategoryAdapter(getActivity(), fenLeiOrPinList));  // 产品分类列表
        listView.setOnItemClickListener(this);
        // C401 goes with the initial checkTypeKeyId of rad_category, so the category list and the
        // product matching start in step.
        mAdapter.filter("C401");// 初始化的时候在加载一次当前的分类列表
        mListViewProduct = (ListView) view.findViewById(R.id.listView_product);
        mListViewProduct.setAdapter(mProductAdapter = new InnerProductAdapter(getActivity(), mProductEntityList));
        // The product list starts with every product that has a category key; category clicks
        // later replace its items through setItems.
        mProductAdapter.filter("全部");
        layout_had_choiced_container = (LinearLayout) view.findViewById(R.id.layout_had_choiced_container);//已选择列表
        layout_had_choiced_container.setVisibility(View.GONE);
        ListView listView_had_choiced = (ListView) view.findViewById(R.id.listView_had_choiced_product);
        listView_had_choiced.setAdapter(mChoicedAdapter = new InnerProductChoiceAdapter(getActivity(), mHadChoicedProductList));
        txvOrderDisAmount = (TextView) view.findViewById(R.id.txvOrderDisAmount);
        // Starts on the chosen-products panel, to match the highlighted box.
        changeListViewVisibility(View.VISIBLE, View.GONE, View.GONE);// 隐藏搜索结果listView
        changeChoicedTextView();
        return view;
    }

    /**
     * 头部如果有角标显示就设置角标
     * 如果有选择的产品隐藏角标
     */
    private void changeChoicedTextView() {
        // Must be called after any change to mHadChoicedProductList; the adapter callbacks call it
        // themselves.
        if (mHadChoicedProductList.size() > 0) {
            txv_choicedCount.setText(String.valueOf(mHadChoicedProductList.size()));
            txv_choicedCount.setVisibility(View.VISIBLE);
        } else {
            txv_choicedCount.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化显示的界面信息（1、已经选择的产品，2、产品分类，3、产品列表，4、搜索结果控件）
     *
     * @param choicedLayoutVisibility  已经选择的产品的为显示还是隐藏
     * @param searchResultVisibility   产品搜索结果的控件的现实隐藏
     * @param productListViewVisiblity 产品列表的显示隐藏
     */
    private void changeListViewVisibility(int choicedLayoutVisibility, int searchResultVisibility, int productListViewVisiblity) {
        layout_had_choiced_container.setVisibility(choicedLayoutVisibility);
        layout_search_container.setVisibility(searchResultVisibility);
        mListViewProduct.setVisibility(productListViewVisiblity);
    }

    /**
     * 把选择的产品数据转换成一个orderEntity集合
     * 从已选产品列表中获取值
     */
    private void changeProduct2OrderInfo() {
        // Cleared first so that repeated saves do not pile up lines; each chosen product then
        // yields exactly one ordinary line.
        mOrderDetailEntityList.clear();
        for (ProductEntity entity : mHadChoicedProductList) {
            // Every path that adds a product to mHadChoicedProductList also puts a count for it,
            // and this unboxing relies on that.
            int proCount = choicedPrductCountMap.get(entity.getTID());
            String proPrice = entity.getNewPrice();
            // A price typed in the row overrides the product's suggested price, so a suggested
            // 12.00 with a typed 11.5 gives a line priced at 11.5.
            Double newPrice = choicedPrductPriceMap.get(entity.getTID());
            if (newPrice != null){
                proPrice = String.valueOf(newPrice);
            }
            mOrderDetailEntityList.add(setOrderdetailEntity(entity, proCount, Utils.obj2double(proPrice, 0.0)));
            // Recomputes this product's gift line and hint from its final count.
            addPromotionProduct(entity.getTID(), entity.getProductUnit(), proCount);
        }
    }

    /**
     * 添加促销产品到明细中
     *
     * @param proId         产品的id
     * @param proUnit       产品的单位
     * @param buyedProCount 选择产品的数量
     */
    private void addPromotionProduct(String proId, String proUnit, int buyedProCount) {
        // The old gift and hint are dropped first, so a lowered count or a lost tier leaves no
        // stale gift behind.
        mProductIdAndPromotionOrderDetailEntityMap.remove(proId);
        mProductIdAndPromotionInfoMap.remove(proId);
        if (buyedProCount == 0) return;
        List<MS66_SalePromotionEntity.TypeA> typeA_Entities = mProductIdAndTypeAEntityMap.get(proId);
        if (typeA_Entities == null || typeA_Entities.size() == 0)//单品促销表中没有该产品
            return;
        // Null when no tier is reached, for example 4 bought against a lowest threshold of 5, and
        // then no gift is added.
        MS66_SalePromotionEntity.TypeA selectedTypeA = getBestPromotionType(buyedProCount, typeA_Entities);
        if (selectedTypeA == null) return;
        //赠送几份
        int sendSuitsCount = buyedProCount / Utils.obj2int(selectedTypeA.getProductCount(), -1);
        if (sendSuitsCount <= 0) return;

        //到WayA中获取有几份的赠送信息
        MS66_SalePromotionEntity.WayA wayA = mPromotionIdAndWayAEntityMap.get(selectedTypeA.getSalePromotionID());
        if (wayA == null) {
            LogEx.e(this.getClass().getName(), "单品促销找不到WayA赠送策略", proId, selectedTypeA.getSalePromotionID());
            return;
        } else {
            // A gift count that fails to parse (the -1 default) or equals 0 is logged and gives no
            // gift line.
            int productCount = Utils.obj2int(wayA.getProductCount(), -1);
            if (productCount == -1) {
                LogEx.e(this.getClass().getName(), "WayA赠品策略数量转换int失败", proId, wayA.getSalePromotionID(), wayA.getProductCount());
                return;
            } else if (productCount == 0) {
                LogEx.e(this.getClass().getName(), "WayA赠品策略数量设置错误不该为0", proId, wayA.getSalePromotionID(), wayA.getProductCount());
                return;
            }
            // -1 marks a wage that failed to parse; 0 is valid and produces a free gift.
            double wage = Utils.obj2double(wayA.getWage(), -1.0);
            if (wage == -1) {
                LogEx.e(this.getClass().getName(), "WayA赠品价格转换double失败", proId, wayA.getSalePromotionID(), wayA.getWage());
                return;
            }
            TS08_OrderDetailEntity typeAOrderDetailEntity = new TS08_OrderDetailEntity();
            typeAOrderDetailEntity.setTID(RandomUtils.getRrandomUUID());
            typeAOrderDetailEntity.setIsDelete("0");
            typeAOrderDetailEntity.setOrderID(null);
            typeAOrderDetailEntity.setProductID(wayA.getProductID());
            typeAOrderDetailEntity.setProductName(wayA.getProductName());
            typeAOrderDetailEntity.setProductUnit(wayA.getProductUnit());
            typeAOrderDetailEntity.setSpec(wayA.getSpec());
            // Worked case: 2 sets of a 3-per-set gift at wage 1.5 give count 6, price 1.5 and sum
            // 9.
            typeAOrderDetailEntity.setCount(NumberFormatUtils.getInt(sendSuitsCount * productCount));
            typeAOrderDetailEntity.setPrice(NumberFormatUtils.getPrice(wage));
            typeAOrderDetailEntity.setSum(NumberFormatUtils.getPrice(wage * sendSuitsCount * productCount));
            // 02 marks gift lines, and restoreFromLastHistory uses it to tell them apart from the
            // ordinary 01 lines built by setOrderdetailEntity.
            typeAOrderDetailEntity.setUseTypeKey("02");
            typeAOrderDetailEntity.setSalePromotionID(selectedTypeA.getSalePromotionID());
            mProductIdAndPromotionOrderDetailEntityMap.putParcelable(proId, typeAOrderDetailEntity);
            mProductIdAndPromotionInfoMap.putString(proId, getPromotionInfo(proUnit, selectedTypeA));
        }
    }

    /**
     * Chooses the reached tier with the largest threshold; a tier counts as reached when the
     * bought count divided by its threshold truncates to at least 1. With tiers of 5 and 10,
     * buying 12 selects 10, buying 7 selects 5 and buying 4 selects none. Tiers whose threshold
     * fails to parse or is zero are logged and skipped, and among equal thresholds the first one
     * seen is kept.
     */
    private MS66_SalePromotionEntity.TypeA getBestPromotionType(int buyedProCount, List<MS66_SalePromotionEntity.TypeA> typeA_Entities) {
        MS66_SalePromotionEntity.TypeA selectedTypeA = null;
        double currentSelectedProductCount = 0;
        for (MS66_SalePromotionEntity.TypeA typeA : typeA_Entities) {
            double proCount = Utils.obj2double(typeA.getProductCount(), -1.0);
            if (proCount == -1) {
                LogEx.e(this.getClass().getName(), "单品促销策略数量转换失败", typeA.getProductID(), typeA.getSalePromotionID(), typeA.getProductCount());
                continue;
            } else if (proCount == 0) {
                LogEx.e(this.getClass().getName(), "单品促销策略数量设置错误不该为0", typeA.getProductID(), typeA.getSalePromotionID(), typeA.getProductCount());
                continue;
            }
            if ((int) (buyedProCount / proCount) != 0 && proCount > currentSelectedProductCount) {
                selectedTypeA = typeA;
                currentSelectedProductCount = proCount;
            }
        }
        return selectedTypeA;
    }

    /**
     * Builds the row hint and expects a WayA to exist for the tier's promotion. A zero or
     * unparseable wage gives the free form, as in 满10箱，送2瓶 followed by the gift name and spec
     * joined in quotes. A non-zero wage inserts the surcharge, as in 满10箱，加 1.5 元，送2瓶. The
     * surcharge branch prints the raw wage and gift-count strings without the
     * NumberFormatUtils.getInt formatting that the free branch applies.
     */
    protected final String getPromotionInfo(String proUnit, MS66_SalePromotionEntity.TypeA typeA) {
        MS66_SalePromotionEntity.WayA wayA = mPromotionIdAndWayAEntityMap.get(typeA.getSalePromotionID());
        StringBuilder cacheStringBuilder = new StringBuilder();
        cacheStringBuilder.append("满")
                .append(NumberFormatUtils.getInt(typeA.getProductCount()))
                .append(TextUtils.valueOfNoNull(proUnit));
        if (Utils.obj2double(wayA.getWage(), 0.0) == 0){
            cacheStringBuilder
                .append("，送")
                .append(NumberFormatUtils.getInt(wayA.getProductCount()))
                .append(wayA.getProductUnit())
                .append('“')
                .append(wayA.getProductName())
                .append(wayA.getSpec())
                .append('”');
        }else {
            cacheStringBuilder
                .append("，加 ")
                .append(wayA.getWage())
                .append(" 元，送")
                .append(wayA.getProductCount())
                .append(wayA.getProductUnit())
                .append('“')
                .append(wayA.getProductName())
                .append(wayA.getSpec())
                .append('”');
        }
        return cacheStringBuilder.toString();
    }

    /**
     * Left-hand category or brand list; each row shows its badge from mProductCategoryCountMap by
     * the entity's ID and is highlighted when it sits at lastClickProductCategoryPosition.
     */
    private class InnerProductCategoryAdapter extends BaseAdapterEx2<ProductPinLeiOrFenLeiEntity> {

        InnerProductCategoryAdapter(Context context, List<ProductPinLeiOrFenLeiEntity> entityList) {
            super(context, R.layout.work_order_product_type_list_item, entityList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ProductPinLeiOrFenLeiEntity type) {
            ((TextView) convertView.findViewById(R.id.txv_type)).setText(type.getName());
            // txv_type_count 类型角标,说明产品分类下添加产品的数量
            TextView txvTypeCount = (TextView) convertView.findViewById(R.id.txv_type_count);
            // A missing or zero count hides the badge; because the key is the entity ID, it must
            // equal the product keys used when badges are counted.
            Integer count = mProductCategoryCountMap.get(type.getID());
            if (count == null || count == 0) {
                txvTypeCount.setVisibility(View.GONE);
            } else {
                txvTypeCount.setText(String.valueOf(count));
                txvTypeCount.setVisibility(View.VISIBLE);
            }
            if (lastClickProductCategoryPosition == position) {
                convertView.setBackgroundResource(R.color.windows_bg_color);
            } else {
                convertView.setBackgroundResource(R.color.title_bar_bg_color);
            }
            return convertView;
        }

        @Override
        protected List<ProductPinLeiOrFenLeiEntity> performFiltering(List<ProductPinLeiOrFenLeiEntity> originaItems, CharSequence constraint, Object... params) {
            // A blank filter shows every entry; otherwise only entries whose code category equals
            // the given code, C401 or C402, are kept.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(constraint)) {
                return originaItems;
            }
            List<ProductPinLeiOrFenLeiEntity> itemList = new ArrayList<ProductPinLeiOrFenLeiEntity>();
            for (ProductPinLeiOrFenLeiEntity entity : originaItems) {
                if (entity.getCodeCategory().equals(constraint)) {
                    itemList.add(entity);
                }
            }
            return itemList;
        }
    }

    /**
     * Rows of the chosen-products panel. Counts and prices edited here go into the shared maps and
     * refresh the total, but only the delete button changes the category badges.
     */
    public class InnerProductChoiceAdapter extends BaseAdapterEx2<ProductEntity> implements View.OnClickListener, OrderProductCountEditTextWatcher.CompuareProduct {

        InnerProductChoiceAdapter(Context context, List<ProductEntity> entityList) {
            super(context, R.layout.work_order_new_product_item_of_choice, entityList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ProductEntity entity) {
            ((TextView) convertView.findViewById(R.id.txv_proName)).setText(entity.getProductName());

            EditText edtProductPrice = (EditText) convertView.findViewById(R.id.txv_proPrice);
            String sugestPrice = entity.getNewPrice();
            String lastOrderPriceText = entity.getLastOrderPrice();
            // The last order price wins over the suggested price when it is present and differs; a
            // price already typed for the product wins over both.
            String singlePriceText = (!TextUtils.isEmptyOrOnlyWhiteSpace(lastOrderPriceText) && !lastOrderPriceText.equals(sugestPrice)) ? lastOrderPriceText : sugestPrice;
            Double setNewPrice = choicedPrductPriceMap.get(entity.getTID());
            if(setNewPrice != null){
                singlePriceText = String.valueOf(setNewPrice);
            }
            setAdapterEditTextPriceWatcher(edtProductPrice,singlePriceText,entity,this);

            Double supplyNewMinPrice = Utils.obj2double(entity.getNewMinPrice(),0d);
            Double supplyNewMaxPrice = Utils.obj2double(entity.getNewMaxPrice(),0d);
            // Price editing is open only when both limits parse to non-zero values; otherwise the
            // row keeps the price it shows.
            if(supplyNewMaxPrice == 0 || supplyNewMinPrice == 0){
                edtProductPrice.setEnabled(false);
            }else {
                edtProductPrice.setEnabled(true);
            }

            ((TextView) convertView.findViewById(R.id.txv_proUnit)).setText(entity.getProductUnit());

            EditText edtProduct = (EditText) convertView.findViewById(R.id.edt_product_count);
            // A count of 0 shows as an empty field, so a product that was just picked shows a
            // blank count instead of 0.
            String editTextProduct = "";
            if (choicedPrductCountMap.containsKey(entity.getTID())) {
                Integer curProCount = choicedPrductCountMap.get(entity.getTID());
                if (curProCount != null && curProCount > 0) {
                    editTextProduct = String.valueOf(curProCount);
                }
            }
            // No check icon is passed, because this panel lists only chosen products.
            setAdapterEditTextCountWatcher(edtProduct, editTextProduct, entity, null, this);
            Button btnAdd = (Button) convertView.findViewById(R.id.btn_add);
            btnAdd.setOnClickListener(this);
            btnAdd.setTag(entity);
            Button btnSubtract = (Button) convertView.findViewById(R.id.btn_subtract);
            btnSubtract.setOnClickListener(this);
            btnSubtract.setTag(entity);
            ImageView imsDelete = (ImageView) convertView.findViewById(R.id.img_delete);
            imsDelete.setOnClickListener(null);
            imsDelete.setTag(entity);
            imsDelete.setOnClickListener(this);
            LinearLayout layoutPromotion = (LinearLayout) convertView.findViewById(R.id.linearLayoutPromotion);
            TextView txvPromotion = (TextView) convertView.findViewById(R.id.txvPromotionInfo);
            // The hint appears only when the product has tiers and a hint text is stored; that
            // text is written by addPromotionProduct during save and by restoreFromLastHistory,
            // not when a count changes in this row.
            List<MS66_SalePromotionEntity.TypeA> typeA_Entities = mProductIdAndTypeAEntityMap.get(entity.getTID());
            if (typeA_Entities == null || typeA_Entities.size() == 0) {
                layoutPromotion.setVisibility(View.GONE);
            } else {
                if (mProductIdAndPromotionInfoMap.containsKey(entity.getTID())) {
                    txvPromotion.setText(mProductIdAndPromotionInfoMap.getString(entity.getTID()));
                    layoutPromotion.setVisibility(View.VISIBLE);
                } else {
                    layoutPromotion.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            ProductEntity productEntity = (ProductEntity) v.getTag();
            Integer proCount = choicedPrductCountMap.get(productEntity.getTID());
            int proCurrentCount = 0;
            if (proCount != null) {
                proCurrentCount = proCount;//如果已经选择了，就在当前的基础上加或者减；
            }
            switch (v.getId()) {
                case R.id.btn_add:
                    choicedPrductCountMap.put(productEntity.getTID(), ++proCurrentCount);
                    break;
                case R.id.btn_subtract:
                    // Subtract stops at 0, and the product stays chosen with count 0 until it is
                    // deleted.
                    if (proCurrentCount > 0)
                        choicedPrductCountMap.put(productEntity.getTID(), --proCurrentCount);
                    break;
                case R.id.img_delete:
                    // Delete drops the product from the selection and from the count map, and
                    // lowers the badge under its category key, never below 0.
                    mHadChoicedProductList.remove(productEntity);  // 点击删除的时候同时删除产品分类数量角标，分类
                    choicedPrductCountMap.remove(productEntity.getTID());
                    Integer categoryCount = mProductCategoryCountMap.get(productEntity.getProductCategoryKey());
                    if (categoryCount != null && categoryCount > 0) {
                        mProductCategoryCountMap.put(productEntity.getProductCategoryKey(), categoryCount - 1);
                    }
                    changeChoicedTextView();
                    mAdapter.refresh();
                    break;
            }
            // After every button this list and the total are refreshed, so the row shows the new
            // count.
            refresh();
            refreshToaltAmountStatus();
        }

        @Override
        public void afterCompareCount(ProductEntity entity, int count) {
            Integer oldCount = choicedPrductCountMap.get(entity.getTID());
            if (oldCount == null) {
                choicedPrductCountMap.put(entity.getTID(), count);
            }else{
                choicedPrductCountMap.put(entity.getTID(),count);
            }
            if (!mHadChoicedProductList.contains(entity)) {
                mHadChoicedProductList.add(entity);
            }
            refreshToaltAmountStatus();
        }

        @Override
        public void afterComparePrice(ProductEntity entity, double newPrice) {
            choicedPrductPriceMap.put(entity.getTID(),newPrice);
            refreshToaltAmountStatus();
        }
    }


    /**
     * Product rows for the all-products, category and search lists. Tapping a row or its check
     * icon toggles the selection, and the buttons or typed values change counts. Each change also
     * updates the badge under the key that checkTypeKeyId selects.
     */
    public class InnerProductAdapter extends BaseAdapterEx2<ProductEntity> implements View.OnClickListener, OrderProductCountEditTextWatcher.CompuareProduct {

        InnerProductAdapter(Context context, List<ProductEntity> entityList) {
            super(context, R.layout.work_order_new_product_item, entityList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ProductEntity entity) {
            LinearLayout linearParent = (LinearLayout) convertView.findViewById(R.id.linear_parent);
            // Listeners and tags are reset on every bind because the row view may have shown
            // another product before.
            linearParent.setOnClickListener(null);
            linearParent.setOnClickListener(InnerProductAdapter.this);
            linearParent.setTag(entity);
            ((TextView) convertView.findViewById(R.id.txv_proName)).setText(entity.getProductName());
            ImageView imsMark = (ImageView) convertView.findViewById(R.id.img_pro_mark);
            imsMark.setOnClickListener(null);
            if (mHadChoicedProductList.contains(entity)) {
                imsMark.setBackgroundResource(R.drawable.ic_work_check_view_bg_selector_checked);
            } else {
                imsMark.setBackgroundResource(R.drawable.ic_work_check_view_bg_selector_nochecked);
            }
            imsMark.setOnClickListener(InnerProductAdapter.this);
            imsMark.setTag(entity);

            EditText edtProductPrice = (EditText) convertView.findViewById(R.id.edt_product_Price);
            LinearLayout relevantLinearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutRelateInfo);
            TextView suggestPriceView = (TextView) convertView.findViewById(R.id.txv_suggest_price);
            // 最近一次的价格为空或最近一次的价格和推荐价格相同时隐藏高亮显示的价格
            String sugestPrice = entity.getNewPrice();
            String lastOrderPriceText = entity.getLastOrderPrice();
            String singlePriceText;
            // The highlighted suggested-price block shows only when a last order price exists and
            // differs from the suggested price; the field then starts from the last order price.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(lastOrderPriceText) || lastOrderPriceText.equals(sugestPrice)){
                relevantLinearLayout.setVisibility(View.GONE);
                suggestPriceView.setText("");
                singlePriceText = sugestPrice;
            }else {
                relevantLinearLayout.setVisibility(View.VISIBLE);
                suggestPriceView.setText(sugestPrice);
                singlePriceText = lastOrderPriceText;
            }
            Double setNewPrice = choicedPrductPriceMap.get(entity.getTID());
            if(setNewPrice != null){
                singlePriceText = String.valueOf(setNewPrice);
            }
            setAdapterEditTextPriceWatcher(edtProductPrice,singlePriceText,entity,this);

            Double supplyNewMinPrice = Utils.obj2double(entity.getNewMinPrice(),0d);
            Double supplyNewMaxPrice = Utils.obj2double(entity.getNewMaxPrice(),0d);
            if(supplyNewMaxPrice == 0 || supplyNewMinPrice == 0){
                edtProductPrice.setEnabled(false);
            }else {
                edtProductPrice.setEnabled(true);
            }

            ((TextView) convertView.findViewById(R.id.txv_proUnit)).setText(entity.getProductUnit());

            // 产品数量输入框
            EditText edtProduct = (EditText) convertView.findViewById(R.id.edt_product_count);
            String editTextProduct = "";
            if (choicedPrductCountMap.containsKey(entity.getTID())) {
                int curProCount = choicedPrductCountMap.get(entity.getTID());
                if (curProCount > 0) {
                    editTextProduct = String.valueOf(curProCount);
                }
            }
            // The row's check icon is handed to the watcher, so the watcher holds the icon of the
            // row currently bound.
            setAdapterEditTextCountWatcher(edtProduct, editTextProduct, entity, imsMark, this);
            Button btnAdd = (Button) convertView.findViewById(R.id.btn_add);
            btnAdd.setOnClickListener(InnerProductAdapter.this);
            btnAdd.setTag(entity);
            Button btnSubtract = (Button) convertView.findViewById(R.id.btn_subtract);
            btnSubtract.setOnClickListener(InnerProductAdapter.this);
            btnSubtract.setTag(entity);

            LinearLayout layoutPromotion = (LinearLayout) convertView.findViewById(R.id.linearLayoutPromotion);
            TextView txvPromotion = (TextView) convertView.findViewById(R.id.txvPromotionInfo);
            List<MS66_SalePromotionEntity.TypeA> typeA_Entities = mProductIdAndTypeAEntityMap.get(entity.getTID());
            if (typeA_Entities == null || typeA_Entities.size() == 0) {
                layoutPromotion.setVisibility(View.GONE);
            } else {
                if (mProductIdAndPromotionInfoMap.containsKey(entity.getTID())) {
                    txvPromotion.setText(mProductIdAndPromotionInfoMap.getString(entity.getTID()));
                    layoutPromotion.setVisibility(View.VISIBLE);
                } else {
                    layoutPromotion.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            ProductEntity productEntity = (ProductEntity) v.getTag();
            String tempKey;
            if (checkTypeKeyId == R.id.rad_belong) {
                tempKey = productEntity.getProductBelongKey();
            } else {
                tempKey = productEntity.getProductCategoryKey();
            }
            Integer curProCountInt = choicedPrductCountMap.get(productEntity.getTID());
            int curProCount = 0;
            if (curProCountInt != null) {
                curProCount = curProCountInt;//如果已经选择了，就在当前的基础上加或者减；
            }
            // Badge count for the key, read before the change and written back after the switch.
            Integer totalProductCategoryCount = mProductCategoryCountMap.get(tempKey);
            if (totalProductCategoryCount == null) {
                totalProductCategoryCount = 0;
            }
            switch (v.getId()) {
                case R.id.linear_parent:
                case R.id.img_pro_mark: // 手动点击产品事件，分类数量统计改变；
                    // Toggle: removing a chosen product drops its count and lowers the badge,
                    // never below 0; picking one adds it with count 0, unless a count already
                    // exists, and raises the badge by 1.
                    if (mHadChoicedProductList.contains(productEntity)) {
                        mHadChoicedProductList.remove(productEntity);
                        if (curProCountInt != null) {
                            choicedPrductCountMap.remove(productEntity.getTID());
                        }
                        totalProductCategoryCount = totalProductCategoryCount > 0 ? totalProductCategoryCount - 1 : totalProductCategoryCount;
                    } else {
                        if (!mHadChoicedProductList.contains(productEntity))
                            mHadChoicedProductList.add(productEntity);
                        if (curProCountInt == null)
                            choicedPrductCountMap.put(productEntity.getTID(), 0);
                        totalProductCategoryCount = totalProductCategoryCount + 1;
                    }
                    break;
                case R.id.btn_add:
                    // Add raises the count, and raises the badge too when this tap is what picks
                    // the product; the first tap gives count 1 and badge +1, and later taps change
                    // only the count.
                    choicedPrductCountMap.put(productEntity.getTID(), ++curProCount);//+分类数量
                    if (!mHadChoicedProductList.contains(productEntity)) {
                        mHadChoicedProductList.add(productEntity);
                        totalProductCategoryCount = totalProductCategoryCount + 1;
                    }
                    break;
                case R.id.btn_subtract:
                    // Subtract stops at 0 and leaves the selection and the badge as they are.
                    if (curProCount > 0) {
                        choicedPrductCountMap.put(productEntity.getTID(), --curProCount);
                    }
                    break;
            }
            refresh();
            changeChoicedTextView();
            refreshToaltAmountStatus();
            // Written even when unchanged, so the key always gains an entry holding its current
            // value.
            mProductCategoryCountMap.put(tempKey, totalProductCategoryCount);
            mAdapter.refresh();
        }

        @Override
        protected List<ProductEntity> performFiltering(List<ProductEntity> originaItems, CharSequence constraint, Object... params) {
            // Unlike the category adapter, a blank constraint yields an empty list. Otherwise a
            // product matches when its belong key (rad_belong) or its category key (rad_category)
            // equals the constraint, and 全部 under rad_category matches every product with a
            // non-blank category key.
            List<ProductEntity> itemList = new ArrayList<ProductEntity>();
            if (TextUtils.isEmptyOrOnlyWhiteSpace(constraint)) {
                return itemList;
            }
            boolean isAll = false;
            if ("全部".equals(constraint)) {// 针对是否是全部这种情况，需要额外处理
                isAll = true;
            }
            for (ProductEntity entity : originaItems) {
                if (checkTypeKeyId == R.id.rad_belong) {// 按照产品所属分类，在进行搜索分类的时候根据分类码精确查找
                    if (entity.getProductBelongKey().equals(constraint)) {
                        itemList.add(entity);
                    }
                } else if (checkTypeKeyId == R.id.rad_category) {// 品类有可能是全部和具体品类
                    if (entity.getProductCategoryKey().equals(constraint)) {
                        itemList.add(entity);
                    }
                    if (isAll && !TextUtils.isEmptyOrOnlyWhiteSpace(entity.getProductCategoryKey())) {
                        itemList.add(entity);
                    }
                }
            }
            return itemList;
        }

        @Override
        public void afterCompareCount(ProductEntity entity, int count) {
            // 判断当前操作产品是否在列表中存在，不存在点亮角标
            String tempKey;
            // Typed-count path: the count is stored, and when the product was not chosen yet it is
            // picked and the badge under the current key goes up by 1, even when the typed count
            // is 0.
            if (checkTypeKeyId == R.id.rad_belong) {
                tempKey = entity.getProductBelongKey();
            } else {
                tempKey = entity.getProductCategoryKey();
            }
            Integer totalProductCategoryCount = mProductCategoryCountMap.get(tempKey);
            if (totalProductCategoryCount == null) {
                totalProductCategoryCount = 0;
            }
            Integer oldCount = choicedPrductCountMap.get(entity.getTID());
            if (oldCount == null) {
                choicedPrductCountMap.put(entity.getTID(), count);
            } else {
                choicedPrductCountMap.put(entity.getTID(), count);
            }
            if (!mHadChoicedProductList.contains(entity)) {
                mHadChoicedProductList.add(entity);
                totalProductCategoryCount = totalProductCategoryCount + 1;
            }
            changeChoicedTextView();
            refreshToaltAmountStatus();
            mProductCategoryCountMap.put(tempKey, totalProductCategoryCount);
            mAdapter.refresh();
        }

        @Override
        public void afterComparePrice(ProductEntity entity, double newPrice) {
            choicedPrductPriceMap.put(entity.getTID(),newPrice);
            refreshToaltAmountStatus();
        }
    }

    /**
     * Drop-down for the search field that shows each earlier key as a plain one-line item.
     */
    public class InnerProductSearcKeyHistoryAdapter extends BaseAdapterEx2<String> {

        InnerProductSearcKeyHistoryAdapter(Context context, List<String> entityList) {
            super(context, android.R.layout.simple_list_item_1, entityList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, String item) {
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item);
            return convertView;
        }

    }


    /**
     * Reads back what save stored in the manager for this customer. Only the first saved order is
     * read for the date, discount and remark. Ordinary lines reselect their products with the
     * saved counts, and gift lines refill the gift and hint maps.
     */
    private void restoreFromLastHistory() {
        OrderNewManager orderManager = getOrderManager();

        List<MS30_Order> orderList = orderManager.getOrderEntityList(getCustomerID());
        if (orderList != null) {
            for (MS30_Order orderEntity : orderList) {
                StringOrderDisCount = orderEntity.getDiscount();
                stringOrderDate = orderEntity.getREQDeliverDate();
                stringOrderMark = orderEntity.getRemark();
                break;
            }
        }
        List<TS08_OrderDetailEntity> orderDetailList = orderManager.getOrderDetailEntityList(getCustomerID());
        if (orderDetailList == null) return;
        ProductEntity tempProductEntity;
        for (TS08_OrderDetailEntity orderDetailEntity : orderDetailList) {
            // Ordinary lines reselect their product with the saved count; a line whose product is
            // no longer orderable stays in mOrderDetailEntityList but is not reselected.
            if (!"02".equals(orderDetailEntity.getUseTypeKey())) {
                orderDetailEntity.setTID(RandomUtils.getRrandomUUID());
                mOrderDetailEntityList.add(orderDetailEntity);
                tempProductEntity = mProductIdAndEntityMap.get(orderDetailEntity.getProductID());
                if (tempProductEntity == null) continue;
                if (!mHadChoicedProductList.contains(tempProductEntity)) {
                    mHadChoicedProductList.add(tempProductEntity);
                }
                // A count that fails to parse restores as 0, so the product comes back chosen with
                // an empty count.
                choicedPrductCountMap.put(orderDetailEntity.getProductID(), Utils.obj2int(orderDetailEntity.getCount(), 0));
            } else {
                // A gift line is matched back to its buying product through the promotion's TypeA;
                // because that map keeps one TypeA per promotion, the product is that TypeA's
                // product ID.
                MS66_SalePromotionEntity.TypeA typeA = mPromotionIdAndTypeAEntityMap.get(orderDetailEntity.getSalePromotionID());
                if (typeA == null) {//订单明细的促销ID在促销表中找不到时，标记促销已丢失
                    isLostPromotion = true;
                } else {
                    String productID = typeA.getProductID();
                    orderDetailEntity.setTID(RandomUtils.getRrandomUUID());
                    mProductIdAndPromotionOrderDetailEntityMap.putParcelable(productID, orderDetailEntity);
                    tempProductEntity = mProductIdAndEntityMap.get(productID);
                    // Without the product the unit is null, and getPromotionInfo passes it through
                    // TextUtils.valueOfNoNull.
                    String promotionInfo = getPromotionInfo(tempProductEntity != null ? tempProductEntity.getProductUnit() : null, typeA);
                    mProductIdAndPromotionInfoMap.putString(productID, promotionInfo);
                }
            }
        }

    }

    @Override
    public void onSave() {
        save();
    }

    /**
     * Rebuilds the whole stored order from the current selection each time, so repeated calls from
     * onSave, onPageUnSelected and onSaveInstanceState are allowed. The manager is cleared first,
     * then the detail lines, the incomplete flag, the dealer split, the discount and the gift
     * lines are written in that order.
     */
    private void save() {
        getOrderManager().clear();
        changeProduct2OrderInfo();

        List<String> lackErrorList = new ArrayList<String>();
        // At most one 未完成 entry: any line with a count of 0 or less marks the customer's order as
        // incomplete.
        for (TS08_OrderDetailEntity orderDetail : mOrderDetailEntityList) {
            if (Utils.obj2int(orderDetail.getCount(), 0) <= 0) {
                lackErrorList.add("未完成");
                break;
            }
        }
        getOrderManager().setErrorList(getCustomerID(), lackErrorList);

        // Queried only once; later saves reuse the cached count.
        if (this.mDealerCount == -1) {
            this.mDealerCount = Utils.obj2int(DBHelper.getScalar(R.string.sql_order_get_dealer_count, new Object[]{getCustomerID()}), 0);
        }

        String serialNumber;
        if (TextUtils.isEmptyOrOnlyWhiteSpace(modifyOrderNumbder)) {
            serialNumber = VSfaConfig.getSerialNumber();
        } else {
            // Editing order ABC02 gives the base ABC, so the orders come out as ABC01, ABC02 and
            // so on, keeping the edited numbers.
            serialNumber = this.modifyOrderNumbder.substring(0, this.modifyOrderNumbder.length() - 2);
        }

        Map<String, MS30_Order> dealerIDAndOrderMap = new HashMap<>();
        // Reformats a yyyy-MM-dd date to yyyy-MM-dd HH:mm:ss SSS; when parsing fails the error is
        // logged and the text is saved unchanged.
        if (!TextUtils.isEmpty(stringOrderDate)) {
            try {
                Calendar calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", stringOrderDate);// 转换为yyyy-MM-dd HH:mm:ss SSS格式
                stringOrderDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendar);
            } catch (ParseException e) {
                LogEx.e(OrderNewFragment.class.getSimpleName(), e);
            }
        }
        switch (this.mDealerCount) {
            // No dealer: one order with a null dealer ID takes every line.
            case 0:
                MS30_Order orderEntity = getOrderEntity(null, serialNumber, 1);
                orderEntity.setREQDeliverDate(stringOrderDate);
                dealerIDAndOrderMap.put(null, orderEntity);
                for (TS08_OrderDetailEntity entity : mOrderDetailEntityList) {
                    // The numeric TotalSum field accumulates and its string form is rewritten
                    // after each line, so the string always matches the running sum.
                    orderEntity.TotalSum += Utils.obj2double(entity.getSum(), 0.0);
                    orderEntity.setTotalSum(orderEntity.TotalSum + "");
                    entity.setOrderID(orderEntity.getTID());
                }
                break;

            case 1:
                // One dealer: its ID is queried and one order takes every line.
                String singleDealerID = TextUtils.valueOfNoNull(DBHelper.getScalar(R.string.sql_order_get_one_dealer, new Object[]{getCustomerID()}));
                MS30_Order singleOrderEntity = getOrderEntity(singleDealerID, serialNumber, 1);
                singleOrderEntity.setREQDeliverDate(stringOrderDate);
                dealerIDAndOrderMap.put(singleDealerID, singleOrderEntity);
                for (TS08_OrderDetailEntity entity : mOrderDetailEntityList) {
                    singleOrderEntity.TotalSum += Utils.obj2double(entity.getSum(), 0.0);
                    singleOrderEntity.setTotalSum(singleOrderEntity.TotalSum + "");
                    entity.setOrderID(singleOrderEntity.getTID());
                }
                break;

            default:
                // Several dealers: lines are grouped by their product's dealer, and a new order
                // opens for each dealer in the order first met. Products from dealers A, B, A give
                // two orders: A with suffix 01 and both of its lines, B with 02. With no lines no
                // order is made, while the 0 and 1 cases always make one.
                for (TS08_OrderDetailEntity entity : mOrderDetailEntityList) {
                    String dealerID = TextUtils.valueOfNoNull(mProductIdAndEntityMap.get(entity.getProductID()).getDealerID());
                    orderEntity = dealerIDAndOrderMap.get(dealerID);
                    if (orderEntity == null) {
                        orderEntity = getOrderEntity(dealerID, serialNumber, dealerIDAndOrderMap.size() + 1);
                        orderEntity.setREQDeliverDate(stringOrderDate);
                        dealerIDAndOrderMap.put(dealerID, orderEntity);
                    }
                    orderEntity.TotalSum += Utils.obj2double(entity.getSum(), 0.0);
                    orderEntity.setTotalSum(orderEntity.TotalSum + "");
                    entity.setOrderID(orderEntity.getTID());
                }
                break;
        }
        double disCount = Utils.obj2double(StringOrderDisCount, 0.0);
        // 折扣只作用于订单的totalSum
        if (disCount > 0){
            for (MS30_Order order : dealerIDAndOrderMap.values()){
                order.setDiscount(StringOrderDisCount);
                order.setTotalSumByD(order.getTotalSum());
                order.setTotalSum(NumberFormatUtils.getPrice(Utils.obj2double(order.getTotalSum(), 0.0) * (disCount / 100.0)));
            }
        }
        // Each gift line is placed right after its product's line and takes that line's order ID,
        // so it joins the same dealer order; because totals were summed earlier, gift sums never
        // enter TotalSum.
        int actualOrderDetailCount = mOrderDetailEntityList.size() + mProductIdAndPromotionOrderDetailEntityMap.size();
        List<TS08_OrderDetailEntity> orderDetailEntityList = new ArrayList<>(actualOrderDetailCount);
        for (TS08_OrderDetailEntity orderDetailEntity : mOrderDetailEntityList) {
            orderDetailEntityList.add(orderDetailEntity);
            TS08_OrderDetailEntity giftDetail = mProductIdAndPromotionOrderDetailEntityMap.getParcelable(orderDetailEntity.getProductID());
            if (giftDetail != null) {
                giftDetail.setOrderID(orderDetailEntity.getOrderID());
                orderDetailEntityList.add(giftDetail);
            }
        }
        getOrderManager().setOrderEntity(getCustomerID(), new ArrayList<>(dealerIDAndOrderMap.values()));
        getOrderManager().setOrderDetailEntityList(getCustomerID(), orderDetailEntityList);
        // The badges are stored too, so onCreateView can restore them instead of recounting.
        getOrderManager().setProductCategoryTypeCount(mProductCategoryCountMap);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switches the left list between the two code sets and forgets the highlighted row; the
        // product list keeps its current items until another category is clicked.
        checkTypeKeyId = checkedId;
        switch (checkedId) {// 切换分类显示内容
            case R.id.rad_belong:
                mAdapter.filter("C402");
                break;
            case R.id.rad_category:
                mAdapter.filter("C401");
                break;
        }
        lastClickProductCategoryPosition = -1;
    }

    @Override
    public void onClick(View v) {
        // The header boxes share one highlight through lastClickView; clicking the search or
        // all-products box while it is already highlighted jumps through chosen products instead
        // of reopening it.
        switch (v.getId()) {
            case R.id.layout_choiced:// 已选择
                // Refreshed here because counts or prices may have changed in the other lists.
                mChoicedAdapter.refresh();
                changeListViewVisibility(View.VISIBLE, View.GONE, View.GONE);// 显示已选择订单
                // 设置点击背景
                if (lastClickView != null) lastClickView.setBackgroundResource(R.color.title_bar_bg_color);
                v.setBackgroundResource(R.color.listnormal);
                lastClickView = v;
                lastClickProductCategoryPosition = -1;
                mAdapter.refresh();
                break;
            case R.id.layout_search:
                // 显示搜索结果，重复点击时跳到已选产品的位置
                if (lastClickView != null && lastClickView.getId() == R.id.layout_search) {
                    // Positions are rebuilt only when the number of chosen products has changed
                    // since they were last taken.
                    if (choicedPositiosIndexList.size() != mHadChoicedProductList.size()) {
                        resetHadChoicedProductIndexList(mSearchProductList);
                    }
                    skip2ChoicedIndex(listView_had_search);
                } else {
                    lastClickViewClickCount = -1;
                    resetHadChoicedProductIndexList(mSearchProductList);
                    if (lastClickView != null) lastClickView.setBackgroundResource(R.color.title_bar_bg_color);
                    v.setBackgroundResource(R.color.listnormal);
                    lastClickView = v;
                    changeListViewVisibility(View.GONE, View.VISIBLE, View.GONE);// 显示分类产品列表(搜索结果)
                    lastClickProductCategoryPosition = -1;
                    mAdapter.refresh();
                }
                break;
            case R.id.img_search:
                // 执行搜索
                String searchKey = ext_search.getText().toString();
                if (TextUtils.isEmptyOrOnlyWhiteSpace(searchKey)) {
                    ToastEx.makeTextAndShowShort("请输入关键字");
                } else {
                    // Every non-blank key is added to the history, repeats included.
                    mSearchProductKeyHistoryList.add(searchKey);
                    searchProduct(searchKey);
                }
                break;
            case R.id.im_scan:
                // Request code 1 is the code that onActivityResult checks for.
                QrScanHelper.startForResult(this, 1);
                break;
            case R.id.txv_all_product://客户全部产品,默认客户权限内的所有产品
                // Filtered from the full original list, so any category filter applied earlier is
                // ignored.
                List<ProductEntity> curAllProductList = mProductAdapter.performFiltering(mProductAdapter.getOriginaItems(), "全部");
                if (lastClickView != null && lastClickView.getId() == R.id.txv_all_product) {
                    if (choicedPositiosIndexList.size() != mHadChoicedProductList.size()) {
                        resetHadChoicedProductIndexList(curAllProductList);
                    }
                    skip2ChoicedIndex(mListViewProduct);
                } else {
                    lastClickViewClickCount = -1;
                    resetHadChoicedProductIndexList(curAllProductList);
                    if (lastClickView != null) lastClickView.setBackgroundResource(R.color.title_bar_bg_color);
                    v.setBackgroundResource(R.color.listnormal);
                    lastClickView = v;
                    lastClickProductCategoryPosition = -1;
                    changeListViewVisibility(View.GONE, View.GONE, View.VISIBLE);// 显示全部产品列表
                    mAdapter.refresh();// 恢复选择框的状态
                    mProductAdapter.setItems(curAllProductList);
                    mProductAdapter.refresh();
                }
                break;
        }
    }


    /**
     * 跳转到已经点击过的位置
     */
    private void skip2ChoicedIndex(ListView listView) {
        // Cycles through the sorted positions and wraps after the last. With [2, 7, 9] and the
        // cursor at -1, clicks select 2, 7 and 9, then the cursor resets and selects 2 again; an
        // empty list only resets the cursor.
        if (lastClickViewClickCount >= choicedPositiosIndexList.size() - 1) {
            lastClickViewClickCount = -1;
        }
        if (choicedPositiosIndexList.size() == 0) {
            return;
        }
        lastClickViewClickCount++;
        listView.setSelection(choicedPositiosIndexList.get(lastClickViewClickCount));
    }

    /**
     * Maps each chosen product to its index in the shown list through indexOf, skips products not
     * shown there, and sorts so that jumps run top to bottom.
     */
    private void resetHadChoicedProductIndexList(List<ProductEntity> targetProductList) {
        choicedPositiosIndexList.clear();
        for (ProductEntity choicedProductEntity : mHadChoicedProductList) {
            int index = targetProductList.indexOf(choicedProductEntity);
            if (index != -1) {
                choicedPositiosIndexList.add(index);
            }
        }
        Collections.sort(choicedPositiosIndexList);
    }

    private void getLastOrder() {
        MS30_Order.OrderDao dao = new MS30_Order.OrderDao(getActivity());
        dao.getListOrder();
    }

    /**
     * @param edtProduct       产品数量输入框
     * @param aString          显示的产品数量
     * @param tempEntity       每一个具体的产品
     * @param triggerImageView 产品的勾选图标，可为null
     * @param compuareProduct  数量改变后的回调
     */
    private void setAdapterEditTextCountWatcher(EditText edtProduct, String aString, ProductEntity tempEntity, ImageView triggerImageView, OrderProductCountEditTextWatcher.CompuareProduct compuareProduct) {

        // Rebinds a count field to a product on a row that may be reused. The previous watcher,
        // found in the tag, is removed before setText, so the new text is not reported for the old
        // product. The watcher is cached on the product so each product keeps one instance, then
        // attached and stored in the tag for the next rebind.
        if (edtProduct.isFocusable()) {
            edtProduct.clearFocus();
        }
        OrderProductCountEditTextWatcher orderProductCountEditTextWatcher = (OrderProductCountEditTextWatcher) edtProduct.getTag();
        if (orderProductCountEditTextWatcher != null) {
            edtProduct.removeTextChangedListener(orderProductCountEditTextWatcher);
        }

        edtProduct.setText(aString);
        edtProduct.setSelection(edtProduct.length());
        //首次进入，没有生成，实例化生成一个同时给当前文本框赋值赋值就加，增加删除都是当前的值操作
        orderProductCountEditTextWatcher = tempEntity.getOrderTextWatch();
        if (orderProductCountEditTextWatcher == null) {
            orderProductCountEditTextWatcher = new OrderProductCountEditTextWatcher();
            tempEntity.setOrderTextWatch(orderProductCountEditTextWatcher);
        }
        orderProductCountEditTextWatcher.setProductEntity(tempEntity, compuareProduct);
        if (triggerImageView != null) {
            orderProductCountEditTextWatcher.setCurrentCheckImageView(triggerImageView);
        }
        edtProduct.addTextChangedListener(orderProductCountEditTextWatcher);
        edtProduct.setTag(orderProductCountEditTextWatcher);
    }

    private void setAdapterEditTextPriceWatcher(EditText edtProductPrice,String productPrice,ProductEntity tempEntity,OrderProductCountEditTextWatcher.CompuareProduct compuareProduct){
        // Same rebinding steps as for the count field, applied to the price, with the text
        // formatted by NumberFormatUtils.getPrice first; a focus listener also corrects the typed
        // price when the field loses focus.
        if(edtProductPrice.isFocusable()){
            edtProductPrice.clearFocus();
        }
        OrderProductPriceEditTextWatcher orderProductPriceEditTextWatcher = (OrderProductPriceEditTextWatcher) edtProductPrice.getTag();
        if(orderProductPriceEditTextWatcher != null){
            edtProductPrice.removeTextChangedListener(orderProductPriceEditTextWatcher);
        }
        productPrice = NumberFormatUtils.getPrice(productPrice);
        edtProductPrice.setText(productPrice);
        edtProductPrice.setSelection(edtProductPrice.length());
        orderProductPriceEditTextWatcher = tempEntity.getOrderPriceTextWatch();
        if(orderProductPriceEditTextWatcher == null){
            orderProductPriceEditTextWatcher = new OrderProductPriceEditTextWatcher();
            tempEntity.setOrderPriceTextWatch(orderProductPriceEditTextWatcher);
        }
        orderProductPriceEditTextWatcher.setProductEntity(tempEntity,compuareProduct);
        edtProductPrice.addTextChangedListener(orderProductPriceEditTextWatcher);
        edtProductPrice.setTag(orderProductPriceEditTextWatcher);
        edtProductPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                OrderProductPriceEditTextWatcher wather = (OrderProductPriceEditTextWatcher) v.getTag();
                ProductEntity productEntity = wather.getProductEntity();
                EditText editText = (EditText) v;
                String singlePriceStr = editText.getText().toString();
                Double singlePrice = Utils.obj2double(singlePriceStr,-1d);
                Double supplyNewMinPrice = Utils.obj2double(productEntity.getNewMinPrice(),0d);
                Double supplyNewMaxPrice = Utils.obj2double(productEntity.getNewMaxPrice(),0d);

                // On leaving the field, blank text goes back to the suggested price, a price below
                // the minimum to the minimum and one above the maximum to the maximum; with limits
                // 5 and 8, 9 becomes 8, 3 becomes 5 and 6 stays. Text that fails to parse reads as
                // -1 and so becomes the minimum, and the new text passes through the attached
                // price watcher.
                if(!hasFocus){
                    if(TextUtils.isEmptyOrOnlyWhiteSpace(singlePriceStr)){
                        editText.setText(productEntity.getNewPrice());
                    }else if(singlePrice < supplyNewMinPrice){
                        editText.setText(productEntity.getNewMinPrice());
                    }else if (singlePrice > supplyNewMaxPrice){
                        editText.setText(productEntity.getNewMaxPrice());
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Category row: products are filtered by the entity ID against the key that checkTypeKeyId
        // selects, then shown. Clicking the same row again also jumps to the next chosen product,
        // while a new row resets the jump cursor.
        if (parent.getAdapter() instanceof InnerProductCategoryAdapter) {
            boolean isNewCategory = false;
            if (lastClickProductCategoryPosition != position) {
                isNewCategory = true;//true代表是新选择的分类，不是重复点击
            }
            lastClickProductCategoryPosition = position;
            ProductPinLeiOrFenLeiEntity entity = (ProductPinLeiOrFenLeiEntity) parent.getAdapter().getItem(position);
            List<ProductEntity> productList = mProductAdapter.performFiltering(mProductAdapter.getOriginaItems(), entity.getID());// 显示事件产品,根据产品所属分类过滤掉产品
            mProductAdapter.setItems(productList);
            mProductAdapter.refresh();
            changeListViewVisibility(View.GONE, View.GONE, View.VISIBLE);// 显示分类产品列表
            ((InnerProductCategoryAdapter) parent.getAdapter()).refresh();
            // 还原上次点击控件的背景色
            if (lastClickView != null) lastClickView.setBackgroundResource(R.color.title_bar_bg_color);
            lastClickView = view;
            if (isNewCategory) {
                lastClickViewClickCount = -1;
                resetHadChoicedProductIndexList(productList);
            } else {
                if (choicedPositiosIndexList.size() != mHadChoicedProductList.size()) {
                    resetHadChoicedProductIndexList(productList);
                }
                skip2ChoicedIndex(mListViewProduct);
            }
        } else if (parent.getAdapter() instanceof InnerProductSearcKeyHistoryAdapter) {
            // Picking a history key searches at once without adding the key to the history again.
            String item = (String) parent.getAdapter().getItem(position);
            ext_search.setText(item);
            searchProduct(item);
        }
    }

    /**
     * 根据输入的关键字搜索产品并刷新搜索结果
     */
    private void searchProduct(String searchKeyWord) {
        // A product matches when the key is a substring of its name, number and bar code joined
        // together. With no hits a toast is shown and the previous results stay; otherwise the
        // results are replaced.
        StringBuilder builder = new StringBuilder();
        List<ProductEntity> searchProductList = new ArrayList<>();
        for (ProductEntity entity : mProductEntityList) {
            builder.append(entity.getProductName())
                    .append(entity.getProductNumber())
                    .append(entity.getBarCode());
            if (builder.toString().contains(searchKeyWord)) {
                searchProductList.add(entity);
            }
            builder.delete(0, builder.toString().length());
        }
        if (searchProductList.size() == 0) {
            ToastEx.makeTextAndShowShort("没有索搜到相关产品");
        } else {
            mSearchProductList.clear();
        }
        mSearchProductList.addAll(searchProductList);
        mSearchAdapter.refresh();
        // 隐藏键盘，让listview显示在最上面
        hideSoftKeyboard();
    }

    /**
     * Loads data in the order later steps need: the categories of both code sets, the orderable
     * products for the customer and its product and price groups, then every promotion table for
     * the organisation ID looked up for the customer.
     */
    private void initData() {
        ProductPinLeiOrFenLeiEntity.Dao dao = new ProductPinLeiOrFenLeiEntity.Dao(getContext());
        fenLeiOrPinList.clear();
        fenLeiOrPinList.addAll(dao.getListPinOrfenLei("C401"));// 品类
        fenLeiOrPinList.addAll(dao.getListPinOrfenLei("C402"));// 品牌
        mProductEntityList = new ProductEntity.ProductEntityDao(getActivity()).getCouldOrderProductList(getCustomerID(), getCustomerEntity().getProductCustomerGroupID(), getCustomerEntity().getPriceCustomerGroupID());

        mProductIdAndEntityMap = new HashMap<>(mProductEntityList.size());
        for (ProductEntity entity : mProductEntityList) {
            mProductIdAndEntityMap.put(entity.getTID(), entity);
        }

        String origID = TextUtils.valueOfNoNull(DBHelper.getScalar(R.string.sql_getOrigIDByCustomerId, new Object[]{getCustomerID()}));

        MS66_SalePromotionEntity.DAO promotionDao = new MS66_SalePromotionEntity.DAO(getActivity());
        List<MS66_SalePromotionEntity> promotionEntityList = promotionDao.getEntityList(origID);
        for (MS66_SalePromotionEntity salePromotionEntity : promotionEntityList) {
            mPromotionIdAndEntityMap.put(salePromotionEntity.getTID(), salePromotionEntity);
        }

        MS66_SalePromotionEntity.TypeA.DAO typeA_PromotionDao = new MS66_SalePromotionEntity.TypeA.DAO(getActivity());
        List<MS66_SalePromotionEntity.TypeA> typeA_PromotionEntityList = typeA_PromotionDao.getEntityList(origID);
        for (MS66_SalePromotionEntity.TypeA typeA : typeA_PromotionEntityList) {
            // By promotion ID only the TypeA loaded last is kept, while by product ID all tiers
            // are kept in a list.
            mPromotionIdAndTypeAEntityMap.put(typeA.getSalePromotionID(), typeA);
            List<MS66_SalePromotionEntity.TypeA> typeAList = mProductIdAndTypeAEntityMap.get(typeA.getProductID());
            if (typeAList == null) {
                typeAList = new ArrayList<>();
                mProductIdAndTypeAEntityMap.put(typeA.getProductID(), typeAList);
            }
            typeAList.add(typeA);
        }

        MS66_SalePromotionEntity.TypeB.DAO typeB_PromotionDao = new MS66_SalePromotionEntity.TypeB.DAO(getActivity());
        List<MS66_SalePromotionEntity.TypeB> typeB_PromotionEntityList = typeB_PromotionDao.getEntityList(origID);
        for (MS66_SalePromotionEntity.TypeB typeB : typeB_PromotionEntityList) {
            mPromotionIdAndTypeBEntityMap.put(typeB.getSalePromotionID(), typeB);
        }

        MS66_SalePromotionEntity.WayA.DAO way_PromotionDao = new MS66_SalePromotionEntity.WayA.DAO(getActivity());
        List<MS66_SalePromotionEntity.WayA> way_PromotionEntityList = way_PromotionDao.getEntityList(origID);
        for (MS66_SalePromotionEntity.WayA way : way_PromotionEntityList) {
            // One WayA per promotion ID, the one loaded last.
            mPromotionIdAndWayAEntityMap.put(way.getSalePromotionID(), way);
        }

    }

    /**
     * Counts chosen products per category key only, for use when no stored counts exist, so
     * belong-key badges start empty.
     */
    private void initProductCategoryNoticeCount() {
        //初始化mProductCategoryCountMap根据已选择的产品来判断统计数量
        for (ProductEntity entity : mHadChoicedProductList) {
            String categoryKey = entity.getProductCategoryKey();
            Integer categoryCount = mProductCategoryCountMap.get(categoryKey);
            if (categoryCount != null) {
                mProductCategoryCountMap.put(categoryKey, ++categoryCount);
            } else {
                mProductCategoryCountMap.put(categoryKey, 1);
            }
        }
    }

    @Override
    public void onChangeNumberListener(String number) {

        // Only stores the new discount; the shown total changes on the next call to
        // refreshToaltAmountStatus.
        StringOrderDisCount = number;

    }

    private String getTomorroDate() {
        Calendar tomorr = VSfaInnerClock.getCurrentCalendar();
        // Calendar normalises a day past the end of the month, so the last day of a month gives
        // the first day of the next.
        tomorr.set(Calendar.DATE, tomorr.get(Calendar.DATE) + 1);
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", tomorr);
    }

    /**
     * Returns the first product whose bar code equals the scanned text exactly, or null when none
     * does.
     */
    private ProductEntity getBarCodeMatchingProduct(String barCode) {
        for (ProductEntity entity : mProductEntityList) {
            if (entity.getBarCode().equals(barCode)) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            String result = QrScanHelper.onResult(requestCode, resultCode, data);
            if (result == null) return;
            ProductEntity barCodeMatchingProduct = getBarCodeMatchingProduct(result);
            // A matching product is chosen with count 0 when it is new; the views, badges and
            // total are not refreshed here, so the product appears on the next refresh.
            if (barCodeMatchingProduct != null) {
                if (!mHadChoicedProductList.contains(barCodeMatchingProduct)) {
                    mHadChoicedProductList.add(barCodeMatchingProduct);
                }
                if (!choicedPrductCountMap.containsKey(barCodeMatchingProduct.getTID())) {
                    choicedPrductCountMap.put(barCodeMatchingProduct.getTID(), 0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 从上一次订单获取的已经订购的产品需要添加到下一次订货的勾选集合中
     */
    private void initChoicedProductFromLastOrder(){
        // Preselects products from the last order with count 0 and keeps their last price as a
        // hint. A product is skipped when its last price falls outside a non-zero limit: with a
        // maximum of 8, a last price of 9 is skipped, and a zero limit is not checked. Later lines
        // for the same product overwrite earlier ones in the map.
        List<TS08_OrderDetailEntity> lastOrderDetails = new TS08_OrderDetailEntity.OrderDetailEntityDao(getContext()).getLastOrderDetails();
        if (lastOrderDetails.isEmpty()){
            return;
        }
        Map<String/*ProductId*/,TS08_OrderDetailEntity> orderDetailMap = new HashMap<>();
        for (TS08_OrderDetailEntity entity : lastOrderDetails){
            orderDetailMap.put(entity.getProductID(),entity);
        }
        for (ProductEntity entity : mProductEntityList){
            TS08_OrderDetailEntity orderDetailEntity = orderDetailMap.get(entity.getTID());
            if (orderDetailEntity != null){
                Double newMinPrice = Utils.obj2double(entity.getNewMinPrice(), 0d);
                Double newMaxPrice = Utils.obj2double(entity.getNewMaxPrice(), 0d);
                Double lastPrice = Utils.obj2double(orderDetailEntity.getPrice(), 0d);
                if (newMaxPrice != 0 && lastPrice > newMaxPrice){
                    continue;
                }
                if (newMinPrice != 0 && lastPrice < newMinPrice){
                    continue;
                }
                entity.setLastOrderPrice(NumberFormatUtils.getPrice(lastPrice));
                mHadChoicedProductList.add(entity);
                choicedPrductCountMap.put(entity.getTID(),0);
            }
        }
    }

    @Override
    public void onPageUnSelected() {
        // Saves whenever this page is left, as well as through onSave and onSaveInstanceState.
        save();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves to the manager before the framework stores the state; nothing is written into
        // outState here.
        onSave();
        super.onSaveInstanceState(outState);
    }

    private MS30_Order getOrderEntity(String dealerID, String serialNumber, int index) {
        String curStringIdentifyNumber;
        // The index becomes a two-digit suffix up to 99, so 1 gives 01 and 12 gives 12. Each order
        // gets a fresh TID, the login account and person, the current time as its order date,
        // source 1 and status 01, while save sets the totals and the delivery date.
        if (index < 10) {
            curStringIdentifyNumber = "0" + index;
        } else {
            curStringIdentifyNumber = index + "";
        }
        MS30_Order orderEntity = new MS30_Order();
        orderEntity.setTID(RandomUtils.getRrandomUUID());
        orderEntity.setIsDelete("0");
        orderEntity.setVisitRecordID(TextUtils.isEmptyOrOnlyWhiteSpace(modifyOrderVisitRecordID) ? getVisitRecordID() : modifyOrderVisitRecordID);
        orderEntity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        orderEntity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        orderEntity.setCustomerID(getCustomerID());
        orderEntity.setCustomerName(getCustomerName());
        orderEntity.setOrderNumber(serialNumber + curStringIdentifyNumber);
        orderEntity.setOrderDate(VSfaInnerClock.getCurrentDateTime4DB());
        orderEntity.setOrderSource("1");
        orderEntity.setOrderStatusKey("01");
        orderEntity.setDealerID(dealerID);
        return orderEntity;
    }

    public TS08_OrderDetailEntity setOrderdetailEntity(ProductEntity productEntity, int count, double price) {
        // Ordinary line marked 01 with a sum of count times price, so 3 at 12.5 gives 37.5; its
        // order ID stays null until save assigns one.
        TS08_OrderDetailEntity orderDetailEntity = new TS08_OrderDetailEntity();
        orderDetailEntity.setTID(RandomUtils.getRrandomUUID());
        orderDetailEntity.setIsDelete("0");
        orderDetailEntity.setOrderID(null);
        orderDetailEntity.setProductID(productEntity.getTID());
        orderDetailEntity.setProductName(productEntity.getProductName());
        orderDetailEntity.setProductUnit(productEntity.getProductUnit());
        orderDetailEntity.setSpec(productEntity.getSpec());
        orderDetailEntity.setCount(NumberFormatUtils.getInt(count));
        orderDetailEntity.setPrice(NumberFormatUtils.getPrice(price));
        orderDetailEntity.setSum(NumberFormatUtils.getPrice(count * price));
        orderDetailEntity.setUseTypeKey("01");
        return orderDetailEntity;
    }

    protected final void refreshToaltAmountStatus() {
        // Live total over the chosen products, with typed prices overriding suggested ones, then
        // scaled by the discount percentage. 3 at 12.5 plus 2 at 10 gives 57.5, and a discount of
        // 90 shows 51.75. Gift surcharges are not included.
        double totalSum = 0;
        for (ProductEntity entity : mHadChoicedProductList) {
            int proCount = choicedPrductCountMap.get(entity.getTID());
            String proPrice = entity.getNewPrice();
            Double newPrice = choicedPrductPriceMap.get(entity.getTID());
            if (newPrice != null){
                proPrice = String.valueOf(newPrice);
            }
            totalSum += Utils.obj2int(proCount, 0) * Utils.obj2double(proPrice, 0.0);
        }
        double realTotalSum;
        double disCount = Utils.obj2double(StringOrderDisCount, 0.0);
        if (disCount != 0){
            realTotalSum = totalSum * (disCount / 100.0);
        }else {
            realTotalSum = totalSum;
        }

        txvOrderDisAmount.setText(NumberFormatUtils.getPrice(Double.valueOf(realTotalSum)));

    }
}

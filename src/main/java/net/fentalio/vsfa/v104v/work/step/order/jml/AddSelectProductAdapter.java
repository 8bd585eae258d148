/*
 * Binds products into a selectable list whose layout and behavior depend on itemType: type 1 shows
 * one checkbox per product, and type 4 shows one checkbox per use type allowed for orders.
 * Selection lives in mSelectedProductSkuAndStatusList as string keys. Type 1 builds each key as
 * SKU plus stock status, and type 4 as SKU plus a two-digit use-type code. Each bind re-reads the
 * checked state and re-attaches listeners from that list, because rows are reused, and every click
 * updates the list before updating the checkbox. Filtering matches names (also by pinyin),
 * barcodes and product numbers, and puts selected items first.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

class AddSelectProductAdapter extends BaseAdapterEx2<ProductEntity> {
    /**
     * Use-type codes allowed for orders, read once in the constructor. Type 4 rows show a checkbox
     * only for codes in this list.
     */
    private final List<String> mUseTypeList;
    /**
     * Picks both the layout, in the constructor, and the binding, in getView. Any value other than
     * 1 or 4 gets the normal layout, but getView binds nothing for it.
     */
    private int mItemType;
    private boolean isShowPromotion;

    /**
     * The getter returns this same list object, not a copy, and the setter replaces the reference,
     * so the caller and the adapter share one list.
     */
    private ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();//用于记录哪些商品已被勾上

    AddSelectProductAdapter(Context context, List<ProductEntity> data, int itemType, boolean isShowPromotion) {
        // The layout is resolved by a static method because it must be known before the superclass
        // constructor runs.
        super(context, getItemLayoutResId(itemType), data);
        mItemType = itemType;
        this.isShowPromotion = isShowPromotion;
        mUseTypeList = CM01_LesseeCM.getUseTypeKeyList4Order();
    }

    private void convertBaseProductInfo(View convertView, final ProductEntity productEntity) {
        //商品名
        ((TextView) convertView.findViewById(R.id.tvProductName)).setText(productEntity.getProductName());
        //促销文本信息
        final TextView tvPromotion = (TextView) convertView.findViewById(R.id.tvPromotion);
        // The listener is set again on every bind, so a reused row opens the promotion of the
        // product it now shows.
        tvPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageUtils.showOkMessageBox(mContext,
                        TextUtils.valueOfNoNull(productEntity.getProductName()),
                        TextUtils.valueOfNoNull(productEntity.getPromotionContent()));
            }
        });
        // Shown only when promotions are enabled and the text holds something other than
        // whitespace.
        if (isShowPromotion && !TextUtils.isEmptyOrOnlyWhiteSpace(productEntity.getPromotionContent())) {
            tvPromotion.setVisibility(View.VISIBLE);
        }
        else {
            tvPromotion.setVisibility(View.GONE);
        }
        //单价
        TextView tvUnitPrice = (TextView) convertView.findViewById(R.id.tvUnitPrice);
        // The price text is the formatted price followed by the currency label. It and the unit
        // name are the two arguments passed to label_PriceAndUnit.
        tvUnitPrice.setText(String.format(mContext.getString(R.string.label_PriceAndUnit), NumberFormatUtils.getPrice(productEntity.getStandardPrice()) + mContext.getString(R.string.label_Money_unit), TextUtils.valueOfNoNull(productEntity.getProductUnit())));

        //大单价
        TextView tvBigUnitPrice = (TextView) convertView.findViewById(R.id.tvBigUnitPrice);
        tvBigUnitPrice.setText(String.format(mContext.getString(R.string.label_PriceAndUnit), NumberFormatUtils.getPrice(productEntity.getBigStandardPrice()) + mContext.getString(R.string.label_Money_unit), TextUtils.valueOfNoNull(productEntity.getBigProductUnit())));
        // The big-unit price text is always set, but it is visible only when the product has a big
        // product ID.
        if (!TextUtils.isEmpty(productEntity.getBigProductID())) {
            tvBigUnitPrice.setVisibility(View.VISIBLE);
        }
        else {
            tvBigUnitPrice.setVisibility(View.GONE);
        }
    }

    private void convertNormalTypeItem(View convertView, final ProductEntity productEntity) {
        //基本信息
        convertBaseProductInfo(convertView, productEntity);

        //复选框
        final CheckBox cbSelectProduct = (CheckBox) convertView.findViewById(R.id.cbChoice);
        // Example: SKU "P1" with stock status "X" gives the key "P1X".
        final String skuAndStatus = productEntity.getSKU() + productEntity.getStockSatus();
        // The checked state is restored from the list because a reused row may still show the
        // previous product's state.
        cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
        cbSelectProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedProductSkuAndStatusList.contains(skuAndStatus))
                {
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus);
                }
                else {
                    mSelectedProductSkuAndStatusList.add(skuAndStatus);
                }
                // The CheckBox has already toggled itself on click, so setting it from the list
                // afterwards keeps the view and the list in step.
                cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
            }
        });

        // A row click goes through performClick, so it runs the same toggle listener as tapping
        // the checkbox.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbSelectProduct.performClick();
            }
        });
    }

    private void convertStockStatusMultiSelectTypeItem(View convertView, final ProductEntity productEntity) {
        //基本信息
        convertBaseProductInfo(convertView, productEntity);
        convertView.setTag(productEntity);

        final ImageView ivCorner = (ImageView) convertView.findViewById(R.id.ivCorner);

        //复选框
        final ViewGroup layoutUseTypeList = (ViewGroup) convertView.findViewById(R.id.layoutUseTypeList);
        int layoutUseTypeListChildrenCount = layoutUseTypeList.getChildCount();
        View btnFirst = null;
        // Child i maps to use-type code i+1, zero-padded to two digits: child 0 gives "01" and
        // child 9 gives "10". Children whose code is not allowed are hidden and get no listener.
        for (int i = 0; i < layoutUseTypeListChildrenCount; i++) {
            String useTypeCode = String.valueOf(i + 1);
            if((i + 1) < 10) useTypeCode = "0" + useTypeCode;
            View child = layoutUseTypeList.getChildAt(i);
            if (!mUseTypeList.contains(useTypeCode)) {
                child.setVisibility(View.GONE);
                continue;
            }
            // The first visible checkbox becomes the target for clicks on the row.
            if(btnFirst == null) {
                btnFirst = child;
            }
            child.setVisibility(View.VISIBLE);

            // Example: SKU "P1" and code "02" give the key "P102". The key uses the use-type code,
            // not the product's stock status.
            final String skuAndStatus = productEntity.getSKU() + useTypeCode;
            // Every child of layoutUseTypeList is cast to CheckBox, so the layout must hold only
            // CheckBoxes.
            final CheckBox ckb = ((CheckBox) child);
            ckb.setText(C042.getUseTypeLongName(useTypeCode));
            ckb.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
            ckb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedProductSkuAndStatusList.contains(skuAndStatus)) {
                        mSelectedProductSkuAndStatusList.remove(skuAndStatus);
                    } else {
                        mSelectedProductSkuAndStatusList.add(skuAndStatus);
                    }
                    ckb.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
                    // The corner marker is refreshed after each toggle, because it reflects all of
                    // the product's use-type selections.
                    refreshRightCornerVisibility(ivCorner, productEntity);
                }
            });
        }
        final View finalBtnFirst = btnFirst;
        // A row click toggles only the first visible use type, and does nothing when none is
        // visible.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalBtnFirst != null)
                    finalBtnFirst.performClick();
            }
        });

        // Sets the marker's starting state for this bind; the click listeners refresh it
        // afterwards.
        refreshRightCornerVisibility(ivCorner, productEntity);
    }

    ArrayList<String> getSelectedProductSkuAndStatusList() {
        return mSelectedProductSkuAndStatusList;
    }

    void setSelectedProductSkuAndStatusList(ArrayList<String> selectedProductSkuAndStatusList) {
        mSelectedProductSkuAndStatusList = selectedProductSkuAndStatusList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ProductEntity productEntity) {
        switch (mItemType) {
            case 1:
                convertNormalTypeItem(convertView, productEntity);
                break;
            case 4:
                convertStockStatusMultiSelectTypeItem(convertView, productEntity);
                break;
        }
        return convertView;
    }

    @Override
    protected List<ProductEntity> performFiltering(List<ProductEntity> allData, CharSequence query, Object[] filterExtObjArray) {
        // The query is run through valueOfNoNull before matching, so the matching below works on a
        // String.
        String filterString = TextUtils.valueOfNoNull(query);
        //按品项名(含拼音)、条形码、产品编码模糊匹配
        List<ProductEntity> ret = new LinkedList<>();
        // Each product is tested in turn against the name plus big name (substring or pinyin),
        // then the barcodes, then the product numbers, and is skipped if none match. The fields
        // are joined before the test, so a query can span both: name "AB" with big name "CD"
        // matches "BC".
        for (ProductEntity item : allData) {
            //品项名搜索
            if ((TextUtils.valueOfNoNull(item.getProductName()) +
                    TextUtils.valueOfNoNull(item.getBigProductName())
            ).contains(filterString)
                    || HanziToPinyinUtils.matchKeyWord2PinYin(
                        TextUtils.valueOfNoNull(item.getProductName()) +
                                TextUtils.valueOfNoNull(item.getBigProductName())
                    , filterString, 7)
            ) {
                //品项名或大品项名 符合搜索
            } else if ((TextUtils.valueOfNoNull(item.getBarCode()) +
                    TextUtils.valueOfNoNull(item.getBigBarCode())
            ).contains(filterString)) {
                //条形码或大条形码 符合搜索
            } else if ((TextUtils.valueOfNoNull(item.getProductNumber()) +
                    TextUtils.valueOfNoNull(item.getBigProductNumber())
            ).contains(filterString)) {
                //产品编码或大产品编码 符合搜索
            } else
                continue;

            // Selected items are inserted at the head, so they come first but in reverse of their
            // original order, while unselected items keep their order. The lookup key is SKU plus
            // stock status.
            if(mSelectedProductSkuAndStatusList.contains(item.getSKU() + item.getStockSatus()))
            {//已选的放在前面
                ret.add(0, item);
            }else {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * 刷新商品右上角标记
     *
     * @param ivCorner 右上角imageView
     * @param product  商品
     */
    private void refreshRightCornerVisibility(ImageView ivCorner, ProductEntity product) {
        // Only codes "01" to "04" are checked, for example "P1" + "0" + 3 gives "P103". INVISIBLE,
        // rather than GONE, keeps the marker's space in the layout.
        boolean isSelect = false;
        for (int j = 1; j <= 4; j++) {
            if (mSelectedProductSkuAndStatusList.contains(product.getSKU() + "0" + j))
            {
                isSelect = true;
                break;
            }
        }
        if (isSelect) {
            ivCorner.setVisibility(View.VISIBLE);
        } else {
            ivCorner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static so that the constructor can call it in its super(...) argument. Type 4 gets the
     * multi-select layout, and every other value gets the normal one.
     */
    private static int getItemLayoutResId(int itemType) {
        int layoutResId = 0;
        switch (itemType) {
            case 1:
                layoutResId = R.layout.add_select_product_item_normal;
                break;
            case 4:
                layoutResId = R.layout.add_select_product_item_stock_status_multi_select;
                break;
            default:
                layoutResId = R.layout.add_select_product_item_normal;
                break;
        }
        return layoutResId;
    }

}

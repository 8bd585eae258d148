/*
 * Shows a modal dialog for one returned product in which the user ticks any of four stock-status
 * check boxes, keyed "01" to "04", and reports the ticked ones on Save. The constructor copies the
 * caller's status map, builds the view, restores ticks from the map and shows the dialog at once.
 * Each check-box change writes true or false into that copied map. Save walks the map in insertion
 * order and, for every key still true, creates one detail entity and one order-product entity,
 * then hands both lists to the listener.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;

public class ReturnSalesStockSatusDialog implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener {
    private Dialog mDialog;

    private OrderProductEntity entity;
    private Activity context;
    private OnProductStatusSelectedListener listener;
    private ArrayList<OrderDetailProductEntity> resultProductList=new ArrayList<>();
    private ArrayList<OrderProductEntity> resultOrderProductEntityList=new ArrayList<>();
    /**
     * 已选的商品库存状态
     */
    private Map<String,Boolean> mOrderProductStock=new LinkedHashMap<>();
    /**
     * The caller's map is copied, so later toggles never write back into it, and a null map starts
     * with no ticks. The dialog is already visible when the constructor returns, so the listener
     * is set afterwards. That works because the listener is only read when Save is clicked.
     */
    public ReturnSalesStockSatusDialog(Activity activity, OrderProductEntity productEntity,
                                       Map<String,Boolean> orderProductStock) {
        this.context = activity;
        this.entity = productEntity;
        if (orderProductStock!=null){
            mOrderProductStock.putAll(orderProductStock);
        }
        initPopuptWindow();
    }

    public void dismiss(){
        if (mDialog!=null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    /**
     * Public, but each call inflates a fresh view and creates and shows a new Dialog, and the
     * constructor already calls it once.
     */
    public void initPopuptWindow() {
        //1.填充数据
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View contentView=layoutInflater.inflate(R.layout.return_sales_stocksatus_dialog, null, false);
        ((TextView)contentView.findViewById(R.id.tvProductName)).setText(TextUtils.valueOfNoNull(entity.getProductName()));
        contentView.findViewById(R.id.tvClose).setOnClickListener(this);

        CheckBox cbNormal=contentView.findViewById(R.id.cb_sales_stocksatus_normal);
        CheckBox cbDamaged=contentView.findViewById(R.id.cb_sales_stocksatus_damaged);
        CheckBox cbAdvent=contentView.findViewById(R.id.cb_sales_stocksatus_advent);
        CheckBox cbOverdue=contentView.findViewById(R.id.cb_sales_stocksatus_overdue);

        // Listeners are attached before the ticks are restored, so each restored box also fires
        // onCheckedChanged. That puts true again for a key that is already true, and the
        // LinkedHashMap keeps the key at its old position.
        cbNormal.setOnCheckedChangeListener(this);
        cbDamaged.setOnCheckedChangeListener(this);
        cbAdvent.setOnCheckedChangeListener(this);
        cbOverdue.setOnCheckedChangeListener(this);

        Iterator<String> iterator=mOrderProductStock.keySet().iterator();
        while (iterator.hasNext()){
            String key=iterator.next();
            // Only keys mapped to true are ticked. Keys other than "01"
            // to "04" tick nothing.
            if (!Boolean.TRUE.equals(mOrderProductStock.get(key))){
                continue;
            }
            if ("01".equals(key)){
                cbNormal.setChecked(true);
            }else if ("02".equals(key)){
                cbDamaged.setChecked(true);
            }else if ("03".equals(key)){
                cbAdvent.setChecked(true);
            }else if ("04".equals(key)){
                cbOverdue.setChecked(true);
            }
        }

        contentView.findViewById(R.id.btnSave).setOnClickListener(this);

        //2.生成Dialog
        mDialog = new Dialog(context,R.style.return_sales_stocksatus_dialog_Style);
        mDialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only touches outside the dialog are ignored. A back-key cancel still closes it, and that
        // path neither clears the map nor calls the listener.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Builds the entry for one stock status: a single sub-item with use type "01" labelled "折现"
     * for this product and carrying the status, wrapped in a detail entity that carries the same
     * status. This "01" is a use-type code, separate from the stock key "01".
     */
    private OrderDetailProductEntity newOrderDetailProductEntity(String stocksatus) {
        OrderUseTypeDetailProduct useTypeProduct = OrderUseTypeDetailProduct.newInstance("01", "折现", entity);
        useTypeProduct.setStockSatus(stocksatus);
        List<OrderUseTypeDetailProduct> subItems = new ArrayList<>();
        subItems.add(useTypeProduct);
        OrderDetailProductEntity insertNewItem = OrderDetailProductEntity.newEntity(entity,stocksatus);
        insertNewItem.setSubItems(subItems);
        return insertNewItem;
    }

    /**
     * Unticking stores false instead of removing the key, so a status that was once touched stays
     * in the map and Save has to skip it by value. Views other than the four boxes fall through
     * the switch and change nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.cb_sales_stocksatus_normal:
                if (isChecked){
                    mOrderProductStock.put("01",true);
                }else {
                    mOrderProductStock.put("01",false);
                }
                break;
            case R.id.cb_sales_stocksatus_damaged:
                if (isChecked){
                    mOrderProductStock.put("02",true);
                }else {
                    mOrderProductStock.put("02",false);
                }
                break;
            case R.id.cb_sales_stocksatus_advent:
                if (isChecked){
                    mOrderProductStock.put("03",true);
                }else {
                    mOrderProductStock.put("03",false);
                }
                break;
            case R.id.cb_sales_stocksatus_overdue:
                if (isChecked){
                    mOrderProductStock.put("04",true);
                }else {
                    mOrderProductStock.put("04",false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tvClose:

                // Clearing before dismissing leaves this instance with no selection, and the
                // listener is not called.
                mOrderProductStock.clear();
                dismiss();

                break;
            case R.id.btnSave:

                // Without a listener, Save only closes the dialog. Worked example: the map starts
                // as {"02"=true}; the user ticks normal and unticks damaged, giving {"02"=false,
                // "01"=true}; Save then adds one item with status "01" to each list.
                if (listener != null) {
                    Iterator<String> iterator=mOrderProductStock.keySet().iterator();
                    while (iterator.hasNext()){
                        String key=iterator.next();

                        // Each true key adds one element to both lists in the same step, so the
                        // two lists stay equal in length and index i in one matches index i in the
                        // other.
                        if (mOrderProductStock.get(key)){
                            resultProductList.add(newOrderDetailProductEntity(key));
                            resultOrderProductEntityList.add(OrderProductEntity.newEntity(entity,key));
                        }
                    }
                    // The lists passed are this dialog's own fields, created once with the dialog
                    // and appended to here, together with the product the dialog was opened for.
                    listener.onProductStatusSelected(entity,resultProductList,resultOrderProductEntityList);

                }

                dismiss();

                break;
            default:
                break;
        }

    }

    /**
     * This sets the status-selected listener that Save reads, and a later call replaces the
     * earlier listener.
     */
    public void setUseTypeChangeListener(OnProductStatusSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the product the dialog was opened for, plus the detail list and order-product list
     * built on Save. Both lists follow the map's insertion order and are empty when nothing is
     * ticked.
     */
    public interface OnProductStatusSelectedListener {
        public void onProductStatusSelected(OrderProductEntity orderProduct, ArrayList<OrderDetailProductEntity> productList,ArrayList<OrderProductEntity> orderProductList);
    }
}

/*
 * Prints a delivery product list: header, person in charge and print time, then one line with the
 * vehicle number at left and the order count at right. When the product list is non-empty, it
 * follows with a product/quantity/amount table and a total-amount line. Each
 * DeliveryTaskVerifyProductEntity yields up to two table rows, one for its big unit and one for
 * its small unit, and the product label appears only on the first row printed. The vehicle number
 * serves as the print identifier.
 */
package net.fentalio.vsfa.v007v.print;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintTable;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.DeliveryTaskVerifyProductEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class DeliveryTaskDetailPrintTemplate extends VSfaBasePrintTemplateInner {
    private String mOrderNum;
    private String mTotalMoney;
    private String mPersonName;
    private String mVehicleNumber;
    private String mPrintTime;
    private String mProductNum;
    private List<DeliveryTaskVerifyProductEntity> mCustomerInventoryProductList;
    private Context mContext;

    public DeliveryTaskDetailPrintTemplate(Context context) {
        mContext = context;
    }

    public List<DeliveryTaskVerifyProductEntity> getCustomerInventoryProductList() {
        return mCustomerInventoryProductList;
    }

    public void setCustomerInventoryProductList(List<DeliveryTaskVerifyProductEntity> customerInventoryProductList) {
        mCustomerInventoryProductList = customerInventoryProductList;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    public void setOrderNum(String orderNum) {
        mOrderNum = orderNum;
    }

    public String getPersonName() {
        return mPersonName;
    }

    public void setPersonName(String personName) {
        mPersonName = personName;
    }

    @Override
    protected String getPrintId() {
        return getVehicleNumber();
    }

    public String getPrintTime() {
        return mPrintTime;
    }

    public void setPrintTime(String printTime) {
        mPrintTime = printTime;
    }

    public String getProductNum() {
        return mProductNum;
    }

    public void setProductNum(String productNum) {
        mProductNum = productNum;
    }

    public String getTotalMoney() {
        return mTotalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        mTotalMoney = totalMoney;
    }

    public String getVehicleNumber() {
        return mVehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        mVehicleNumber = vehicleNumber;
    }

    @Override
    public void printEx(IPrinter printer) throws Exception {
        printHeadInfo(printer, TextUtils.getString(R.string.text_Distribution_product_list));
        // valueOfNoNull wraps the person and time values, while the vehicle number and order count
        // on the combined line are concatenated as they are.
        printer.printText(mContext.getString(R.string.text_Person_charge) + TextUtils.valueOfNoNull(this.getPersonName()));
        printer.printText(mContext.getString(R.string.text_OptDateTime) + TextUtils.valueOfNoNull(this.getPrintTime()));
        printer.printText(padLeftAndRight(mContext.getString(R.string.text_car_number) + this.getVehicleNumber(),"订单数：" + this.getOrderNum()));
        List<DeliveryTaskVerifyProductEntity> productList = getCustomerInventoryProductList();
        if (productList != null && !productList.isEmpty()) {
            printHeaderLine(printer, "配送商品");
            PrintTable table = new PrintTable(this);
            table.addRow("产品","数量","金额");
            for (DeliveryTaskVerifyProductEntity product: productList) {
                String Status = product.getStockSatus();
                // The label is the product name, prefixed with the stock-status display text in
                // parentheses when a status is present. A status that VSfaConfig's map turns into
                // X gives (X)name; a blank status gives just the name.
                String step = TextUtils.isEmptyOrOnlyWhiteSpace(Status) ? TextUtils.valueOfNoNull(product.getProductName()) :
                        "(" + VSfaConfig.getStockSatusMap().get(TextUtils.valueOfNoNull(Status)) + ")" + TextUtils.valueOfNoNull(product.getProductName());
                // The big-unit row appears only when the big count gives an int above 0 from
                // Utils.obj2int. It shows the count with the big unit and the big total sum
                // formatted as a price.
                if (Utils.obj2int(product.getBigCount(),0)>0) {
                    table.addRow(step,
                            NumberUtils.getInt(product.getBigCount()) + TextUtils.valueOfNoNull(product.getBigUnit()),
                            NumberUtils.getPrice(product.getBigTotalSum()));
                }
                if (Utils.obj2int(product.getSmallCount(),0) > 0) {
                    // If the big row already carries the label, the small row leaves the name cell
                    // empty so both quantities read under one product. With both counts at 0, the
                    // product adds no row at all. For example, 2 boxes and 3 pieces give two rows,
                    // while 3 pieces alone give one labeled row.
                    if (Utils.obj2int(product.getBigCount(),0) > 0) {
                        table.addRow("",
                                NumberUtils.getInt(product.getSmallCount()) + TextUtils.valueOfNoNull(product.getSmallUnit()),
                                NumberUtils.getPrice(product.getSmallTotalSum()));
                    } else {
                        table.addRow(step,
                                NumberUtils.getInt(product.getSmallCount()) + TextUtils.valueOfNoNull(product.getSmallUnit()),
                                NumberUtils.getPrice(product.getSmallTotalSum()));
                    }
                }
            }
            table.print(printer);
            printBoldLine(printer);
            // The total comes from the caller's mTotalMoney, not from summing the rows, and it is
            // printed only with a non-empty list.
            printer.printText(padLeftAndRight("", mContext.getString(R.string.text_Total_amount) + NumberUtils.getPrice(this.getTotalMoney())));
        }
    }
}

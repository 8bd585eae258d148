package net.fentalio.vsfa.v003v.component;

/**
 * 使用类型选项: one use type (销, 赠, ...) of a product line, checked when the line has it.
 */
public class UseTypeEntity {
    private String UseType;
    private String UseTypeKey;
    private boolean Checked;
    private String Remark;
    private String StockStatus;
    private String SKU;

    public String getUseType() {
        return UseType;
    }

    public void setUseType(String useType) {
        UseType = useType;
    }

    public String getUseTypeKey() {
        return UseTypeKey;
    }

    public void setUseTypeKey(String useTypeKey) {
        UseTypeKey = useTypeKey;
    }

    public boolean isChecked() {
        return Checked;
    }

    public void setChecked(boolean checked) {
        Checked = checked;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getStockStatus() {
        return StockStatus;
    }

    public void setStockStatus(String stockStatus) {
        StockStatus = stockStatus;
    }

    public String getSKU() {
        return SKU;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }
}

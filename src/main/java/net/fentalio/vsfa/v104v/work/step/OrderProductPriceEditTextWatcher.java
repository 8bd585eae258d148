package net.fentalio.vsfa.v104v.work.step;

import android.text.Editable;
import android.text.TextWatcher;

import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v002v.entity.ProductEntity;

/**
 * Sends the parsed unit price of one product to the CompuareProduct callback after every edit; the
 * price twin of OrderProductCountEditTextWatcher.
 */
public class OrderProductPriceEditTextWatcher implements TextWatcher
{
    private ProductEntity mProductEntity;
    private OrderProductCountEditTextWatcher.CompuareProduct mCompuareProduct;

    public void setProductEntity(ProductEntity productEntity, OrderProductCountEditTextWatcher.CompuareProduct compuareProduct){
        mProductEntity = productEntity;
        mCompuareProduct = compuareProduct;
    }

    public ProductEntity getProductEntity() {
        return mProductEntity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        mCompuareProduct.afterComparePrice(mProductEntity, Utils.obj2double(s.toString(), 0d));
    }
}

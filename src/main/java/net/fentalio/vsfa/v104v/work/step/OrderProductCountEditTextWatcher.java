/*
 * Reports each edit of a product quantity field to a callback and switches an optional check image
 * to its checked background once the quantity is positive. setProductEntity must be called before
 * the first edit, because afterTextChanged calls the callback without a null check; the check
 * image may stay unset.
 */
package net.fentalio.vsfa.v104v.work.step;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductEntity;

public class OrderProductCountEditTextWatcher implements TextWatcher
{
    private ProductEntity mProductEntity;
    private CompuareProduct mCompuareProduct;
    private ImageView mCheckImageView;
    public void setCurrentCheckImageView(ImageView checkImageView){
        mCheckImageView = checkImageView;
    }
    /**
     * Only afterCompareCount is called from this class.
     */
    public interface CompuareProduct{
         void afterCompareCount(ProductEntity item, int count);
         void afterComparePrice(ProductEntity item,double amount);
    }
    public void setProductEntity(ProductEntity productEntity,  CompuareProduct compuareProduct){
        mProductEntity = productEntity;
        mCompuareProduct = compuareProduct;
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
        // The text is turned into an int by Utils.obj2int, with 0 given as its fallback argument.
        mCompuareProduct.afterCompareCount(mProductEntity, Utils.obj2int(s,0));
        // The image is only ever switched to checked here; going back to 0 does not reset it.
        if(mCheckImageView!=null && Utils.obj2int(s,0) > 0) {
            mCheckImageView.setBackgroundResource(R.drawable.ic_work_check_view_bg_selector_checked);
        }
    }

}

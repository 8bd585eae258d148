package net.fentalio.vsfa.v115v.jmlrxsb;

import java.math.BigDecimal;
import java.util.List;

import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.JMLXLSB_CommonAdapter;
import net.fentalio.vsfa.v114v.jmlxlsb.add.JMLXLSB_AddOrEditActivity;

/**
 * Enters or edits (extra "主表ID") a daily coin report (日销上报): the sales report screen over the
 * products of the user's day-coin rules, each earning its rule's rate. No draft is kept between
 * visits.
 */
public class JMLRXSB_AddOrEditActivity extends JMLXLSB_AddOrEditActivity {
    @Override
    protected JMLXLSB_CommonAdapter onCreate_newCommonAdapter() {
        return new JMLXLSB_CommonAdapter(this) {
            @Override
            protected List<ProductEntity> getProductList(String orgId) {
                return new ProductEntity.ProductEntityDao(mContext).getProductList4JML_RXSB(orgId);
            }

            /** The rate of the product's day-coin rule (column Rate of the rule row). */
            @Override
            public BigDecimal getRate(String productId) {
                ProductEntity entity = mProductIdAndEntityMap.get(productId);
                return entity == null ? BigDecimal.ZERO : Utils.obj2BigDecimal(entity.getValue("Rate"), 0.0);
            }

            @Override
            public void save2cache() {
            }
        };
    }

    /** 02 日销上报. */
    @Override
    protected String getPutType() {
        return "02";
    }

    @Override
    protected boolean isKeepDraft() {
        return false;
    }

    @Override
    public void onCreate_OnOrgIdSelected() {
        super.onCreate_OnOrgIdSelected();
        getTextView(R.id.txvTitle).setText(R.string.label_work_jml_rxsb);
    }
}

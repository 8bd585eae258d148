package net.fentalio.vsfa.v114v.jmlxlsb.list;

import android.os.Bundle;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v114v.jmlxlsb.sh4jmljxs.JMLXLSBSH_ListItemDetailActivity;

/**
 * A sales report (MS214, extra "主表ID") with its products by type and model number: the review
 * detail, whose pass / no pass buttons show only when the caller passes status "01", which the
 * report lists never do.
 */
public class JMLXLSB_ListItemDetailActivity extends JMLXLSBSH_ListItemDetailActivity {

    /** The layout is set here, before a subclass's onCreate reads its title and buttons; initView fills it once the record is read. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jml_xlsbsh_list_item_detail);
    }
}

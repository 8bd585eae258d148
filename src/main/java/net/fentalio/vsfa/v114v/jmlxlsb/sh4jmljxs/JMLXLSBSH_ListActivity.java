package net.fentalio.vsfa.v114v.jmlxlsb.sh4jmljxs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListFilterOptions;

/**
 * The sales report review list of the JMLJXS build (menu JMLXLSH): the review list with this
 * build's filter (states, quick or custom dates, person; as JSON) and detail screens.
 */
public class JMLXLSBSH_ListActivity extends net.fentalio.vsfa.v114v.jmlxlsb.sh2.JMLXLSBSH_ListActivity {
    private static final int REQUEST_CODE_FILTER_JSON = 7793;
    private JMLXLSBSH_ListFilterOptions mOptions = new JMLXLSBSH_ListFilterOptions();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOptions.StatusKey.add("01");
        mOptions.StartDateTime = getFilterOptions().getStartDateTime();
        mOptions.EndDateTime = getFilterOptions().getEndDateTime();
        mOptions.isCustomDateRange = true;
        this.getView(R.id.layoutSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JMLXLSBSH_ListFilterActivity.class);
                intent.putExtra("EXTRA_KEY_STR_OBJ_JSON", JsonUtils.toJson(mOptions));
                startActivityForResult(intent, REQUEST_CODE_FILTER_JSON);
            }
        });
        ((ListView) this.findViewById(android.R.id.list)).setOnItemClickListener(new OnItemClickListenerEx<MS214_SalePutEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS214_SalePutEntity entity) {
                Intent intent = new Intent(getApplicationContext(), JMLXLSBSH_ListItemDetailActivity.class);
                intent.putExtra(JMLXLSBSH_ListItemDetailActivity.INTENT_EXTRA_KEY_STR_MS214_ID, entity.getTID());
                intent.putExtra(JMLXLSBSH_ListItemDetailActivity.INTENT_EXTRA_KEY_STR_MS214_STATUS_KEY, entity.getStatusKey());
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            }
        });
    }

    @Override
    protected List<MS214_SalePutEntity> getListItemsByFilterOptions(JMLXLSB_ListFilterOptions filterOptions) {
        return new MS214_SalePutEntity.DAO(mContext).getList(mOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILTER_JSON && resultCode == RESULT_OK && data != null) {
            mOptions = JsonUtils.fromJson(data.getStringExtra("EXTRA_KEY_STR_OBJ_JSON"), JMLXLSBSH_ListFilterOptions.class);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows a must-sell channel's differences before a save and asks whether to go on. It reads a
 * MustSellDiffInfoModel: the channel name, a free-text list of differing items, and a table built
 * from the model's row list. That table has a header row, one row per standard item and a total
 * row. Confirm closes the dialog and then runs the callback set through setOnContinueSaveClick;
 * Cancel only closes it.
 */
package net.fentalio.vsfa.v126v.must_sell;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;

/**
 * 提交差异信息
 */
public class MustSellDiffInfoDialog extends BaseDialog {
    /**
     * Read only in onCreate. Asking it for the row list can run the channel standards query the
     * first time.
     */
    private final MustSellDiffInfoModel mInfo;

    public MustSellDiffInfoDialog(Context context, MustSellDiffInfoModel info) {
        super(context);
        mInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.must_sell_diff_dialog);
        ((TextView) findViewById(R.id.txvName)).setText(mInfo.getChannelName());
        ((TextView) findViewById(R.id.txvInfo)).setText(mInfo.getDiffMaLiItemListDisplayText());

        ((ListView) findViewById(android.R.id.list)).setAdapter(new BaseAdapterEx3<MustSellItemStandard4TableRowVM>(mContext,
                R.layout.must_sell_table_row,
                mInfo.getMustSellItemStandard4TableRowVMList()) {
            // Both colours are resolved once for each adapter, not once for each row bind.
            private final int secondary_text = ResourceUtils.getColor(R.color.secondary_text);
            private final int primary_text = ResourceUtils.getColor(R.color.primary_text);
            @Override
            public void convertView(ViewHolder viewHolder, MustSellItemStandard4TableRowVM vm) {
                // A row is one of three kinds: the header uses fixed column captions, the footer
                // shows only the totals, and every other row shows one standard item's values.
                if(vm.isTheHeadLine()) {
                    viewHolder.getTextView(R.id.txvTitle).setText("项目");
                    viewHolder.getTextView(R.id.txvPlanCount).setText("标准\n数量");
                    viewHolder.getTextView(R.id.txvTotalCount).setText("本次\n数量");
                    viewHolder.getTextView(R.id.txvFailCount).setText("差异\n数量");
                    viewHolder.getTextView(R.id.txvScore).setText("本次\n得分");
                    viewHolder.getTextView(R.id.txvDiff).setText("差异\n得分");
                }
                else if(vm.isTheFootLine())
                {
                    // The footer leaves the three count columns blank. Its score is the sum
                    // computed in newFootLine, and its difference column is whatever get差异得分
                    // yields for that row.
                    viewHolder.getTextView(R.id.txvTitle).setText("合计");
                    viewHolder.getTextView(R.id.txvPlanCount).setText("");
                    viewHolder.getTextView(R.id.txvTotalCount).setText("");
                    viewHolder.getTextView(R.id.txvFailCount).setText("");
                    viewHolder.getTextView(R.id.txvScore).setText(vm.get本次得分());
                    viewHolder.getTextView(R.id.txvDiff).setText(vm.get差异得分());
                }
                else
                {
                    viewHolder.getTextView(R.id.txvTitle).setText(vm.get项目名称());
                    viewHolder.getTextView(R.id.txvPlanCount).setText(vm.get标准数量());
                    viewHolder.getTextView(R.id.txvTotalCount).setText(vm.get本次数量());
                    viewHolder.getTextView(R.id.txvFailCount).setText(vm.get差异数量());
                    viewHolder.getTextView(R.id.txvScore).setText(vm.get本次得分());
                    viewHolder.getTextView(R.id.txvDiff).setText(vm.get差异得分());
                }
                // Only the header row uses the secondary text colour; item and footer rows use the
                // primary one.
                viewHolder.getTextView(R.id.txvTitle).setTextColor(vm.isTheHeadLine()?secondary_text: primary_text);
                viewHolder.getTextView(R.id.txvPlanCount).setTextColor(vm.isTheHeadLine()?secondary_text: primary_text);
                viewHolder.getTextView(R.id.txvTotalCount).setTextColor(vm.isTheHeadLine()?secondary_text: primary_text);
                viewHolder.getTextView(R.id.txvFailCount).setTextColor(vm.isTheHeadLine()?secondary_text: primary_text);
                viewHolder.getTextView(R.id.txvScore).setTextColor(vm.isTheHeadLine()?secondary_text: primary_text);
                viewHolder.getTextView(R.id.txvDiff).setTextColor(vm.isTheHeadLine()?secondary_text: primary_text);
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            dismiss();
        });
        // Dismisses first and then runs the callback, which is read at click time, so it can be
        // set after the dialog is shown as long as that happens before the click.
        findViewById(R.id.btnConfirm).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                dismiss();
                if (mOnContinueSaveClick != null) {
                    mOnContinueSaveClick.run();
                }
            }
        });
    }

    /**
     * Returns this so the setter can be chained after the constructor.
     */
    private Runnable mOnContinueSaveClick;
    public MustSellDiffInfoDialog setOnContinueSaveClick(Runnable onClickListener) {
        mOnContinueSaveClick = onClickListener;
        // A null callback is still stored. The user is warned by a log entry and a toast, and
        // Confirm will then only close the dialog.
        if(onClickListener == null)
        {
            LogEx.w(getClass().getSimpleName(), "setOnContinueSaveClick参数有误", "onClickListener=null");
            ToastEx.makeTextAndShowShort("无法正常继续保存");
        }
        return this;
    }

}

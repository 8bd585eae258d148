/*
 * Shows one month's payment records as a list with four running totals, and lets the user mark a
 * row as not paid or open a proof screen for it. startActivity passes the month code as an extra,
 * onCreate reads it, sets the header and builds the adapter, and refreshFromDB reloads everything
 * on resume and after the no-pay dialog closes. For each loaded MS285 record,
 * getListViewModelByMonthCode first adds its amount to one of four BigDecimal fields and then
 * turns the record into a row model. Those totals are therefore shared state that must be reset
 * before every reload. PayStatusKey and ProofStatus decide which text, corner image and buttons a
 * row shows.
 */
package net.fentalio.vsfa.v116v.month_report.sh;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyEntity;

public class JMLBSH_MonthReportDetailActivity extends VSfaBaseActivity {
    /**
     * Four sums of TotalCoin, filled by getListViewModelByMonthCode_ComputeAmount and zeroed at
     * the start of refreshFromDB. Each record lands in at most one of them, and records with
     * unexpected status pairs land in none.
     */
    private BigDecimal mAmountHadPass = BigDecimal.ZERO;   //已通过
    private BigDecimal mAmountHadProof = BigDecimal.ZERO;  //已举证
    private BigDecimal mAmountNoProof = BigDecimal.ZERO; //未举证
    private BigDecimal mAmountNoPay = BigDecimal.ZERO;   //暂不支付

    public static final String EXTRA_KEY_STR_MONTH_CODE =  "MonthCode";
    private String mMonthCode;
    /**
     * Opens the detail screen for one month. monthCode must have at least four characters, because
     * onCreate splits it into a year part (the first four) and a month part (the rest).
     */
    public static void startActivity(BaseActivity context,String monthCode){
        final Intent intent = new Intent(context,JMLBSH_MonthReportDetailActivity.class);
        intent.putExtra(EXTRA_KEY_STR_MONTH_CODE,monthCode);
        context.startActivity(intent);
    }

    private List<LisItemViewModel> getListViewModelByMonthCode(String monthCode){
        final List<LisItemViewModel> result = new ArrayList<LisItemViewModel>();
        // Each record passes through both helpers in order, so the totals are updated before its
        // row model is built. The list keeps the DAO's order.
        for (MS285_PaymentMonthlyEntity paymentMonthlyEntity : new MS285_PaymentMonthlyEntity.DAO_JiFenCoin(mContext).getLisForSHByMonthCode(monthCode)) {
            // The amount is converted once and reused for both the totals and the displayed price,
            // so the two always agree. 0d is the fallback argument given for the conversion.
            final BigDecimal amount = Utils.obj2BigDecimal(paymentMonthlyEntity.getTotalCoin(),0d);
            getListViewModelByMonthCode_ComputeAmount(paymentMonthlyEntity, amount);
            final LisItemViewModel item = getListViewModelByMonthCode_Convert2ViewModel(
                    paymentMonthlyEntity, amount);
            result.add(item);
        }
        return result;
    }

    /**
     * Adds amount to one total field, chosen by the pair (PayStatusKey, ProofStatus). Example: a
     * record with key "01", ProofStatus 3 and TotalCoin 50 adds 50 to mAmountNoProof. The same
     * record with key "03" adds 50 to mAmountNoPay whatever its ProofStatus.
     */
    private void getListViewModelByMonthCode_ComputeAmount(
            MS285_PaymentMonthlyEntity paymentMonthlyEntity, BigDecimal amount) {
        final String payStatusKey = paymentMonthlyEntity.getPayStatusKey();
        // PayStatusKey must be non-null, since switching on a null String throws
        // NullPointerException. Unknown keys are only logged and counted in no total.
        switch (payStatusKey){
            case "01"://初始
                switch (Utils.obj2int(paymentMonthlyEntity.getProofStatus(),0)){//经销商举证状态：1初始；2已举证；3重新举证
                    case 1:
                    case 3:
                        this.mAmountNoProof = this.mAmountNoProof.add(amount);
                        break;
                    case 2:
                        this.mAmountHadProof = this.mAmountHadProof.add(amount);
                        break;
                    // Any other ProofStatus, including whatever obj2int yields with its fallback
                    // of 0, is logged and left out of every total.
                    default:
                        LogEx.w(getClass().getSimpleName(),"int 经销商举证状态：1初始；2已举证；3重新举证;出现未知的值 ProofStatus=",paymentMonthlyEntity.getProofStatus());
                }
                break;
            case "02"://完成
                switch (Utils.obj2int(paymentMonthlyEntity.getProofStatus(),0)){//经销商举证状态：1初始；2已举证；3重新举证
                    case 1:
                    case 3:
                        // A completed record whose proof is not in state 2 is logged but not
                        // added, so it still shows in the list yet counts toward no total.
                        LogEx.w(getClass().getSimpleName(),"状态=02完成时，经销商举证状态（1初始；2已举证；3重新举证）居然不是2已举证；ProofStatus=", paymentMonthlyEntity.getProofStatus());
                        break;
                    case 2:
                        this.mAmountHadPass = this.mAmountHadPass.add(amount);
                        break;
                    default:
                        LogEx.w(getClass().getSimpleName(),"int 经销商举证状态：1初始；2已举证；3重新举证;出现未知的值 ProofStatus=",paymentMonthlyEntity.getProofStatus());
                }
                break;
            case "03"://暂不支付(退回)
                this.mAmountNoPay = this.mAmountNoPay.add(amount);
                break;
            default:
                LogEx.w(getClass().getSimpleName(),"PayStatusKey Varchar(50) 状态：01初始；02完成；03暂不支付(退回);出现未知的值 PayStatusKey=",paymentMonthlyEntity.getPayStatusKey());
        }
    }

    /**
     * Builds the display row. Its ID is the MS285 TID later handed to the no-pay dialog and the
     * proof screen, and the amount is formatted with a leading yuan sign. Which of remark, corner
     * image and action buttons appear follows the same key/status split as the totals.
     */
    private LisItemViewModel getListViewModelByMonthCode_Convert2ViewModel(
            MS285_PaymentMonthlyEntity paymentMonthlyEntity, BigDecimal amount) {
        final LisItemViewModel result = new LisItemViewModel();
        result.setID(paymentMonthlyEntity.getTID());
        result.setPersonName(paymentMonthlyEntity.getPersonName());
        result.setAmount(String.format("￥%s",NumberFormatUtils.getPrice(amount)));
        final String payStatusKey = paymentMonthlyEntity.getPayStatusKey();
        switch (payStatusKey){
            case "01"://初始
                switch (Utils.obj2int(paymentMonthlyEntity.getProofStatus(),0)){//经销商举证状态：1初始；2已举证；3重新举证
                    // Proof state 1 shows the action buttons with the plain proof label. State 3
                    // also sets ReJuZhen, which changes the second button's text and is passed on
                    // to the proof screen.
                    case 1:
                        result.setNeedShowActions(true);
                        break;
                    case 3:
                        result.setNeedShowActions(true);
                        result.setReJuZhen(true);
                        break;
                    case 2:
                        // The remark date comes from a query for an MS286 proof row linked by
                        // MS285ID, not deleted and with StatusKey '01'. This is one extra query
                        // for every row in this state.
                        final String proofDateTime = DBHelper.getStringByArgs("select ProofDateTime\n" +
                                        "from MS286_PaymentMonthlyProof\n" +
                                        "where MS285ID=?1\n" +
                                        "and IsDelete=0\n" +
                                        "and StatusKey='01';",
                                new String[]{paymentMonthlyEntity.getTID()});
                        result.setRemark(VSfaInnerClock.getNewPatternFromDBDateTime(proofDateTime,"yyyy-MM-dd")+" 举证待审");
                        break;
                    default:
                        LogEx.w(getClass().getSimpleName(),"int 经销商举证状态：1初始；2已举证；3重新举证;出现未知的值 ProofStatus=",paymentMonthlyEntity.getProofStatus());
                }
                break;
            case "02"://完成
                switch (Utils.obj2int(paymentMonthlyEntity.getProofStatus(),0)){//经销商举证状态：1初始；2已举证；3重新举证
                    case 1:
                    case 3:
                        LogEx.w(getClass().getSimpleName(),"状态=02完成时，经销商举证状态（1初始；2已举证；3重新举证）居然不是2已举证；ProofStatus=", paymentMonthlyEntity.getProofStatus());
                        break;
                    case 2:
                        // Completed rows use LastPayStatusTime for the date and get the ic_corner
                        // image. Rows in other states keep image resource 0, which convertView
                        // still passes to setImageResource.
                        result.setRemark(VSfaInnerClock.getNewPatternFromDBDateTime(paymentMonthlyEntity.getLastPayStatusTime(),"yyyy-MM-dd")+" 举证通过");
                        result.setRightCornerImageResource(R.drawable.ic_corner);
                        break;
                    default:
                        LogEx.w(getClass().getSimpleName(),"int 经销商举证状态：1初始；2已举证；3重新举证;出现未知的值 ProofStatus=",paymentMonthlyEntity.getProofStatus());
                }
                break;
            case "03"://暂不支付(退回)
                result.setRemark(VSfaInnerClock.getNewPatternFromDBDateTime(paymentMonthlyEntity.getLastPayStatusTime(),"yyyy-MM-dd")+" 暂不支付");
                result.setRightCornerImageResource(R.drawable.ic_corner_off);
                break;
            default:
                LogEx.w(getClass().getSimpleName(),"PayStatusKey Varchar(50) 状态：01初始；02完成；03暂不支付(退回);出现未知的值 PayStatusKey=",paymentMonthlyEntity.getPayStatusKey());
        }
        // The card number (column F11 of the person's MS02 row) is only looked up for rows with
        // actions, because convertView hides its container otherwise. This saves one query per row
        // without actions.
        if(result.isNeedShowActions()){
            result.setCardNumber(DBHelper.getStringByArgs("select F11 from MS02_Person where tid=?1",new String[]{paymentMonthlyEntity.getPersonID()}));
        }
        return result;
    }

    /**
     * Display-ready values for one list row, filled only by
     * getListViewModelByMonthCode_Convert2ViewModel and read by the adapter's convertView. Both
     * booleans default to false and the image resource defaults to 0.
     */
    private class LisItemViewModel extends BaseEntity{
        private String mID;
        private CharSequence mPersonName;
        private CharSequence mAmount;
        private CharSequence mRemark;
        private int mRightCornerImageResource;
        private CharSequence mCardNumber;
        private boolean mNeedShowActions;
        private boolean mReJuZhen;

        public CharSequence getAmount() {
            return mAmount;
        }

        public void setAmount(CharSequence amount) {
            this.mAmount = amount;
        }

        public CharSequence getCardNumber() {
            return mCardNumber;
        }

        public void setCardNumber(CharSequence cardNumber) {
            this.mCardNumber = cardNumber;
        }

        public String getID() {
            return mID;
        }

        public void setID(String ID) {
            this.mID = ID;
        }

        public CharSequence getPersonName() {
            return mPersonName;
        }

        public void setPersonName(CharSequence personName) {
            this.mPersonName = personName;
        }

        public CharSequence getRemark() {
            return mRemark;
        }

        public void setRemark(CharSequence remark) {
            this.mRemark = remark;
        }

        public int getRightCornerImageResource() {
            return mRightCornerImageResource;
        }

        public void setRightCornerImageResource(int rightCornerImageResource) {
            this.mRightCornerImageResource = rightCornerImageResource;
        }

        public boolean isNeedShowActions() {
            return mNeedShowActions;
        }

        public void setNeedShowActions(boolean needShowActions) {
            this.mNeedShowActions = needShowActions;
        }

        public boolean isReJuZhen() {
            return mReJuZhen;
        }

        public void setReJuZhen(boolean reJuZhen) {
            this.mReJuZhen = reJuZhen;
        }
    }

    /**
     * Created once in onCreate. refreshFromDB replaces its items, so onCreate must have run before
     * any refresh.
     */
    private BaseAdapterEx3<LisItemViewModel> mAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The month code comes from the launching intent's extras via BundleHelper. The substring
        // calls below need it non-null and at least four characters long.
        mMonthCode = BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_MONTH_CODE);
        setContentView(R.layout.jmlbsh_month_report_detail);

        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("月度账单");
        // The header splits the code: characters 0 to 3 are shown before 年, and everything from
        // index 4 on is shown before 月.
        getTextView(R.id.txvDate).setText(String.format("%s年%s月 积分应付",mMonthCode.substring(0,4),mMonthCode.substring(4)));

        final ListView lvData = getListView(android.R.id.list);
        // The adapter starts with no items. Rows are supplied by refreshFromDB on resume.
        lvData.setAdapter(mAdapter = new BaseAdapterEx3<LisItemViewModel>(mContext,R.layout.jmlbsh_month_report_detail_item,null) {
            @Override
            public void convertView(ViewHolder holder, final LisItemViewModel item) {
                holder.getTextView(R.id.txvPerson).setText(item.getPersonName());
                holder.getTextView(R.id.txvAmount).setText(item.getAmount());
                holder.getTextView(R.id.txvNumber).setText(item.getCardNumber());
                ((View)holder.getTextView(R.id.txvNumber).getParent()).setVisibility(item.isNeedShowActions()?View.VISIBLE:View.GONE);
                holder.getTextView(R.id.txvRemark).setText(item.getRemark());
                holder.getImageView(R.id.ic_corner).setImageResource(item.getRightCornerImageResource());

                holder.getView(R.id.layoutAction).setVisibility(item.isNeedShowActions()?View.VISIBLE:View.GONE);
                // Listeners are reassigned on every bind so that a recycled row's buttons act on
                // the item currently shown. The no-pay dialog reloads the screen when dismissed,
                // which also covers a cancelled dialog, since cancelling a dialog dismisses it.
                holder.getView(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JMLBSH_MonthReportNoPayDialog.show(mContext,item.getID(),new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                refreshFromDB();
                            }
                        });
                    }
                });
                holder.getTextView(android.R.id.button2).setText(item.isReJuZhen()?"重新举证":"举证");
                holder.getView(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No reload is wired here. After the proof screen closes, the list is
                        // brought up to date by onResumeNow.
                        JMLBSH_MonthReportProofActivity.startActivity(mContext, item.getID(), item.isReJuZhen());
                    }
                });
            }
        });

    }

    @Override
    protected void onResumeNow() {
        // Reloading on every resume picks up changes made on the proof screen.
        refreshFromDB();
    }

    /**
     * Zeroing the four totals first is required: getListViewModelByMonthCode adds into them, so
     * without the reset each reload would add the same amounts again. The totals are written to
     * the header only after the list is built, because building it is what fills them.
     */
    private void refreshFromDB(){
        this.mAmountHadPass = BigDecimal.ZERO;
        this.mAmountHadProof = BigDecimal.ZERO;
        this.mAmountNoProof = BigDecimal.ZERO;
        this.mAmountNoPay = BigDecimal.ZERO;
        mAdapter.setOriginalItems(getListViewModelByMonthCode(mMonthCode));
        mAdapter.refresh();

        getTextView(R.id.txvAmountHadPass).setText(NumberFormatUtils.getPrice(this.mAmountHadPass));
        getTextView(R.id.txvAmountHadProof).setText(NumberFormatUtils.getPrice(this.mAmountHadProof));
        getTextView(R.id.txvAmountNoProof).setText(NumberFormatUtils.getPrice(this.mAmountNoProof));
        getTextView(R.id.txvAmountNoPay).setText(NumberFormatUtils.getPrice(this.mAmountNoPay));
    }

}

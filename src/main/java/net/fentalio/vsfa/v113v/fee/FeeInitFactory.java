/*
 * Picks the fee-agreement query, the list adapter, the work-step fragment and the add or view
 * activity according to the tenant fee mode returned by CM01_LesseeCM.getFeeMode(), so callers
 * never switch on the mode themselves. Each static method reads the mode again on every call, so a
 * changed mode takes effect on the next call. For every mode except YDL the adapter fills the row
 * fields all modes share, then hands the row to a renderer for that mode. The JMLMP renderer also
 * works out block ownership and may show pay or pay-detail buttons that open activities through
 * the caller's starter. The launch methods put customer or agreement ids into intents under the
 * extra keys declared at the top.
 */
package net.fentalio.vsfa.v113v.fee;

import android.content.Intent;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v001v.common.WorkStep;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.ColorUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v103v.todayvisit.VisitStateColorConfig;
import net.fentalio.vsfa.v113v.fee.bx.FeeAddActivity;
import net.fentalio.vsfa.v113v.fee.bx.FeeViewActivity;
import net.fentalio.vsfa.v113v.fee.jmlmp.FeePayActivity;
import net.fentalio.vsfa.v113v.fee.jmlmp.FeePayDetailActivity;
import net.fentalio.vsfa.v113v.fee.jmlmp.RS124_Block_AccountEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.RS140_FeeBlockEntity;
import net.fentalio.vsfa.v113v.fee.FeeAgreementFragment;
import net.fentalio.vsfa.v113v.fee.FeeAgreementManager;
import net.fentalio.vsfa.v113v.fee.ydl.FeeAgreementListAdapter;

/**
 * Holds no state: every member is a static constant or a static method, so it is used without
 * creating an instance.
 */
public class FeeInitFactory {
    /**
     * Key under which startAddActivity and startViewActivity store the caller's WorkTypeKey in the
     * launch intent.
     */
    public static final String INTENT_EXTRA_KEY_STR_WORK_TYPE_KEY = "WorkTypeKey";
    /**
     * Key under which startViewActivity stores the agreement id; its value "MS_FEE_ID" differs
     * from the constant's name, so receivers must read the extra through this constant and not a
     * literal.
     */
    public static final String INTENT_EXTRA_KEY_STR_MS_174_FEE_AGREEMENT_TID = "MS_FEE_ID";
    /**
     * String类型的客户ID的字段名
     */
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_ID = "CustomerId";
    /**
     * String类型的客户名称的字段名
     */
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_NAME = "CustomerName";
    /**
     * 客户的门店的编号
     */
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_NUMBER = "CustomerNumber";
    /**
     * 客户的门店的联系电话
     */
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_PHONE = "CustomerPhone";
    /**
     * 客户的门店的地址
     */
    public static final String INTENT_EXTRA_KEY_STR_ADDRESS = "Address";
    public static final String INTENT_EXTRA_KEY_STR_DISTANCE = "Distance";

    /**
     * Loads the customer's agreements through MS174_FeeAgreementEntity.DAO, built on the
     * application instance. Only JMLMP uses getList4jmlmp; every other mode, named or not, uses
     * getList.
     */
    public static List<MS174_FeeAgreementEntity> getFeeAgreementList(String customerId) {
        switch (CM01_LesseeCM.getFeeMode()){
            case "YDL":
            case "BX":
            case "LH":
            case "JXPJ":
            case "JMLYP":
            case "JMLYP_OLD":
            case "SMRY":
            default:
                // The named modes share the default branch, so a new mode needs its own case here
                // only if it needs a different query.
                return new MS174_FeeAgreementEntity.DAO(VSfaApplication.getInstance()).getList(customerId);
            case "JMLMP":
                return new MS174_FeeAgreementEntity.DAO(VSfaApplication.getInstance()).getList4jmlmp(customerId);
        }
    }

    public static BaseAdapterEx<MS174_FeeAgreementEntity> getMS174_FeeAgreementListAdapter(AvoidOnActivityResultStarter starter,
                                                                                           boolean isNeedShowCustomerName){
        // Passes null workRecordId and WorkTypeKey, so in JMLMP mode the add button cannot appear:
        // a null key matches neither "02" nor "04".
        return getMS174_FeeAgreementListAdapter(starter, isNeedShowCustomerName, null, null);
    }

    public static BaseAdapterEx<MS174_FeeAgreementEntity> getMS174_FeeAgreementListAdapter(AvoidOnActivityResultStarter starter,
                                                                                           boolean isNeedShowCustomerName, String workRecordId, String WorkTypeKey){
        // Only YDL gets a dedicated adapter. Every other mode, including an unrecognised one, gets
        // the shared anonymous adapter below.
        switch (CM01_LesseeCM.getFeeMode()){
            case "YDL":
                // The YDL adapter receives workRecordId but not WorkTypeKey.
                return new FeeAgreementListAdapter(starter, isNeedShowCustomerName, workRecordId);
            case "BX":
            case "SMRY":
            case "JXPJ":
            case "LH":
            case "JMLYP":
            case "JMLYP_OLD":
            case "JMLMP":
            default:
                // Anonymous adapter over layout work_fee_listitem, created with null data. Its
                // renderers capture starter, isNeedShowCustomerName, workRecordId and WorkTypeKey
                // from the enclosing call, so each adapter is bound to the values it was built
                // with.
                return new BaseAdapterEx3<MS174_FeeAgreementEntity>(
                        starter.getContext(),
                        R.layout.work_fee_listitem, null) {
                    // One color config per adapter, shared by every row it binds.
                    private final VisitStateColorConfig mVisitStateColorConfig = new VisitStateColorConfig();

                    // Fills number, status text and date range the same way for every mode, then
                    // reads the fee mode again for each row and hands off to the matching
                    // renderer. That renderer may overwrite these fields.
                    @Override
                    public void convertView(ViewHolder holder, MS174_FeeAgreementEntity item) {
                        // With the customer name shown, customer "A" and fee number "F1" give
                        // "A(F1)"; otherwise only "F1".
                        holder.getTextView(R.id.txvNumber).setText(isNeedShowCustomerName ? String.format("%s(%s)", item.getCustomerName(), item.getFeeNumber()) : item.getFeeNumber());
                        holder.getTextView(R.id.txvStatus).setText(item.getFeeStatusDisplayName());
                        // Both dates are converted from the database format to the yyyy年MM月dd日
                        // pattern and joined with "~" into one range string.
                        holder.getTextView(R.id.txvDate).setText(String.format("%s~%s", VSfaInnerClock.getNewPatternFromDBDateTime(item.getStartDate(), "yyyy年MM月dd日"), VSfaInnerClock.getNewPatternFromDBDateTime(item.getEndDate(), "yyyy年MM月dd日")));
                        // The modes listed before default throw because they use their own
                        // adapter. An unrecognised mode also builds this adapter and then throws
                        // IllegalStateException as soon as its first row is bound.
                        switch (CM01_LesseeCM.getFeeMode()) {
                            case "BX":
                                convertView_BX(holder, item);
                                break;
                            case "SMRY":
                                convertView_SMRY(holder, item);
                                break;
                            case "JMLMP":
                                convertView_JMLMP(holder, item, starter);
                                break;
                            case "YDL":
                            case "LH":
                            case "JXPJ":
                            case "JMLYP":
                            case "JMLYP_OLD":
                                throw new RuntimeException("理论上有自己定制的版本,不会执行到这行代码");
                            default:
                                throw new IllegalStateException("Unexpected value: " + CM01_LesseeCM.getFeeMode());
                        }
                    }

                    // Maps each BX status code to one of the four VisitStateColorConfig keys and
                    // sets both the text color and a generated background shape. Codes not listed
                    // skip the color step. getFeeStatus must not be null, because a switch on a
                    // null String throws NullPointerException.
                    private void convertView_BX(ViewHolder holder, MS174_FeeAgreementEntity item) {
                        switch (item.getFeeStatus()) {
                            default: {
                                break;
                            }
                            case "01": {
                                holder.getTextView(R.id.txvStatus).setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("visiting"));
                                holder.getTextView(R.id.txvStatus).setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("visiting")));
                                break;
                            }
                            case "09":
                            case "04":
                            case "02": {
                                holder.getTextView(R.id.txvStatus).setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("hadDelivered"));
                                holder.getTextView(R.id.txvStatus).setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("hadDelivered")));
                                break;
                            }
                            case "07":
                            case "08": {
                                holder.getTextView(R.id.txvStatus).setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("hadDelivered"));
                                holder.getTextView(R.id.txvStatus).setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("hadDelivered")));
                                break;
                            }
                            case "03":
                            case "05": {
                                holder.getTextView(R.id.txvStatus).setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("needDelivered"));
                                holder.getTextView(R.id.txvStatus).setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("needDelivered")));
                                break;
                            }
                            case "06": {
                                holder.getTextView(R.id.txvStatus).setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("hadVisit"));
                                holder.getTextView(R.id.txvStatus).setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("hadVisit")));
                                break;
                            }
                        }
                        // Shows the pay-period display name followed by the exchange count in
                        // parentheses.
                        holder.getTextView(R.id.txvFeeDuiXianType).setText(String.format("%s(%s)", MS174_FeeAgreementEntity.getFeePayPeriodDisplayName(item.getPayPeriod()), item.getFeeExChangeCount()));
                        // The total is formatted with NumberUtils.getPrice.
                        holder.getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(item.getAmount()));
                    }

                    // Builds the two-line person and block label for a JMLMP row. It returns null
                    // when RS140 has no block recorded for this agreement, or when the recorded
                    // block cannot be resolved for a customer outside the current user. A null
                    // result makes the caller leave the responsible-person row alone.
                    private CharSequence convertView_JMLMP_getBlockInfo(MS174_FeeAgreementEntity ms174){
                        KeyValueEntity oldBlock = RS140_FeeBlockEntity.DAO.getBlockIdAndNameByFeeId(ms174.getTID());
                        if(oldBlock == null){
                            return null;
                        }
                        FeeManager.CustomerBlockInfo customerBlockInfo = null;
                        // Each row uses its own customer.
                        if(CustomerEntity.CustomerDao.isBelowCurrentUser(ms174.getCustomerID())){
                            customerBlockInfo = new FeeManager.CustomerBlockInfo();
                            customerBlockInfo.setBlockID(oldBlock.getKey());
                            customerBlockInfo.setBlockName(oldBlock.getValue());
                            // The block recorded on the agreement is compared with the current
                            // account's block. With no current block the name becomes "无" and the
                            // person is the logged-in user. With a matching id the recorded name
                            // is kept and the person is the logged-in user. With a different id
                            // both are replaced with the generic labels.
                            KeyValueEntity currentBlock = RS124_Block_AccountEntity.DAO.getCurrentAccountBlockIdAndName();
                            if(currentBlock == null){
                                customerBlockInfo.setBlockName("无");
                                customerBlockInfo.setPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
                            }else{
                                if(customerBlockInfo.getBlockID().equals(currentBlock.getKey())){
                                    customerBlockInfo.setPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
                                }else {
                                    customerBlockInfo.setBlockName("其它");
                                    customerBlockInfo.setPersonName("其他");
                                }
                            }
                        }else{
                            // For customers not below the current user, the recorded block id is
                            // resolved through a fresh CustomerBlockInfoTempState, created again
                            // for each row bound.
                            FeeManager.CustomerBlockInfoTempState customerBlockInfoTempState = new FeeManager.CustomerBlockInfoTempState();
                            String oldBlockId = oldBlock.getKey();
                            customerBlockInfo = customerBlockInfoTempState.getCustomerBlockInfoByBlockId(oldBlockId);
                            // An unresolved id is logged as a warning with the agreement TID and
                            // block id, and no label is shown.
                            if(customerBlockInfo == null){
                                LogEx.w(getClass().getSimpleName(), "这个客户的这个费用协议,曾经绑定的片区ID，不是现在这个客户的所属片区了,理论上不存在", "ms174.TID=", ms174.getTID(), "oldBlockId=", oldBlockId);
                                return null;
                            }
                        }
                        // Renders the person name in dark gray, two line breaks, then the block
                        // name in parentheses in lighter gray. For person P and block B the label
                        // reads "P" over "(B)".
                        return Html.fromHtml(String.format("<font color=\"#323232\">%1$s</font><br/><br/><font color=\"#787878\">(%2$s)</font>", customerBlockInfo.getPersonName(), customerBlockInfo.getBlockName()));
                    }

                    // Sets the JMLMP status colors, fills the responsible-person row when block
                    // info exists, then decides the add, details and pay-state views from the
                    // FeePay gate and the current month's pay fields.
                    private void convertView_JMLMP(ViewHolder holder, MS174_FeeAgreementEntity item, AvoidOnActivityResultStarter starter) {
                        // Uses a different code-to-color grouping from BX and SMRY. Unlisted codes
                        // skip coloring, and the status must be non-null for the switch.
                        switch (item.getFeeStatus()) {
                            default: {
                                break;
                            }
                            case "01":
                            case "02": {
                                holder.getTextView(R.id.txvStatus).setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("visiting"));
                                holder.getTextView(R.id.txvStatus).setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("visiting")));
                                break;
                            }
                            case "03":
                            case "06":
                            case "07":
                            case "08": {
                                holder.getTextView(R.id.txvStatus).setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("hadDelivered"));
                                holder.getTextView(R.id.txvStatus).setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("hadDelivered")));
                                break;
                            }
                            case "04":
                            case "05": {
                                holder.getTextView(R.id.txvStatus).setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("needDelivered"));
                                holder.getTextView(R.id.txvStatus).setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("needDelivered")));
                                break;
                            }
                        }

                        {
                            // A null or whitespace-only label leaves layoutInfo3 as it is; it is
                            // only ever made visible here.
                            CharSequence blockInfo = convertView_JMLMP_getBlockInfo(item);
                            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(blockInfo)){
                                holder.getView(R.id.layoutInfo3).setVisibility(View.VISIBLE);
                                holder.getTextView(R.id.txvLabel3).setText("负责人：");
                                holder.getTextView(R.id.txvInfo3).setText(blockInfo);
                            }
                        }
                        // The gate is computed once per adapter by isNeedShowFeePay and reused for
                        // every row.
                        if(isNeedShowFeePay()) {
                            String personId = item.getCurrentMonthPayApplyPersonID();
                            boolean statusCanPay = item.isStatusCanPay();
                            // An empty or whitespace-only applicant id counts the same as null.
                            boolean personIsNull = TextUtils.isEmptyOrOnlyWhiteSpace(personId);
                            // A current-month pay status key of "04" lets the add button show even
                            // when an applicant is already set.
                            boolean isNotYetSent = "04".equals(item.getCurrentMonthPayStatusKey());
                            //模块开关开，并且是当月状态是可发放&(发放人为空或者未发放),并且当前用户的权限支持
                            boolean showAdd = statusCanPay && (personIsNull || isNotYetSent);
                            // The setting defaults to true, so the same-dealer check applies only
                            // when it is configured as false.
                            boolean NoCheckTheSameDealer = CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("NoCheckTheSameDealer", true);
                            // && binds tighter than ||, so this reads showAdd && (("02" && dealer
                            // rule) || "04"). For example, with pay allowed, an empty applicant,
                            // work type "02", the setting false and a different dealer, the result
                            // is false; the same row with work type "04" gives true.
                            showAdd = showAdd && ("02".equals(WorkTypeKey)
                                    && (NoCheckTheSameDealer || item.isTheSameDealer())
                                    || "04".equals(WorkTypeKey));
                            holder.getView(R.id.btnAdd).setVisibility(showAdd ? View.VISIBLE : View.GONE);
                            // The listener is cleared when the button is hidden, so a reused row
                            // view keeps no click target from an earlier item.
                            holder.getView(R.id.btnAdd).setOnClickListener(!showAdd ? null : new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the pay screen with the agreement TID under "MS174_ID"
                                    // and the captured workRecordId under the key spelled
                                    // "WorkRecodID", which the receiver must match exactly. The
                                    // result callback is null.
                                    Intent intent = new Intent(mContext, FeePayActivity.class);
                                    intent.putExtra("MS174_ID",item.getTID());
                                    intent.putExtra("WorkRecodID",workRecordId);
                                    starter.startActivityForResult(intent,null);
                                }
                            });
                            //模块开关开，并且当前用户为发放人的情况下，显示详情按钮
                            boolean showDetails = !showAdd && !personIsNull && personId.equals(VSfaConfig.getLastLoginEntity().getPersonID());
                            // Details show only when add is hidden, an applicant is set and that
                            // applicant is the logged-in person. Because personIsNull is tested
                            // first, equals never runs on a null id.
                            holder.getView(R.id.btnDetails).setVisibility(showDetails ? View.VISIBLE : View.GONE);
                            holder.getView(R.id.btnDetails).setOnClickListener(!showDetails ? null : new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The details screen receives only the agreement TID and no
                                    // work record id.
                                    Intent intent = new Intent(mContext, FeePayDetailActivity.class);
                                    intent.putExtra("MS174_ID",item.getTID());
                                    starter.startActivityForResult(intent,null);
                                }
                            });
                            //只有可发放的情况下，并且发放人不为空的情况下,显示发放状态
                            boolean showState = statusCanPay && !personIsNull;
                            ((View)holder.getTextView(R.id.txvFeeDuiXianType).getParent()).setVisibility(showState ? View.VISIBLE : View.GONE);
                            // The pay-state line shows only when paying is allowed and an
                            // applicant exists; otherwise the parent row of txvFeeDuiXianType is
                            // hidden. In this case txvTotalAmount shows the pay time instead of an
                            // amount, with its pixel text size copied from txvFeeDuiXianType so
                            // both lines match.
                            if(showState){
                                holder.getTextView(R.id.txvLabel2).setText("发放状态：");
                                holder.getTextView(R.id.txvFeeDuiXianType).setText(String.format("已发放(%s)", item.getCurrentMonthPayStatusName()));
                                holder.getTextView(R.id.txvTotalAmount).setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.getTextView(R.id.txvFeeDuiXianType).getTextSize());
                                holder.getTextView(R.id.txvTotalAmount).setTextColor(ResourceUtils.getColor(R.color.secondary_text));
                                holder.getTextView(R.id.txvTotalAmount).setText(String.format("发放时间:%s", item.getCurrentMonthPayTime()));
                            }
                        } else {
                            //模块开关关闭
                            holder.getView(R.id.btnAdd).setVisibility(View.GONE);
                            ((View)holder.getTextView(R.id.txvFeeDuiXianType).getParent()).setVisibility(View.GONE);
                        }
                    }

                    // The SMRY renderer overwrites fields set in convertView. The number shows
                    // either the customer name or the fee number without the combined form, and
                    // the date shows only the start month, aligned left, with no range.
                    private void convertView_SMRY(ViewHolder holder, MS174_FeeAgreementEntity item) {
                        holder.getTextView(R.id.txvNumber).setText(isNeedShowCustomerName ? item.getCustomerName() : item.getFeeNumber());
                        holder.getTextView(R.id.txvDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(item.getStartDate(), "yyyy年MM月"));
                        holder.getTextView(R.id.txvDate).setGravity(Gravity.LEFT);
                        // Uses the same code-to-color grouping as BX, with codes "04", "02", "07",
                        // "08" and "09" merged into one case.
                        switch (item.getFeeStatus()) {
                            default: {
                                break;
                            }
                            case "01": {
                                holder.getTextView(R.id.txvStatus).setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("visiting"));
                                holder.getTextView(R.id.txvStatus).setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("visiting")));
                                break;
                            }
                            case "04":
                            case "02":
                            case "07":
                            case "08":
                            case "09": {
                                holder.getTextView(R.id.txvStatus).setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("hadDelivered"));
                                holder.getTextView(R.id.txvStatus).setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("hadDelivered")));
                                break;
                            }
                            case "03":
                            case "05": {
                                holder.getTextView(R.id.txvStatus).setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("needDelivered"));
                                holder.getTextView(R.id.txvStatus).setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("needDelivered")));
                                break;
                            }
                            case "06": {
                                holder.getTextView(R.id.txvStatus).setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("hadVisit"));
                                holder.getTextView(R.id.txvStatus).setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("hadVisit")));
                                break;
                            }
                        }

                        // Relabels the two info rows for this mode, and the maker's name fills
                        // txvFeeDuiXianType.
                        holder.getTextView(R.id.txvLabel1).setText("申请月份：");
                        holder.getTextView(R.id.txvFeeDuiXianType).setText(item.getMakerPersonName());
                        holder.getTextView(R.id.txvLabel2).setText("提报人员：");
                        holder.getTextView(R.id.txvFeeDuiXianType).setText(item.getMakerPersonName());
                    }

                    // A null Boolean means the gate has not been computed yet. Once set, it stays
                    // fixed for the life of this adapter, even if the configuration or role
                    // changes later.
                    private Boolean mNeedShowFeePay;
                    public boolean isNeedShowFeePay(){
                        if(mNeedShowFeePay == null){
                            // True if the "FeePay" setting, read from the second server first and
                            // then the main server, equals "1", or if the current role has the
                            // FeePay menu. When the setting matches, the menu lookup is skipped.
                            mNeedShowFeePay = "1".equals(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("FeePay")) || MenuPermissionConfig.isCurrentRoleHaveMenu("FeePay");
                        }
                        return mNeedShowFeePay;
                    }
                };
        }
    }

    /**
     * Sets the fragment and state-manager classes used for the fee work step. Only JMLYP_OLD gets
     * a state manager (FeeAgreementManager); every other mode sets it to null.
     */
    public static void initWorkStep(WorkStep workStep) {
        switch (CM01_LesseeCM.getFeeMode()){
            case "JMLYP":
                workStep.ClassType = net.fentalio.vsfa.v113v.fee.jmlyp.FeeFragment.class;
                workStep.StateManagerClassType = null;
                break;
            case "JMLYP_OLD":
                workStep.ClassType = FeeAgreementFragment.class;
                workStep.StateManagerClassType = FeeAgreementManager.class;
                break;
            case "JXPJ":
                workStep.ClassType = net.fentalio.vsfa.v113v.fee.jxpj.FeeFragment.class;
                workStep.StateManagerClassType = null;
                break;
            case "LH":
                workStep.ClassType = net.fentalio.vsfa.v113v.fee.lh.FeeFragment.class;
                workStep.StateManagerClassType = null;
                break;
            case "JMLMP":
            case "YDL":
            case "SMRY":
            case "BX":
            default:
                // Unrecognised modes also land here and get this package's FeeFragment.
                workStep.ClassType = FeeFragment.class;
                workStep.StateManagerClassType = null;
                break;
        }
    }

    /**
     * Opens the add screen for the current mode. YDL delegates to its own static launcher and
     * returns before WorkTypeKey is attached. BX, SMRY, LH and JMLMP only choose the target class,
     * then share the extras and launch steps at the end.
     */
    public static void startAddActivity(AvoidOnActivityResultStarter starter, String WorkTypeKey, String customerId, String customerName) {
        // The intent is created empty before the switch, so each case only has to set its target
        // class.
        Intent intent = new Intent();
        switch (CM01_LesseeCM.getFeeMode()){
            case "YDL":
                net.fentalio.vsfa.v113v.fee.ydl.FeeAddActivity.startAddActivity(starter, customerId, customerName);
                return;
            case "BX":
                intent.setClass(starter.getContext(), FeeAddActivity.class);
                break;
            case "SMRY":
                intent.setClass(starter.getContext(), net.fentalio.vsfa.v113v.fee.smry.FeeAddActivity.class);
                break;
            case "LH":
                intent.setClass(starter.getContext(), net.fentalio.vsfa.v113v.fee.lh.FeeAddActivity.class);
                break;
            case "JMLMP":
                intent.setClass(starter.getContext(), net.fentalio.vsfa.v113v.fee.jmlmp.FeeAddActivity.class);
                break;
            case "JXPJ":
            case "JMLYP":
            case "JMLYP_OLD":
                // These modes are expected to start their add screens elsewhere, so reaching this
                // point throws; an unrecognised mode throws IllegalStateException instead.
                throw new RuntimeException("理论上有自己定制的版本,不会执行到这行代码");
            default:
                throw new IllegalStateException("Unexpected value: " + CM01_LesseeCM.getFeeMode());
        }
        // Work type, customer id and customer name go in under the public keys, which the add
        // activities read back.
        intent.putExtra(INTENT_EXTRA_KEY_STR_WORK_TYPE_KEY, WorkTypeKey);
        intent.putExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_ID, customerId);
        intent.putExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_NAME, customerName);
        // A null callback means this launcher does nothing with the result.
        starter.startActivityForResult(intent, null);
    }

    /**
     * Opens the read-only view of one agreement. YDL returns without opening anything, while LH,
     * JXPJ, JMLYP and JMLYP_OLD throw, and unrecognised modes throw IllegalStateException.
     */
    public static void startViewActivity(AvoidOnActivityResultStarter starter, String WorkTypeKey, String MS_ID) {
        Intent intent;
        switch (CM01_LesseeCM.getFeeMode()){
            case "YDL":
                return;
            case "SMRY":
                intent = new Intent(starter.getContext(), net.fentalio.vsfa.v113v.fee.smry.FeeViewActivity.class);
                break;
            case "BX":
                intent = new Intent(starter.getContext(), FeeViewActivity.class);
                break;
            case "LH":
                throw new RuntimeException("理论上有自己定制的版本,不会执行到这行代码");
            case "JMLMP":
                intent = new Intent(starter.getContext(), net.fentalio.vsfa.v113v.fee.jmlmp.FeeViewActivity.class);
                break;
            case "JXPJ":
            case "JMLYP":
            case "JMLYP_OLD":
                throw new RuntimeException("理论上有自己定制的版本,不会执行到这行代码");
            default:
                throw new IllegalStateException("Unexpected value: " + CM01_LesseeCM.getFeeMode());
        }
        // Only the work type and the agreement id are passed to the view activity. MS_ID is stored
        // under the "MS_FEE_ID" key.
        intent.putExtra(INTENT_EXTRA_KEY_STR_WORK_TYPE_KEY, WorkTypeKey);
        intent.putExtra(INTENT_EXTRA_KEY_STR_MS_174_FEE_AGREEMENT_TID, MS_ID);
        starter.startActivityForResult(intent, null);
    }
}

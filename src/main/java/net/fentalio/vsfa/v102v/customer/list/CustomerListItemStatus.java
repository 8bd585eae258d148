/*
 * Renders a customer's visit-status badge on a TextView: label text, text colour and a background
 * shape, with colours from one VisitStateColorConfig. Four named visit states map to fixed labels.
 * Any other state falls back to the days-since-visit count from the
 * MS218_CustomerVisitDateTimeEntity DAO, and the badge is hidden when that count is -1. The
 * CustomerEntity overload merges that local count with the entity's own not-visited day count and
 * shows the smaller one when both are known.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.view.View;
import android.widget.TextView;

import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.ColorUtils;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v103v.todayvisit.VisitStateColorConfig;
import net.fentalio.vsfa.v104v.work.entity.MS218_CustomerVisitDateTimeEntity;

public class CustomerListItemStatus {
    /**
     * Created once per CustomerListItemStatus and shared by every call on that instance.
     */
    private final VisitStateColorConfig mVisitStateColorConfig = new VisitStateColorConfig();
    /**
     * 转化 客户状态 视图
     * @param txvStatus (TextView): 拜访状态
     * @param visitState (String): 访问状态
     */
    public void initView_Status(TextView txvStatus, String visitState){
        // Only the default branch of the three-argument overload uses the customer ID, so this
        // passes an empty one.
        initView_Status(txvStatus, "", visitState);
    }

    /**
     * 转化 客户状态 视图
     * @param txvStatus (TextView): 拜访状态
     * @param customerID (String): 客户ID
     * @param visitState (String): 访问状态
     */
    public void initView_Status(TextView txvStatus, String customerID, String visitState){
        // Visibility is reset first because only the -1 branch below hides the badge.
        txvStatus.setVisibility(View.VISIBLE);
        // A switch on a String throws NullPointerException when visitState is null.
        switch (visitState){
            case "visiting":
                txvStatus.setText(R.string.label_unfinish_visited);
                txvStatus.setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("visiting"));
                txvStatus.setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("visiting")));
                break;
            case "hadVisit": // 已拜访
                txvStatus.setText(R.string.label_had_visited);
                txvStatus.setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("hadVisit"));
                txvStatus.setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("hadVisit")));
                break;
            case "needDelivered":
                txvStatus.setText(R.string.label_need_delivery);
                txvStatus.setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("needDelivered"));
                txvStatus.setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("needDelivered")));
                break;
            case "hadDelivered": // 已交单
                txvStatus.setText(R.string.label_had_deliverd);
                txvStatus.setTextColor(mVisitStateColorConfig.getByVisitState_TextColor("hadDelivered"));
                txvStatus.setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByVisitState_BorderColor("hadDelivered")));
                break;
            default:
                // A return of -1 is treated as "no record" and hides the badge. Any other value,
                // including 0, is shown as a day count.
                int unVisitCount = MS218_CustomerVisitDateTimeEntity.DAO.getUnVisitCount(customerID);
                if (unVisitCount == -1) {
                    txvStatus.setVisibility(View.GONE);
                } else {
                    initView_StatusByUnVisitCount(txvStatus, unVisitCount);
                }
                break;
        }
    }

    public void initView_StatusByUnVisitCount(TextView txvStatus, int unVisitCount){
        txvStatus.setVisibility(View.VISIBLE);
        // %s formats the int as decimal text, so 5 becomes "5天未拜访". Colours are chosen from the
        // same count.
        txvStatus.setText(String.format("%s天未拜访", unVisitCount));
        txvStatus.setTextColor(mVisitStateColorConfig.getByUnVisitDayCount_TextColor(unVisitCount));
        txvStatus.setBackgroundDrawable(ColorUtils.generateShape(mVisitStateColorConfig.getByUnVisitDayCount_BorderColor(unVisitCount)));
    }

    /**
     * 转化 客户状态 视图(本地记录 和 客户数据 都没有未拜访天数的情况下,才不显示)
     * @param txvStatus (TextView): 拜访状态
     */
    public void initView_StatusByUnVisitCount(TextView txvStatus, CustomerEntity item) {
        int unVisitCount = MS218_CustomerVisitDateTimeEntity.DAO.getUnVisitCount(item.getTID());
        // -1 is passed as the fallback value and means the same "unknown" as the DAO's -1.
        int notVisitDayCountValue = Utils.obj2int(item.getNotVisitDayCount(), -1);

        // Both sources are -1, so the badge is hidden. For example, local 3 and entity "7" show 3;
        // local -1 and entity "7" show 7.
        if(unVisitCount == -1 && notVisitDayCountValue == -1) {
            txvStatus.setVisibility(View.GONE);
        }else{
            txvStatus.setVisibility(View.VISIBLE);
            if(unVisitCount == -1 || notVisitDayCountValue == -1 ){
                if(unVisitCount != -1){
                    initView_StatusByUnVisitCount(txvStatus, unVisitCount);
                }else if (notVisitDayCountValue != -1){
                    initView_StatusByUnVisitCount(txvStatus, notVisitDayCountValue);
                }
            }else{  // 取较小值
                // When both counts are known, the smaller one is shown, so local 2 and entity 10
                // display "2天未拜访".
                initView_StatusByUnVisitCount(txvStatus, Math.min(unVisitCount, notVisitDayCountValue));
            }
        }
    }
}

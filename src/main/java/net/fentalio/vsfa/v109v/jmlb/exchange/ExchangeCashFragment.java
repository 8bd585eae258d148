package net.fentalio.vsfa.v109v.jmlb.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.CheckUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v030v.main.MS02_Person_Entity;
import net.fentalio.vsfa.v109v.jmlb.TS116_IdentityBankCardEntity;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.table.MS203_CoinApplyEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS81_CoinApplyPicsEntity;

/**
 * 积分兑换现金(v1, ApplyforExchangeActivity 的第一页): 兑换金额、银行卡、手机号和说明,
 * 生成 MS203 申请单交 ConfirmPayActivity 验证支付密码后保存。
 */
public class ExchangeCashFragment extends VSfaBaseFragment {
    private static final int CASHCONFIRM = 5001;

    private EditTextEx edtExchangeMoney;
    private EditTextEx edtBankCardNO;
    private EditTextEx edtTelephone;
    private EditTextEx edtExchangeDeclare;
    private String Poundage;

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exchange_cash, container, false);
        edtExchangeMoney = (EditTextEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeCash_exchangeMoney);
        edtBankCardNO = (EditTextEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeCash_bankCardNO);
        edtTelephone = (EditTextEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeCash_telephone);
        edtExchangeDeclare = (EditTextEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeCash_exchangeDeclare);
        TextViewEx tvFactorage = (TextViewEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeCash_factorage);
        TextViewEx accountBalance = (TextViewEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeCash_available_balance);
        accountBalance.setText(JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceOldDisplayText());

        Poundage = NumberFormatUtils.getPrice(Utils.obj2double(CM01_LesseeCM.getExchangeCashCharge(), 0));
        tvFactorage.setText(Poundage);

        MS02_Person_Entity ms02_person_entity = new MS02_Person_Entity.Dao(getActivity()).getPersonEntity(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        if (ms02_person_entity != null) {
            edtTelephone.setText(ms02_person_entity.getPhone() == null ? "" : ms02_person_entity.getPhone());
        }
        List<TS116_IdentityBankCardEntity> bankCards = new TS116_IdentityBankCardEntity.DAO(getActivity()).getList();
        if (bankCards != null && !bankCards.isEmpty()) {
            edtBankCardNO.setText(bankCards.get(0).getBankCardNO());
        }
        return rootView;
    }

    /**
     * Checks the form, stopping at the first failure with a toast, then builds the application and
     * hands it to ConfirmPayActivity.
     */
    public void onCommitDate() {
        double cash = Utils.obj2double(edtExchangeMoney.getText(), 0);
        if (cash <= 0) {
            ToastEx.show("请输入兑换金额");
            return;
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(edtBankCardNO.getText())) {
            ToastEx.show("银行卡号不能为空");
            return;
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(edtTelephone.getText())) {
            ToastEx.show("手机号码不能为空");
            return;
        }
        if (!CheckUtils.isMobilePhoneNumber(edtTelephone.getText().toString())) {
            ToastEx.show("输入的手机号码不符合格式要求，请重新输入");
            return;
        }
        double costCoin = cash + Utils.obj2double(Poundage, 0);
        if (Utils.obj2BigDecimal(costCoin, 0)
                .compareTo(Utils.obj2BigDecimal(JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceOldDisplayText(), 0)) > 0) {
            ToastEx.show("兑换金额和手续费之和" + "超出可用账户余额，请重新输入");
            return;
        }

        MS203_CoinApplyEntity ms203_coinApplyEntity = new MS203_CoinApplyEntity();
        ms203_coinApplyEntity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        ms203_coinApplyEntity.setApplyDate(VSfaInnerClock.getCurrentDateTime4DB());
        ms203_coinApplyEntity.setApplyRemark(edtExchangeDeclare.getText().toString().trim());
        ms203_coinApplyEntity.setApplyType("01");
        ms203_coinApplyEntity.setCash(NumberFormatUtils.getPrice(cash));
        ms203_coinApplyEntity.setCostCoin(NumberFormatUtils.getPrice(costCoin));
        ms203_coinApplyEntity.setPoundage(Poundage);
        ms203_coinApplyEntity.setBankCardNO(edtBankCardNO.getText().toString().trim());
        ms203_coinApplyEntity.setPhoneNumber(edtTelephone.getText().toString().trim());
        ms203_coinApplyEntity.setIsDelete("0");
        ms203_coinApplyEntity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        ms203_coinApplyEntity.setStatusKey("01");
        ms203_coinApplyEntity.setTID(RandomUtils.getRrandomUUID());

        Intent intent = new Intent(getActivity(), ConfirmPayActivity.class);
        intent.putExtra("TAG", 1);
        intent.putExtra("ExchangeCoin", costCoin);
        intent.putExtra("ms203_coinApplyEntity", JsonUtils.toJson(ms203_coinApplyEntity));
        intent.putExtra("ts81list", JsonUtils.toJson(new ArrayList<TS81_CoinApplyPicsEntity>()));
        startActivityForResult(intent, CASHCONFIRM);
    }
}

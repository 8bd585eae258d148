/*
 * Runs a form for exchanging the account's coin balance for cash: the user picks an ID card, then
 * a bank card stored for it, types an amount, optionally attaches photos, and submits.
 * onCreateViewEx wires every view; the amount field drives afterTextChanged, which recalculates
 * the amount, fee and remaining-balance labels on each edit. The photo grid is backed by
 * gridViewlistPic, which keeps an empty add-photo entry at its end; onItemClick opens the photo
 * panel and onActivityResult rebuilds the list from its result. onCommitDate validates the fields
 * in a fixed order, then sends the application and its pictures as JSON to ConfirmPayActivityNew.
 * mSelectedIdCardInfo must be set before a bank card, the tax page or a submission is accepted.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.printer.PrintUtils;
import net.fentalio.framework.utils.CheckUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v030v.main.MS02_Person_Entity;
import net.fentalio.vsfa.v109v.jmlb.adapter.ApplyforExchangeAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinIdCardBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.table.MS277_CoinApplyEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS81_CoinApplyPicsEntity;
import net.fentalio.vsfa.v109v.jmlb.exchange.ConfirmPayActivityNew;
import net.fentalio.vsfa.v109v.jmlb.setting.OpenCameraTakeIDCardPhotoPanelActivity;

/**
 * The fragment serves as the photo grid's item-click listener and as the TextWatcher of the amount
 * field.
 */
public class ExchangeCashFragmentNew extends VSfaBaseFragment implements AdapterView.OnItemClickListener,TextWatcher {
    private EditTextEx edtExchangeAmount;
    private EditTextEx edtExchangeDeclare;
    private TextViewEx tvSurplus;
    private TextViewEx tvExchangeAmount;
    private TextViewEx tvFactorage;
    private TextView edtBCnumber;
    private EditTextEx edtTelephone;
    private ApplyforExchangeAdapter mAdapter;
    /**
     * Entities shown in the photo grid; an entry whose ApplyPicURL is empty is the add-photo slot,
     * kept last while the photo count is below VSfaConfig.getImageMaxTakeCount().
     */
    private List<TS81_CoinApplyPicsEntity> gridViewlistPic;
    /**
     * Photos returned by the last panel session, handed back as the panel's starting list on the
     * next open; null until the first OK result.
     */
    private List<PhotoPanelEntity> mLastTakePhotoList;
    private final static String TAG = ExchangeCashFragmentNew.class.getSimpleName();
    private AdapterView.AdapterContextMenuInfo selectedMenuInfo = null;
    /**
     * Request codes that route results in onActivityResult.
     */
    private static final int TAKEPIC = 1001;//选取照片
    private static final int CRASHCONFIRM = 4000;
    /**
     * Fee text read once in onCreateViewEx from the lessee config, formatted by getPrice;
     * afterTextChanged and onCommitDate both parse it back to a number.
     */
    private String Poundage;
    private TextView txvPersonalTax;

    /**
     * ID card chosen in the dialog; the bank-card picker, the tax page and onCommitDate all refuse
     * to proceed while it is null.
     */
    private JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo mSelectedIdCardInfo;
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange_cash_new, container, false);
        ((TextViewEx)view.findViewById(R.id.jmlcoin_apply_exchangeProduct_account_balance)).setText(JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceNewDisplayText());
        tvSurplus = (TextViewEx) view.findViewById(R.id.jmlcoin_apply_exchangeCash_surplus);
        tvSurplus.setText(JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceNewDisplayText());
        edtExchangeAmount = (EditTextEx) view.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_exchangeAmount);
        edtExchangeAmount.addTextChangedListener(this);
        edtExchangeDeclare=(EditTextEx)view.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_exchangeDeclare);
        tvExchangeAmount = (TextViewEx) view.findViewById(R.id.jmlcoin_apply_exchangeCash_exchangeAmount);
        tvFactorage =(TextViewEx) view.findViewById(R.id.jmlcoin_apply_exchangeCash_factorage);
        final TextView idCardNo = (TextView) view.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_IdCardNo);
        idCardNo.setOnClickListener(new View.OnClickListener() {
            // Cached per listener instance: null until the first online request returns, so only
            // the first tap hits the network and later taps reuse the list.
            List<JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo> mIdCardList;
            @Override
            public void onClick(View v) {
                if(mIdCardList!=null){
                    showSelectDialog();
                }else {
                    // The dialog is opened inside the callback, so it appears only after the list
                    // has arrived.
                    JMLCoinIdCardBalanceModel.requestOnline(getContext(), new Runnable1<List<JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo>>() {
                        @Override
                        public void run(List<JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo> idCardList) {
                            mIdCardList = idCardList;
                            showSelectDialog();
                        }
                    });
                }
            }

            private void showSelectDialog() {
                // The current selection is passed in so the dialog can mark it, matched by the
                // equals listener below on IdCardTid.
                MessageUtils.showSingleChoiceListDialog(getContext(), "请选择身份证信息", mIdCardList, mSelectedIdCardInfo,
                        new MessageUtils.OnItemDisplayListener<JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo>() {
                            @Override
                            public CharSequence onItemDisplay(JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo item) {
                                // Each row shows the name padded to 20 characters, the ID number,
                                // and the amount already withdrawn this month.
                                return String.format("%s %s\n\n本月已提现总金额:%s", PrintUtils.padRight(item.IdCardName, 20), item.IdCardNo, NumberFormatUtils.getPrice(item.Crashed));
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo>() {
                            @Override
                            public boolean equals(JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo sender, JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo target) {
                                // The sender's Tid passes through valueOfNoNull before equals is
                                // called on it, so a null Tid on the sender side does not throw.
                                return TextUtils.valueOfNoNull(sender.IdCardTid).equals(target.IdCardTid);
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo>() {
                            @Override
                            public void OnSingleItemsSelected(JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo item) {
                                // A null item clears the label; otherwise the label shows the name
                                // with this month's withdrawn amount.
                                mSelectedIdCardInfo = item;
                                if (mSelectedIdCardInfo == null) {
                                    idCardNo.setText(null);
                                } else {
                                    idCardNo.setText(String.format("%s(%s)", item.IdCardName,NumberFormatUtils.getPrice(item.Crashed)));
                                }
                            }
                        });
            }
        });
        edtBCnumber = (TextView) view.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_BCnumber);
        edtBCnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bank cards are listed by IdCardTid, so there is nothing to list until an ID card
                // is chosen.
                if (mSelectedIdCardInfo == null) {
                    ToastEx.show("请先选择一个身份证信息.");
                    return;
                }
                // Cards come from the local TS116 table filtered by the selected IdCardTid; null
                // is passed as the current selection, so the dialog opens with nothing marked.
                MessageUtils.showSingleChoiceListDialog(getContext(), "请选择银行卡", (new TS116_IdentityBankCardEntity.DAO(getContext())).getListByIdCardTid(mSelectedIdCardInfo.IdCardTid),null,
                        new MessageUtils.OnItemDisplayListener<TS116_IdentityBankCardEntity>() {
                            @Override
                            public CharSequence onItemDisplay(TS116_IdentityBankCardEntity item) {
                                return item.getBankCardNO();
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<TS116_IdentityBankCardEntity>() {
                            @Override
                            public boolean equals(TS116_IdentityBankCardEntity sender, TS116_IdentityBankCardEntity target) {
                                return sender.getTID().equals(target.getTID());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<TS116_IdentityBankCardEntity>() {
                            @Override
                            public void OnSingleItemsSelected(TS116_IdentityBankCardEntity item) {
                                if (item == null) {
                                    edtBCnumber.setText(null);
                                } else {
                                    edtBCnumber.setText(item.getBankCardNO());
                                }
                            }
                        });
            }
        });
        view.findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), BankCardManagerActivity.class));
            }
        });
        edtTelephone=(EditTextEx)view.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_telephone);
        // The phone field is prefilled from the logged-in person's record; a null phone becomes an
        // empty string.
        MS02_Person_Entity persionEntity = new MS02_Person_Entity.Dao(getActivity()).getPersonEntity(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        if(persionEntity!=null){
            edtTelephone.setText(persionEntity.getPhone()==null?"":persionEntity.getPhone());
        }
        txvPersonalTax = (TextView) view.findViewById(R.id.txvPersonalTax);
        txvPersonalTax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedIdCardInfo == null) {
                    ToastEx.show("请先选择一个身份证信息.");
                    return;
                }
                // The tax page gets this month's withdrawn total plus the amount being typed; for
                // example Crashed 1200 and input 300 send amount=1500 formatted by getPrice.
                // Unparseable values count as 0.
                BigDecimal exchangedAmountAll = Utils.obj2BigDecimal(mSelectedIdCardInfo.Crashed, 0.0);
                exchangedAmountAll = exchangedAmountAll.add(Utils.obj2BigDecimal(edtExchangeAmount.getText(), 0.0));
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", ServerConfig.getWebServiceUrl(getContext(), String.format("/H5/Module/Pay/PersonalTax.html?amount=%s", NumberFormatUtils.getPrice(exchangedAmountAll))));
                startActivity(intent);
            }
        });
        // Read only here, so a config change takes effect only when the view is recreated.
        Poundage = NumberFormatUtils.getPrice(Utils.obj2double(CM01_LesseeCM.getExchangeCashCharge(), 0.0));

        GridView gridView = (GridView) view.findViewById(R.id.gridView1);
        gridViewlistPic = new ArrayList<TS81_CoinApplyPicsEntity>();
        // On the new, empty list this adds the single add-photo slot, so the grid starts with just
        // that entry.
        changeAdapterData();
        mAdapter = new ApplyforExchangeAdapter(getActivity(), R.layout.item_view_only_image, gridViewlistPic);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setLongClickable(false);
        gridView.setOnLongClickListener(null);
        registerForContextMenu(gridView);
        return view;
    }

    // Appends an empty slot for taking a photo when the list is empty, or when the last item holds a photo and the limit isn't reached
    private void changeAdapterData() {
        // Example with a maximum of 3: [] gets a slot; [A] gets one; [A, slot] does not, because
        // the last URL is empty; [A, B, C] does not, because size 3 is not below 3.
        if(gridViewlistPic.size()==0 || (!TextUtils.isEmpty(gridViewlistPic.get(gridViewlistPic.size() - 1).getApplyPicURL()) && gridViewlistPic.size()<VSfaConfig.getImageMaxTakeCount())){
            gridViewlistPic.add(gridViewlistPic.size(), new TS81_CoinApplyPicsEntity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every tap opens the panel, whatever position was tapped; the panel receives the size,
        // quality and count limits from VSfaConfig.
        PhotoPanelArgs args = new PhotoPanelArgs();
        args.Name = "兑换申请拍照";
        args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        args.PhotoQuantity = VSfaConfig.getImageQuantity();
        args.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
        // Photos are stored in the parent directory of the user's photo save path.
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        args.PhotoList = mLastTakePhotoList;
        OpenCameraTakeIDCardPhotoPanelActivity.openPhotoPanel(this, TAKEPIC, args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result is ignored for both request codes, so a cancelled confirmation leaves
        // the grid as onCommitDate left it.
        if(resultCode != Activity.RESULT_OK){return;}
        switch (requestCode){
            case TAKEPIC:
                PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                // Saved before the empty check, so an empty result still clears what the next
                // panel open starts with, while the grid keeps its old entries.
                mLastTakePhotoList = photoPanelArgs.PhotoList;
                if(photoPanelArgs.PhotoList == null || photoPanelArgs.PhotoList.isEmpty()){
                    return;
                }
                String imageSDFolderPath = VSfaConfig.getImageSDFolderPath();
                // The list is rebuilt from scratch: one slot first, then each photo inserted at
                // size-1, which keeps the slot last.
                gridViewlistPic.clear();
                gridViewlistPic.add(new TS81_CoinApplyPicsEntity());
                for (PhotoPanelEntity photoPanelEntity : photoPanelArgs.PhotoList) {
                    TS81_CoinApplyPicsEntity ts08_incomeExpensesPhotoEntity = new TS81_CoinApplyPicsEntity();
                    // The stored URL is made relative by removing the image folder path from the
                    // original path.
                    ts08_incomeExpensesPhotoEntity.setApplyPicURL(photoPanelEntity.getOriginalPath().replace(imageSDFolderPath,""));
                    gridViewlistPic.add(gridViewlistPic.size()-1, ts08_incomeExpensesPhotoEntity);
                }
                // Example with a maximum of 3: three photos give size 4, and 4-1 equals 3, so the
                // slot is dropped and no more photos can be added.
                if(gridViewlistPic.size()-1 == VSfaConfig.getImageMaxTakeCount()){
                    gridViewlistPic.remove(gridViewlistPic.size()-1);
                }
                this.mAdapter.refresh();
                break;
            case CRASHCONFIRM:
                // onCommitDate removed the trailing slot before submitting; this puts it back if
                // the count is still under the maximum.
                changeAdapterData();
                this.mAdapter.refresh();
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field resets the labels; it is also the path taken after the error branches
        // below clear the field.
        if(s.toString().equals("")){
            tvExchangeAmount.setText("0.00");
            tvFactorage.setText("0.00");
            tvSurplus.setText(JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceNewDisplayText());
        }else {
            // Unparseable text becomes 0.
            BigDecimal  exchangeAmount= Utils.obj2BigDecimal(s.toString().trim(), 0.00);
            if(exchangeAmount.doubleValue()<0.00){
                ToastEx.show("兑换金额不能为负数");
                // Clearing the field triggers afterTextChanged again with empty text, which resets
                // the labels.
                edtExchangeAmount.setText("");
                return;
            }
            if(exchangeAmount.doubleValue()>30000.00){
                ToastEx.show("兑换金额不能大于3万元!");
                edtExchangeAmount.setText("");
                return;
            }
            // The balance is parsed back from its display text.
            BigDecimal maxExchangeAmount = Utils.obj2BigDecimal(JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceNewDisplayText(), 0.00);
            BigDecimal Poundage = Utils.obj2BigDecimal(this.Poundage, 0.00);
            // Here an over-balance sum only warns and the labels still update; onCommitDate runs
            // the same comparison and blocks submission.
            if (Poundage.add(exchangeAmount).compareTo(maxExchangeAmount) > 0) {
                ToastEx.show("兑换金额和手续费之和超出可兑账户余额，请重新输入");
            }
            tvExchangeAmount.setText(String.valueOf("-" + NumberFormatUtils.getPrice(exchangeAmount)));
            // A negative fee is only logged, and tvFactorage keeps whatever it showed before.
            if (Utils.obj2double(this.Poundage, 0.0) < 0) {
                LogEx.e("后台兑现金手续费设置错误，为负值！");
            } else if (Utils.obj2double(this.Poundage, 0.0) == 0) {
                tvFactorage.setText("0.00");
            } else {
                tvFactorage.setText(String.valueOf("-" + this.Poundage));
            }
            // Remaining balance equals balance minus amount minus fee; for example 1000 - 200 -
            // 2.00 gives 798.00. The result is not clamped and can be negative.
            tvSurplus.setText(NumberFormatUtils.getPrice(maxExchangeAmount.subtract(exchangeAmount).subtract(Poundage)));
        }
    }
    /**
     * Checks run in this order and stop at the first failure, each showing a toast: amount
     * present, non-zero, ID card chosen, monthly cap, balance, bank card present and matching the
     * pattern, and a valid phone.
     */
    public void onCommitDate() {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(edtExchangeAmount.getText().toString())){
            ToastEx.show("兑换的金额不能为空");
            return;
        }
        // Non-numeric text parses to 0, so it is rejected here as well.
        if(Utils.obj2double(edtExchangeAmount.getText().toString().trim(),0.0)==0){
            ToastEx.show("兑换的金额不能为 0");
            return;
        }
        if (mSelectedIdCardInfo == null) {
            ToastEx.show("请先选择一个身份证");
            return ;
        }
        {
            // Monthly cap per ID card: Crashed 4800 plus 300 gives 5100 > 5000 and is rejected,
            // while a total of exactly 5000 passes.
            BigDecimal crashedAmount = Utils.obj2BigDecimal(mSelectedIdCardInfo.Crashed, 0.0);
            crashedAmount = crashedAmount.add(Utils.obj2BigDecimal(edtExchangeAmount.getText(), 0.0));
            if(crashedAmount.compareTo(new BigDecimal(5000))>0){
                ToastEx.show("该身份证本月已超5000取现上限");
                return ;
            }
        }
        // Amount plus fee must not exceed the balance parsed from its display text.
        if(Utils.obj2BigDecimal(edtExchangeAmount.getText().toString().trim(), 0.0).add(Utils.obj2BigDecimal(Poundage, 0.0)).compareTo(Utils.obj2BigDecimal(JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceNewDisplayText(),0.0))>0){
            ToastEx.show("兑换金额和手续费之和超出可兑账户余额");
            return ;
        }
        if(TextUtils.isEmptyOrOnlyWhiteSpace(edtBCnumber.getText().toString())){
            ToastEx.show("银行卡号不能为空");
            return;
        }
        if (!checkBankCard(edtBCnumber.getText().toString().trim())) {
            ToastEx.showLong("银行卡号不符合要求");
            return ;
        }
        if(TextUtils.isEmptyOrOnlyWhiteSpace(edtTelephone.getText().toString())){
            ToastEx.show("手机号码不能为空");
            return;
        }
        if(!CheckUtils.isMobilePhoneNumber(edtTelephone.getText().toString().trim())){
            ToastEx.show("手机号码格式有误");
            return;
        }
        // ApplyDateTime and ApplyDate both take the same inner-clock value.
        final MS277_CoinApplyEntity entity = new MS277_CoinApplyEntity();
        entity.setApplyDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        entity.setApplyDate(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setApplyRemark(edtExchangeDeclare.getText().toString().trim());
        entity.setApplyType("01");
        entity.setBankCardNO(edtBCnumber.getText().toString().trim());
        entity.setCash(edtExchangeAmount.getText().toString().trim());
        // CostCoin is amount plus fee, added as doubles and then formatted; Cash keeps the trimmed
        // input text as typed.
        entity.setCostCoin(NumberFormatUtils.getPrice(Utils.obj2double(edtExchangeAmount.getText().toString().trim(),0.00)+Utils.obj2double(Poundage,0.00)));
        entity.setIsDelete("0");
        entity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        entity.setStatusKey("01");
        entity.setPhoneNumber(edtTelephone.getText().toString().trim());
        entity.setPoundage(Poundage);
        // One UUID serves as the application's TID and as the ApplyID of every picture, which
        // links them together.
        final String applyID = RandomUtils.getRrandomUUID();
        entity.setTID(applyID);
        if(!gridViewlistPic.isEmpty()) {
            // Drops the trailing add-photo slot so that only real photos are sent; a full list has
            // no slot to drop.
            if (TextUtils.isEmpty(gridViewlistPic.get(gridViewlistPic.size()-1).getApplyPicURL()) && gridViewlistPic.size() <= VSfaConfig.getImageMaxTakeCount()) {
                gridViewlistPic.remove(gridViewlistPic.size()-1);
            }
            for (int i = 0; i < gridViewlistPic.size(); i++) {
                gridViewlistPic.get(i).setApplyID(applyID);
                gridViewlistPic.get(i).setIsDelete("0");
                gridViewlistPic.get(i).setTID(RandomUtils.getRrandomUUID());
                // Sequence follows grid order starting at 0, and each picture gets its own new
                // TID.
                gridViewlistPic.get(i).setSequence(String.valueOf(i));
            }
        }
        Intent intent = new Intent(getActivity(),ConfirmPayActivityNew.class);
        intent.putExtra("TAG",1);
        intent.putExtra("ExchangeCoin",Utils.obj2double(edtExchangeAmount.getText().toString().trim(),0.00));
        intent.putExtra("ms203_coinApplyEntity", JsonUtils.toJson(entity));
        intent.putExtra("ts81list",JsonUtils.toJson(gridViewlistPic));
        // Both the application and the picture list travel as JSON extras; an OK result returns
        // here as CRASHCONFIRM.
        startActivityForResult(intent,CRASHCONFIRM);
    }
    /**
     * Validates the card number against the regular expression stored in lessee setting C358;
     * matches() requires the whole number to match. An empty setting shows an error box and
     * returns false, and a malformed pattern makes Pattern.compile throw PatternSyntaxException.
     */
    public boolean checkBankCard(String bankCardNo) {
        String value = CM01_LesseeCM.getValue("C358");
        if (TextUtils.isEmptyOrOnlyWhiteSpace(value)) {
            MessageUtils.showErrorMessageBox(getActivity(), "", "服务器配置的银行卡号验证规则为空!", false);
            return false;
        }
        Pattern p = Pattern.compile(value);
        return p.matcher(bankCardNo).matches();
    }
}

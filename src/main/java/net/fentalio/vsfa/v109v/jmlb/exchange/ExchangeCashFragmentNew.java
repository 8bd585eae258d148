/*
 * Collects a cash exchange request: the amount, an ID card, a bank card for that ID card, a phone
 * number, proof photos and, when the lessee requires it, a personal tax figure fetched from the
 * server. Each edit of the amount runs afterTextChanged, which recomputes the fee and the
 * remaining balance and clears the cached tax. Picking an ID card resets the bank card and fetches
 * the tax again. onCommitDate checks the inputs in a fixed order and then calls onSave, fetching
 * the tax first when needed. onSave turns the form and the picture list into JSON extras for
 * ConfirmPayActivityNew. The fee rules come from lessee settings: a charge mode picks a fixed or a
 * percentage fee, and a pay mode decides whether the fee is taken from the balance on top of the
 * amount.
 */
package net.fentalio.vsfa.v109v.jmlb.exchange;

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
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.CheckUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v030v.main.MS02_PersonEntity;
import net.fentalio.vsfa.v109v.jmlb.adapter.ApplyforExchangeAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinExchangeBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinIdCardBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.setting.BankCardManagerActivity;
import net.fentalio.vsfa.v109v.jmlb.setting.OpenCameraTakeIDCardPhotoPanelActivity;
import net.fentalio.vsfa.v109v.jmlb.TS116_IdentityBankCardEntity;
import net.fentalio.vsfa.v109v.jmlb.table.MS277_CoinApplyEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS81_CoinApplyPicsEntity;
import net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinV2HomeActivity;

/**
 * 选择并填写身份证信息、银行卡号、兑换金额
 */
public class ExchangeCashFragmentNew extends VSfaBaseFragment implements
        AdapterView.OnItemClickListener, TextWatcher {
    private static final String TAG = ExchangeCashFragmentNew.class.getSimpleName();
    private EditTextEx edtExchangeAmount;
    private EditTextEx edtExchangeDeclare;
    private TextViewEx tvExchangeAmount;
    private TextViewEx tvFactorage;
    private TextView edtBCnumber;
    private EditTextEx edtTelephone;//手机号码
    /**
     * Picture rows behind the grid. While more photos can be taken, the last entry is an empty
     * entity with no URL that acts as the "take photo" slot. onSave removes this slot before the
     * list is submitted.
     */
    private List<TS81_CoinApplyPicsEntity> gridViewlistPic;
    private ApplyforExchangeAdapter mAdapter;
    /**
     * Request codes checked in onActivityResult: TAKEPIC for the photo panel and CRASHCONFIRM for
     * the confirmation screen.
     */
    private static final int TAKEPIC = 1001;
    private static final int CRASHCONFIRM = 4000;
    private TextViewEx tvSurplus;
    /**
     * Fixed fee, loaded lazily by getFinalCharge and then kept for the life of the fragment.
     */
    private BigDecimal mCharge;
    /**
     * Percentage fee stored as a fraction, e.g. a configured 2 is kept as 0.02.
     */
    private BigDecimal mCharge4Percentage;
    /**
     * Photos from the last panel result. They are handed back to the panel on the next open so it
     * shows the existing picks.
     */
    private List<PhotoPanelEntity> mLastTakePhotoList;
    /**
     * ID card currently chosen; null until the user picks one. The bank card list, the tax query
     * and submission all need it.
     */
    private JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo mSelectedIdCardInfo;
    /**
     * Formatted tax returned by the server; null means not computed yet or invalidated. An amount
     * edit or an ID card change clears it, and onCommitDate fetches it before saving while it is
     * null.
     */
    private String mPersonalTax;
    private TextView txvPersonalTax;

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange_cash_new, container, false);
        //可用金币
        ((TextViewEx)view.findViewById(R.id.jmlcoin_apply_exchangeProduct_account_balance)).setText(getAvailableBalanceDisplayText());
        //余额
        tvSurplus = (TextViewEx) view.findViewById(R.id.jmlcoin_apply_exchangeCash_surplus);
        // tvSurplus starts with the full balance; afterTextChanged later overwrites it with the
        // balance left after the exchange.
        tvSurplus.setText(getAvailableBalanceDisplayText());
        //兑换金额
        edtExchangeAmount = (EditTextEx) view.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_exchangeAmount);
        // The fragment is its own watcher, so programmatic setText calls also run
        // afterTextChanged, including the prefill in the must-exchange-all branch below.
        edtExchangeAmount.addTextChangedListener(this);
        //备注
        edtExchangeDeclare = (EditTextEx) view.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_exchangeDeclare);
        //兑换金额的绝对值
        tvExchangeAmount = (TextViewEx) view.findViewById(R.id.jmlcoin_apply_exchangeCash_exchangeAmount);
        //手续费
        tvFactorage = (TextViewEx) view.findViewById(R.id.jmlcoin_apply_exchangeCash_factorage);
        final TextView idCardNo=(TextView)view.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_IdCardNo);
        //身份证号码
        idCardNo.setOnClickListener(new View.OnClickListener() {
            // Cached in this listener: the first click loads the list online and later clicks
            // reuse it without loading again.
            List<JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo> mIdCardList;
            @Override
            public void onClick(View v) {
                if(mIdCardList!=null){
                    showSelectDialog();
                }else {
                    JMLCoinIdCardBalanceModel.requestOnline(getContext(), new Runnable1<List<JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo>>() {
                        @Override
                        public void run(List<JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo> idCardAndCrashedInfos) {
                            mIdCardList=idCardAndCrashedInfos;
                            showSelectDialog();
                        }
                    });
                }
            }

            private void showSelectDialog() {
                MessageUtils.showSingleChoiceListDialog(getContext(), "请选择身份证信息", mIdCardList, mSelectedIdCardInfo, new MessageUtils.OnItemDisplayListener<JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo>() {
                    @Override
                    public CharSequence onItemDisplay(JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo idCardAndCrashedInfo) {
                        // Each row shows the name padded with spaces to 20 characters, then the ID
                        // number, a blank line and the total already withdrawn this month.
                        return String.format("%s %s\n\n本月已提现总金额:%s", TextUtils.padRight(idCardAndCrashedInfo.IdCardName, 20,' '),
                                idCardAndCrashedInfo.IdCardNo,NumberUtils.getPrice(idCardAndCrashedInfo.Crashed));
                    }
                }, new MessageUtils.OnItemEqualsListener<JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo>() {
                    @Override
                    public boolean equals(JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo d1, JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo d2) {
                        // Items match on IdCardTid, which lets the dialog mark the current
                        // selection.
                        return TextUtils.valueOfNoNull(d1.IdCardTid).equals(d2.IdCardTid);
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo>() {
                    @Override
                    public void OnSingleItemsSelected(JMLCoinIdCardBalanceModel.IdCardAndCrashedInfo selectedItem) {
                        mSelectedIdCardInfo=selectedItem;
                        if(mSelectedIdCardInfo==null){
                            idCardNo.setText(null);
                        }else {
                            // Shows the name with this month's withdrawn total in parentheses,
                            // e.g. a total of 1200 gives "name(1200.00)".
                            idCardNo.setText(String.format("%s(%s)",selectedItem.IdCardName,NumberUtils.getPrice(selectedItem.Crashed)));
                        }
                        //重置银行卡
                        edtBCnumber.setText(null);
                        //重新计算个人所得税
                        if (CM01_LesseeCM.isExchangeCashNeedPayTax()) {
                            // Tax depends on the ID card, so the cached value is dropped and
                            // fetched again at once. refreshPersonalTaxOnline itself stops with a
                            // toast when the amount is zero.
                            mPersonalTax = null;
                            if (mSelectedIdCardInfo != null) {
                                refreshPersonalTaxOnline(null);
                            }
                        }
                    }
                });
            }
        });
        //银行卡号
        edtBCnumber = (TextView) view.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_BCnumber);
        edtBCnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedIdCardInfo==null){
                    ToastEx.show("请先选择一个身份证信息.");
                    return;
                }
                // Loads the bank cards linked to the selected ID card's Tid asynchronously and
                // builds the picker in the callback.
                TS116_IdentityBankCardEntity.DAO.getListByIdCardTid(getContext(), mSelectedIdCardInfo.IdCardTid, new Runnable1<List<KeyValueEntity>>() {
                    @Override
                    public void run(List<KeyValueEntity> keyValueEntities) {
                        // The fragment may already be detached when the callback arrives; in that
                        // case, or when there are no cards, only a toast is shown.
                        if(getContext()==null||keyValueEntities==null||keyValueEntities.isEmpty()){
                            ToastEx.makeTextAndShowLong("没有可以选择的银行卡");
                            return;
                        }
                        // The current card number is wrapped in a KeyValueEntity with a null key
                        // so the dialog can preselect the matching card by its value.
                        MessageUtils.showSingleChoiceListDialog(getContext(), "请选择银行卡", keyValueEntities, new KeyValueEntity(edtBCnumber.getText().toString(),null), new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
                            @Override
                            public CharSequence onItemDisplay(KeyValueEntity keyValueEntity) {
                                return keyValueEntity.getValue();
                            }
                        }, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                            @Override
                            public boolean equals(KeyValueEntity d1, KeyValueEntity d2) {
                                // Compares values only, because the preselection entity built
                                // above has no key.
                                return d1.getValue().equals(d2.getValue());
                            }
                        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                                if (selectedItem == null) {
                                    edtBCnumber.setText(null);
                                } else {
                                    edtBCnumber.setText(selectedItem.getValue());
                                }
                            }
                        });
                    }
                });
            }
        });
        //银行卡设置
        view.findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), BankCardManagerActivity.class));
            }
        });
        //联系电话
        edtTelephone = (EditTextEx) view.findViewById(R.id.jmlcoin_apply_exchangeCash_detail_telephone);
        // Prefills the phone number from the local person record of the logged-in user; the user
        // can still edit it.
        MS02_PersonEntity personEntity = new MS02_PersonEntity.Dao(getActivity()).getPersonEntity(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        if (personEntity != null) {
            edtTelephone.setText(personEntity.getPhone()==null?"":personEntity.getPhone());
        }

        //个人所得税
        txvPersonalTax=(TextView)view.findViewById(R.id.txvPersonalTax);
        // Prompt shown while no tax has been computed; clicking it starts the calculation.
        txvPersonalTax.setText("点击计算");
        txvPersonalTax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click computes the tax. Once the tax is known, a click opens the tax
                // detail web page, but only when that page is enabled.
                if(mPersonalTax==null){
                    refreshPersonalTaxOnline(null);
                }else{
                    if(CM01_LesseeCM.EnableShowPayTaxH5()){
                        if(mSelectedIdCardInfo==null){
                            ToastEx.show("请先选择一个身份证");
                            return;
                        }
                        // The amount is parsed with a 0.0 fallback, so an empty field is sent as
                        // 0.
                        BigDecimal curAmount= Utils.obj2BigDecimal(edtExchangeAmount.getText(),0.0);
                        String url= ServerConfig.getWebServiceUrl("/H5/Module/Pay/PersonalTax.html","");
                        // The amount and the ID card number are appended as extra query parameters
                        // to the URL returned by getWebServiceUrl.
                        url=String.format("%s&current_amount=%s&IDCardNumber=%s",url,curAmount,mSelectedIdCardInfo.IdCardNo);
                        Intent intent=new Intent(getContext(),WebActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                    }
                }
            }
        });
       ((View)txvPersonalTax.getParent()).setVisibility(CM01_LesseeCM.isExchangeCashNeedPayTax()?View.VISIBLE:View.GONE);
        // Without the web page, a click after the tax is known does nothing, so the row's compound
        // drawables are removed.
        if(!CM01_LesseeCM.EnableShowPayTaxH5()){
            txvPersonalTax.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
        //图片
        GridView gridView = (GridView) view.findViewById(R.id.gridView1);
        gridViewlistPic = new ArrayList<TS81_CoinApplyPicsEntity>();
        // The list is empty here, so changeAdapterData adds the single placeholder slot.
        changeAdapterData();
        mAdapter =new ApplyforExchangeAdapter(getActivity(), R.layout.item_view_only_image,gridViewlistPic);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setLongClickable(false);
        gridView.setOnLongClickListener(null);
        registerForContextMenu(gridView);

        //必须兑换全部可用金额时，禁用金额编辑框并自动填入可兑换的金额
        if (CM01_LesseeCM.isMustExchangeAllValidCash()) {
            edtExchangeAmount.setEnabled(false);
            BigDecimal availableBalance = Utils.obj2BigDecimal(getAvailableBalanceDisplayText());
            // In pay mode 01 the fee is taken from the balance on top of the amount, so the amount
            // is whatever is left once the fee is covered.
            if ("01".equals(CM01_LesseeCM.getPoundagePayMode())) {
                switch (CM01_LesseeCM.getExchangeChargeMode()) {
                    case "01":
                        // Fixed fee: a balance of 100.00 with a fee of 2.00 gives 98.00. If the
                        // balance does not exceed the fee, the field stays empty.
                        if (availableBalance.compareTo(getFinalCharge()) > 0)
                            edtExchangeAmount.setText(NumberUtils.getPrice(availableBalance.subtract(getFinalCharge())));
                        break;
                    case "02":
                        // Percentage fee: solves amount × (1 + p) = balance, e.g. a balance of 102
                        // with p = 0.02 gives 100.00. The division keeps 10 decimal places before
                        // formatting.
                        BigDecimal finalCost = availableBalance.divide(BigDecimal.ONE.add(getFinalCharge4Percentage()),
                                10, RoundingMode.HALF_EVEN);
                        edtExchangeAmount.setText(NumberUtils.getPrice(finalCost));
                        break;
                    default:
                        // Any other charge mode throws, as getFinalPoundage does.
                        throw new RuntimeException();
                }
            } else {
                // In other pay modes the fee is not deducted from the balance, so the whole
                // balance becomes the amount, but only when it is positive.
                if (Utils.obj2BigDecimal(availableBalance, 0.0).compareTo(BigDecimal.ZERO) > 0) {
                    edtExchangeAmount.setText(NumberUtils.getPrice(Utils.obj2BigDecimal(availableBalance, 0.0)));
                }
            }
        }

        return view;
    }

    private void changeAdapterData() {
        // Adds a slot when the list is empty, or when the last entry already has a photo and the
        // count is below the maximum. With a maximum of 3, two photos and no slot gain a slot;
        // three photos gain none.
        if (gridViewlistPic.size() == 0 || (!TextUtils.isEmpty(gridViewlistPic.get(gridViewlistPic.size() - 1).getApplyPicURL()) && gridViewlistPic.size() < VSfaConfig.getImageMaxTakeCount())) {
            gridViewlistPic.add(gridViewlistPic.size(), new TS81_CoinApplyPicsEntity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click on any grid cell opens the photo panel, whatever its position, with the limits
        // taken from VSfaConfig.
        PhotoPanelArgs args = new PhotoPanelArgs();
        args.Name = "兑换申请拍照";
        args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        args.PhotoQuantity = VSfaConfig.getImageQuantity();
        args.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        // Null on the first open; afterwards it is the previous result, so the panel starts from
        // the earlier picks.
        args.PhotoList = mLastTakePhotoList;

       OpenCameraTakeIDCardPhotoPanelActivity.openPhotoPanel(this, TAKEPIC,args);
    }

    /**
     * In multi-coin mode this is the formatted balance of the coin type named in the activity
     * arguments; otherwise it is the single coin model's text. Callers parse this text back into a
     * BigDecimal for the balance checks.
     */
    private CharSequence getAvailableBalanceDisplayText() {
        if (JMLCoinV2HomeActivity.isEnableJMLMPMutiCoinType())
            return NumberUtils.getPrice(JMLCoinExchangeBalanceModel.getInstance().getAvailableBalanceDisplayTextByType(getCoinType()));
        return JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceNewDisplayText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled screen changes nothing, so backing out of the photo panel keeps the current
        // pictures.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case TAKEPIC:
                PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                // Stored even when the list is empty; the grid itself is rebuilt only for a
                // non-empty list.
                mLastTakePhotoList = photoPanelArgs.PhotoList;
                if (photoPanelArgs.PhotoList != null && !photoPanelArgs.PhotoList.isEmpty()) {
                    String sdpath = VSfaConfig.getImageSDFolderPath();
                    // Rebuilds the list with the slot first and inserts each photo just before it,
                    // so the slot stays last, e.g. two photos give [p1, p2, slot].
                    gridViewlistPic.clear();
                    gridViewlistPic.add(new TS81_CoinApplyPicsEntity());
                    for (PhotoPanelEntity p : photoPanelArgs.PhotoList) {
                        TS81_CoinApplyPicsEntity pic = new TS81_CoinApplyPicsEntity();
                        pic.setApplyPicURL(p.getOriginalPath4save());
                        gridViewlistPic.add(gridViewlistPic.size() - 1, pic);
                    }
                    // Once the photo count reaches the maximum the slot is dropped: with a maximum
                    // of 3, [p1, p2, p3, slot] has size 4 and becomes [p1, p2, p3].
                    if ((gridViewlistPic.size() - 1) == VSfaConfig.getImageMaxTakeCount()) {
                        gridViewlistPic.remove(gridViewlistPic.size() - 1);
                    }
                    mAdapter.refresh();
                }
                break;
            case CRASHCONFIRM:
                // onSave removed the slot before opening the confirmation, so it is added back
                // here when there is still room.
                changeAdapterData();
                mAdapter.refresh();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Fixed fee from the lessee settings, 0 when missing. It is cached on the first call, so later
     * changes to the setting are not seen.
     */
    public BigDecimal getFinalCharge() {
        if (mCharge == null) {
            mCharge = Utils.obj2BigDecimal(CM01_LesseeCM.getExchangeCashCharge(), 0.00);
        }
        return mCharge;
    }

    public BigDecimal getFinalCharge4Percentage() {
        if (mCharge4Percentage == null) {
            mCharge4Percentage = Utils.obj2BigDecimal(CM01_LesseeCM.getExchangeCashCharge4Percentage(), 0.00);
            // Turns a percentage into a fraction with 10 decimal places, e.g. 2 becomes 0.02.
            mCharge4Percentage = mCharge4Percentage.divide(BigDecimal.valueOf(100L), 10, RoundingMode.HALF_EVEN);
        }
        return mCharge4Percentage;
    }

    /**
     * Total taken from the balance in pay mode 01, e.g. 100 + 2 = 102 with a fixed fee of 2, or
     * 100 + 100 × 0.02 = 102 at 2 percent.
     */
    private BigDecimal getFinalCostPrice(BigDecimal exchangeAmount) {
        return exchangeAmount.add(getFinalPoundage(exchangeAmount));
    }

    private BigDecimal getFinalPoundage(BigDecimal exchangeAmount) {
        // In mode 01 the fee does not depend on the amount; in mode 02 it scales with it; any
        // other mode throws.
        switch (CM01_LesseeCM.getExchangeChargeMode()) {
            case "01"://绝对值
                return getFinalCharge();
            case "02"://百分比
                return Utils.obj2BigDecimal(exchangeAmount).multiply(getFinalCharge4Percentage());
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any change to the amount makes the cached tax stale, so the label goes back to the
        // calculate prompt.
        mPersonalTax = null;
        if (txvPersonalTax != null) {
            txvPersonalTax.setText("点击计算");
        }
        //编辑框内容为空时
        if (s.toString().equals("")) {
            tvExchangeAmount.setText("0.00");
            tvFactorage.setText("0.00");
            tvSurplus.setText(getAvailableBalanceDisplayText());
            return;
        }
        //当不为空时  当编辑框输入金额小于0  时提示
        BigDecimal exchangeAmount = Utils.obj2BigDecimal(s.toString().trim(), 0.0);

        // Negative amounts and amounts above 30000 clear the field. That setText runs this method
        // again with empty text, which resets the displays.
        if (exchangeAmount.doubleValue() < 0) {
            ToastEx.show("兑换金额不能为负数");
            edtExchangeAmount.setText("");
            return;
        }
        if (exchangeAmount.doubleValue() > 30000) {
            ToastEx.show("兑换金额不能大于3万元!");
            edtExchangeAmount.setText("");
            return;
        }
        // Shown as a deduction, e.g. 100 becomes "-100.00".
        tvExchangeAmount.setText("-"+NumberUtils.getPrice(exchangeAmount));
        BigDecimal availableBalance = Utils.obj2BigDecimal(getAvailableBalanceDisplayText(), 0.0);
        if ("01".equals(CM01_LesseeCM.getPoundagePayMode())) {
            // Here the check only warns, and the displays still update, possibly with a negative
            // surplus; onCommitDate is what blocks the request.
            if (getFinalCostPrice(exchangeAmount).compareTo(availableBalance) > 0) {
                ToastEx.show("兑换金额和手续费之和超出可兑账户余额，请重新输入");
            }
            ((View) tvFactorage.getParent()).setVisibility(View.VISIBLE);
            switch (CM01_LesseeCM.getExchangeChargeMode()) {
                case "01"://绝对值
                    // A fixed fee is shown as a deduction such as "-2.00"; a zero fee is shown as
                    // "0.00".
                    tvFactorage.setText(getFinalCharge().compareTo(BigDecimal.ZERO) != 0 ? "-" + NumberUtils.getPrice(getFinalCharge()) : "0.00");
                    tvSurplus.setText(NumberUtils.getPrice(availableBalance.subtract(getFinalCostPrice(exchangeAmount))));
                    break;
                case "02"://百分比
                    // Shows the rate and the resulting fee, e.g. 100 at 2 percent gives "2%=2.00".
                    tvFactorage.setText(getFinalCharge4Percentage().compareTo(BigDecimal.ZERO) != 0 ? NumberUtils.getInt(CM01_LesseeCM.getExchangeCashCharge4Percentage()) + "%=" + NumberUtils.getPrice(exchangeAmount.multiply(getFinalCharge4Percentage())) : "0.00");
                    tvSurplus.setText(NumberUtils.getPrice(availableBalance.subtract(getFinalCostPrice(exchangeAmount))));
                    break;
                default:
                    throw new RuntimeException();
            }
        } else {
            if (exchangeAmount.compareTo(availableBalance) > 0) {
                ToastEx.show("兑换金额超出可兑账户余额，请重新输入");
            }
            // In this pay mode the fee row is hidden when that setting is on, and it is on by
            // default.
            if (CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("ExchangeCashPoundagePayMode2HideAppView", true)) {
                ((View) tvFactorage.getParent()).setVisibility(View.GONE);
            }
            // The surplus is simply balance minus amount, because the fee is not taken from the
            // balance here.
            tvSurplus.setText(NumberUtils.getPrice(availableBalance.subtract(exchangeAmount)));
        }
    }

    /**
     * Checks each input in turn; the first one that fails shows a toast and stops the submission.
     */
    public void onCommitDate() {
        //兑换金额为空
        if (TextUtils.isEmptyOrOnlyWhiteSpace(edtExchangeAmount.getText().toString())) {
            ToastEx.show("兑换的金额不能为空");
            return;
        }
        //兑换金额为0
        if (Utils.obj2BigDecimal(edtExchangeAmount.getText()).compareTo(BigDecimal.ZERO) == 0) {
            ToastEx.show("兑换的金额不能为 0");
            return;
        }
        if(mSelectedIdCardInfo==null){
            ToastEx.show("请先选择一个身份证");
            return;
        }
        // Monthly limit per ID card: the amount already withdrawn plus this amount may not exceed
        // 5000, e.g. 4000 + 1500 = 5500 is refused.
        if (CM01_LesseeCM.isNeedLimitExchangeAmount()) {
            BigDecimal crashed = Utils.obj2BigDecimal(mSelectedIdCardInfo.Crashed, 0.00);
            if (crashed.add(Utils.obj2BigDecimal(edtExchangeAmount.getText(),0.0))
                    .compareTo(new BigDecimal(5000)) > 0) {
                ToastEx.show("该身份证本月已超5000取现上限");
                return;
            }
        }
        // The balance is checked again here because afterTextChanged only warns.
        if ("01".equals(CM01_LesseeCM.getPoundagePayMode())) {
            BigDecimal cost = Utils.obj2BigDecimal(edtExchangeAmount.getText().toString().trim(), 0.0);
            if (getFinalCostPrice(cost).compareTo(Utils.obj2BigDecimal(getAvailableBalanceDisplayText(), 0.0)) > 0) {
                ToastEx.show("兑换金额和手续费之和超出可兑账户余额");
                return;
            }
        } else {
            BigDecimal exchangeAmount = Utils.obj2BigDecimal(edtExchangeAmount.getText().toString().trim(), 0.0);
            if (exchangeAmount.compareTo(Utils.obj2BigDecimal(getAvailableBalanceDisplayText(), 0.0)) > 0) {
                ToastEx.show("兑换金额超出可兑账户余额");
                return;
            }
        }

        //银行卡号为空
        if (TextUtils.isEmptyOrOnlyWhiteSpace(edtBCnumber.getText().toString())) {
            ToastEx.show("银行卡号不能为空");
            return;
        }
        if (CM01_LesseeCM.isNotExpectedBankCardNumber(getActivity(), edtBCnumber.getText().toString().trim())) {
            ToastEx.showLong("银行卡号不符合要求");
            return;
        }
        //手机号码为空
        if (TextUtils.isEmptyOrOnlyWhiteSpace(edtTelephone.getText().toString())) {
            ToastEx.show("手机号码不能为空");
            return;
        }
        //手机格式不正确
        if (!CheckUtils.isMobilePhoneNumber(edtTelephone.getText().toString().trim())) {
            ToastEx.show("手机号码格式有误");
            return;
        }
        //拍照片为空
        if (gridViewlistPic.isEmpty() || TextUtils.isEmpty(gridViewlistPic.get(0).getApplyPicURL())) {
            ToastEx.show("举证照片不能为空!");
            return;
        }
        // When tax is required but not yet known, it is fetched first and onSave runs in the
        // success callback; a failed request never reaches onSave.
        if(CM01_LesseeCM.isExchangeCashNeedPayTax()){
            if(mPersonalTax==null){
                refreshPersonalTaxOnline(new Runnable() {
                    @Override
                    public void run() {
                        onSave();
                    }
                });
            }else{
                onSave();
            }
        }else {
            onSave();
        }
    }

    private void onSave() {
        final BigDecimal exchangeAmount = Utils.obj2BigDecimal(edtExchangeAmount.getText());
        MS277_CoinApplyEntity entity = new MS277_CoinApplyEntity();
        entity.setCoinType(getCoinType());
        // Both the apply time and the apply date take the same inner-clock value.
        entity.setApplyDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        entity.setApplyDate(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setApplyRemark(edtExchangeDeclare.getText().toString().trim());
        entity.setApplyType("01");
        entity.setBankCardNO(edtBCnumber.getText().toString().trim());
        entity.setCash(NumberUtils.getPrice(exchangeAmount));
        // The fee is recorded in every pay mode, but CostCoin includes it only in mode 01.
        entity.setPoundage(NumberUtils.getPrice(getFinalPoundage(exchangeAmount)));
        entity.setPoundagePayMode(CM01_LesseeCM.getPoundagePayMode());
        if ("01".equals(CM01_LesseeCM.getPoundagePayMode())) {
            entity.setCostCoin(NumberUtils.getPrice(getFinalCostPrice(exchangeAmount)));
        } else {
            entity.setCostCoin(NumberUtils.getPrice(exchangeAmount));
        }
        entity.setIsDelete("0");
        entity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        entity.setStatusKey("01");
        entity.setPhoneNumber(edtTelephone.getText().toString().trim());
        entity.setTax(mPersonalTax);
        // The after-tax cash is cash minus tax, e.g. 100.00 - 5.00 = 95.00.
        entity.setAfterTaxCash(NumberUtils.getPrice(Utils.obj2BigDecimal(entity.getCash()).subtract(Utils.obj2BigDecimal(entity.getTax()))));
        // The same apply Tid is written to every picture's ApplyID, which ties the pictures to
        // this request.
        String applyTid = RandomUtils.getRrandomUUID();
        entity.setTID(applyTid);
        // The placeholder is removed so it is not submitted; onActivityResult puts it back after a
        // confirmed result.
        if (!gridViewlistPic.isEmpty() && TextUtils.isEmpty(gridViewlistPic.get(gridViewlistPic.size() - 1).getApplyPicURL())) {
            gridViewlistPic.remove(gridViewlistPic.size() - 1);
        }
        for (int i=0; i<gridViewlistPic.size(); i++) {
            gridViewlistPic.get(i).setApplyID(applyTid);
            gridViewlistPic.get(i).setIsDelete("0");
            gridViewlistPic.get(i).setTID(RandomUtils.getRrandomUUID());
            // Sequence is the zero-based position and keeps the photo order.
            gridViewlistPic.get(i).setSequence(String.valueOf(i));
        }
        // Passes the request and the pictures as JSON; a confirmed result comes back through
        // CRASHCONFIRM in onActivityResult.
        Intent intent = new Intent(getActivity(), ConfirmPayActivityNew.class);
        intent.putExtra("TAG", 1);
        intent.putExtra("ExchangeCoin", exchangeAmount.doubleValue());
        intent.putExtra("ms203_coinApplyEntity", JsonUtils.toJson(entity));
        intent.putExtra("ts81list", JsonUtils.toJson(gridViewlistPic));

        startActivityForResult(intent, CRASHCONFIRM);
    }

    private String getCoinType() {
        // Coin type comes from the host activity's arguments under the key "CoinType".
        return BundleHelper.getArgs(getActivity()).getString("CoinType");
    }
    /**
     * Returns early when tax is not required, when no ID card is selected or when the amount is
     * zero. The callback runs only after a successful response.
     */
    private void refreshPersonalTaxOnline(final Runnable callBack) {
        if(!CM01_LesseeCM.isExchangeCashNeedPayTax()){
            return;
        }
        if(mSelectedIdCardInfo==null){
            ToastEx.show("请先选择一个身份证");
            return;
        }
        // A 0.00 fallback means an empty or non-numeric field also counts as zero.
        if(Utils.obj2double(edtExchangeAmount.getText().toString().trim(), 0.00)==0){
            ToastEx.show("兑换的金额不能为 0");
            return;
        }
        if(txvPersonalTax!=null){
            txvPersonalTax.setText("计算中");
        }
        // Queries the tax for the selected ID card number and the raw amount text. A progress
        // dialog shows while the request runs, and the reply is parsed as ApiResponse4PersonalTax.
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>().setActionName("JML.CoinV2.QueryTax")
                .addRequestParams("IDCardNumber",mSelectedIdCardInfo.IdCardNo)
                .addRequestParams("Cash",edtExchangeAmount.getText().toString().trim())
                .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception ex) {
                        // On failure the tax is cleared, the label invites a recalculation and the
                        // error message is shown. The callback is not run, so a pending save stops
                        // here.
                        mPersonalTax=null;
                        if(txvPersonalTax!=null){
                            txvPersonalTax.setText("点击重算");
                        }
                        MessageUtils.showOkMessageBox(getContext(), "", ex.getMessage());
                    }
                }).setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse4PersonalTax>() {
                    @Override
                    public void onRequestSuccess(ApiResponse4PersonalTax api) {
                        if(txvPersonalTax!=null){
                            // The tax is stored formatted as a price, and this string is what
                            // onSave writes into the request.
                            mPersonalTax=NumberUtils.getPrice(api.Data.Tax);
                            txvPersonalTax.setText(mPersonalTax);
                        }
                        if(callBack!=null){
                            callBack.run();
                        }
                    }
                }).requestAsyncWithDialog(getContext(),ApiResponse4PersonalTax.class);
    }
    /**
     * Reply type for the tax query. onRequestSuccess reads Tax from api.Data.
     */
    private static class ApiResponse4PersonalTax extends AsyncBaseEntity<ApiResponse4PersonalTax>{
        public double Tax;
    }
}

/*
 * Runs the screen for exchanging coins for gifts. The user sets gift quantities in a locally
 * loaded list, enters a phone number and a postal address, may attach photos, and then submits.
 * Each quantity change goes through calculateUpdateUI, which updates priceCount and applyGiftCount
 * and redraws the amount, fee and remaining-balance labels. gridViewlistPic holds the photo rows.
 * While fewer than the maximum are taken, it also holds one trailing blank row that acts as the
 * add cell. onCommitDate checks the input, builds the order, photo and item records under one
 * generated ID, and passes them as JSON to ConfirmPayActivity.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.CheckUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.framework.widget.NoScrollListView;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v030v.main.MS02_Person_Entity;
import net.fentalio.vsfa.v109v.jmlb.adapter.ApplyforExchangeAdapter;
import net.fentalio.vsfa.v109v.jmlb.adapter.ExchangeProductAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.table.ApplyGiftEntity;
import net.fentalio.vsfa.v109v.jmlb.table.MS203_CoinApplyEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS81_CoinApplyPicsEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS82_CoinApplyDetailEntity;
import net.fentalio.vsfa.v109v.jmlb.exchange.ConfirmPayActivity;
import net.fentalio.vsfa.v109v.jmlb.setting.OpenCameraTakeIDCardPhotoPanelActivity;

public class ExchangeProductFragment extends VSfaBaseFragment implements AdapterView.OnItemClickListener {
    private TextViewEx tvExchangeAmount;
    private TextViewEx tvFactorage;
    private TextViewEx tvSurplus;
    private EditTextEx edtTelephone;
    private EditTextEx edtAddress;
    private EditTextEx edtExchangeDeclare;
    /**
     * Photo rows with paths relative to the image folder. A row whose URL is empty is the add cell
     * and is kept last.
     */
    private List<TS81_CoinApplyPicsEntity> gridViewlistPic;
    /**
     * The photo panel's last result, passed back when the panel next opens so the earlier
     * selection reappears. It is stored even when null.
     */
    private List<PhotoPanelEntity> mLastTakePhotoList;
    private static final int TAKEPIC = 1002;
    private ApplyforExchangeAdapter mAdapter;
    private ExchangeProductAdapter listViewAdapter;
    private List<ApplyGiftEntity> mGiftEntityList;
    /**
     * Total units over rows whose count is a positive integer. It is reset on each recalculation,
     * and a value of 0 blocks submission.
     */
    private int applyGiftCount = 0;
    private static final int GIFTCONFIRM = 5000;
    /**
     * Exchange fee as a formatted string, set once in onCreateViewEx. It defaults to 0 when the
     * configured charge does not parse.
     */
    private String Poundage;
    /**
     * Sum of price times count over all gift rows, without the fee. It is written only by
     * calculateUpdateUI.
     */
    private double priceCount;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GIFTCONFIRM) {
            // onCommitDate removed the trailing blank cell before sending the photos, so it is
            // added back here, whether or not the order went through.
            changeAdapterData();
            mAdapter.refresh();
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKEPIC:
                    PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                    mLastTakePhotoList = photoPanelArgs.PhotoList;
                    if (photoPanelArgs.PhotoList != null && !photoPanelArgs.PhotoList.isEmpty()) {
                        String imageSDFolderPath = VSfaConfig.getImageSDFolderPath();
                        // The grid is rebuilt from the panel's full result, not merged with it.
                        // The blank cell goes in first so that each photo inserted at size - 1
                        // lands just before it.
                        gridViewlistPic.clear();
                        gridViewlistPic.add(new TS81_CoinApplyPicsEntity());
                        for (PhotoPanelEntity photoPanelResultEntity : photoPanelArgs.PhotoList) {
                            TS81_CoinApplyPicsEntity tempEntity = new TS81_CoinApplyPicsEntity();
                            // Only the part after the SD image folder is kept, so stored URLs are
                            // relative to VSfaConfig.getImageSDFolderPath().
                            tempEntity.setApplyPicURL(photoPanelResultEntity.getOriginalPath().replace(imageSDFolderPath, ""));
                            gridViewlistPic.add(gridViewlistPic.size() - 1, tempEntity);
                        }
                        // Example with a maximum of 3: three photos give [p1, p2, p3, blank], and
                        // size - 1 equals 3, so the add cell is dropped and no more photos can be
                        // added from the grid.
                        if (gridViewlistPic.size() - 1 == VSfaConfig.getImageMaxTakeCount()) {
                            gridViewlistPic.remove(gridViewlistPic.size() - 1);
                        }
                        mAdapter.refresh();
                    } else {
                        // If the panel returns no photos, the grid goes back to a single add cell.
                        gridViewlistPic.clear();
                        changeAdapterData();
                        mAdapter.refresh();
                    }
                    break;
            }
        }
    }

    // 判断是否需要添加一行照片
    private void changeAdapterData() {
        // Returns when the list already ends in a blank row or has reached the maximum. Otherwise
        // it appends one. Example with a maximum of 5: an empty list gets [blank], and three
        // photos become four rows with the blank last.
        if (gridViewlistPic.size() != 0 && (TextUtils.isEmpty(gridViewlistPic.get(gridViewlistPic.size() - 1).getApplyPicURL()) || gridViewlistPic.size() >= VSfaConfig.getImageMaxTakeCount()))
            return;
        gridViewlistPic.add(gridViewlistPic.size(), new TS81_CoinApplyPicsEntity());
    }

    /**
     * Checks are made in a fixed order and stop at the first failure with a toast: phone is blank,
     * phone format is wrong, address is blank, no gift units chosen, then cost exceeds balance.
     */
    public void onCommitDate() {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(edtTelephone.getText())) {
            ToastEx.show("手机号码不能为空");
            return;
        }
        if (!CheckUtils.isMobilePhoneNumber(edtTelephone.getText().toString())) {
            ToastEx.show("输入的手机号码不符合格式要求，请重新输入");
            return;
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(edtAddress.getText())) {
            ToastEx.show("邮寄地址不能为空");
            return;
        }
        if (applyGiftCount <= 0) {
            ToastEx.show("请先选择要兑换的物品在提交");
            return;
        }
        // BigDecimal is used for this comparison, and the balance is parsed from its display text
        // with 0 as the default. Example: price 120 plus fee 5.00 against a balance of 100.00
        // gives 125 > 100, so the order is refused.
        if (Utils.obj2BigDecimal(priceCount, 0).add(Utils.obj2BigDecimal(Poundage, 0))
                .compareTo(Utils.obj2BigDecimal(JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceOldDisplayText(), 0)) > 0) {
            ToastEx.show("兑换物品的总价值和手续费之和" + "超出可用账户余额，请重新选择");
            return;//总价值和手续费之和大于应用账户余额
        }
        //order_info
        MS203_CoinApplyEntity ms203_coinApplyEntity = new MS203_CoinApplyEntity();
        ms203_coinApplyEntity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        ms203_coinApplyEntity.setApplyDate(VSfaInnerClock.getCurrentDateTime4DB());
        ms203_coinApplyEntity.setApplyRemark(edtExchangeDeclare.getText().toString().trim());
        ms203_coinApplyEntity.setApplyType("02");
        // The stored cost includes the fee, while the ExchangeCoin extra sent below carries only
        // priceCount.
        ms203_coinApplyEntity.setCostCoin(NumberFormatUtils.getPrice(priceCount + Utils.obj2double(Poundage, 0)));
        ms203_coinApplyEntity.setIsDelete("0");
        ms203_coinApplyEntity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        ms203_coinApplyEntity.setStatusKey("01");
        ms203_coinApplyEntity.setPoundage(Poundage);//手续费;
        ms203_coinApplyEntity.setAddress(edtAddress.getText().toString().trim());//地址
        ms203_coinApplyEntity.setPhoneNumber(edtTelephone.getText().toString().trim());
        // This ID becomes the ApplyID of every photo row and item row, which ties them to this
        // order.
        String tid = RandomUtils.getRrandomUUID();
        ms203_coinApplyEntity.setTID(tid);

        //图片
        if (TextUtils.isEmpty(gridViewlistPic.get(gridViewlistPic.size() - 1).getApplyPicURL()) && gridViewlistPic.size() <= VSfaConfig.getImageMaxTakeCount()) {
            gridViewlistPic.remove(gridViewlistPic.size() - 1);
        }
        // Sequence follows grid position from 0, and each photo row gets its own new TID.
        for (int i = 0; i < gridViewlistPic.size(); i++) {
            gridViewlistPic.get(i).setApplyID(tid);
            gridViewlistPic.get(i).setIsDelete("0");
            gridViewlistPic.get(i).setTID(RandomUtils.getRrandomUUID());
            gridViewlistPic.get(i).setSequence(String.valueOf(i));
        }
        //物品
        List<TS82_CoinApplyDetailEntity> ts82_coinApplyDetailEntitiesList = new ArrayList<>();
        // Only gifts with a positive count become detail rows. Rows that are blank or zero are
        // skipped, so ts82list can be shorter than the gift list.
        for (int i = 0; i < mGiftEntityList.size(); i++) {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(mGiftEntityList.get(i).getGiftCount()) || Integer.parseInt(mGiftEntityList.get(i).getGiftCount()) <= 0)
                continue;
            TS82_CoinApplyDetailEntity ts82_coinApplyDetailEntity = new TS82_CoinApplyDetailEntity();
            ts82_coinApplyDetailEntity.setApplyID(tid);
            ts82_coinApplyDetailEntity.setGiftID(mGiftEntityList.get(i).getTID());
            ts82_coinApplyDetailEntity.setGiftCount(mGiftEntityList.get(i).getGiftCount());
            ts82_coinApplyDetailEntity.setIsDelete("0");
            ts82_coinApplyDetailEntity.setTID(RandomUtils.getRrandomUUID());
            ts82_coinApplyDetailEntitiesList.add(ts82_coinApplyDetailEntity);
        }

        Intent intent = new Intent(getActivity(), ConfirmPayActivity.class);
        intent.putExtra("TAG", 2);
        intent.putExtra("ExchangeCoin", priceCount);
        intent.putExtra("ms203_coinApplyEntity", JsonUtils.toJson(ms203_coinApplyEntity));//申请单表
        intent.putExtra("ts81list", JsonUtils.toJson(gridViewlistPic));//图片表
        intent.putExtra("ts82list", JsonUtils.toJson(ts82_coinApplyDetailEntitiesList));//商品表
        // The result comes back to onActivityResult under GIFTCONFIRM.
        startActivityForResult(intent, GIFTCONFIRM);
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exchange_product, container, false);
        edtTelephone = (EditTextEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeProduct_telephone);
        edtAddress = (EditTextEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeProduct_address);
        edtExchangeDeclare = (EditTextEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeCash_exchangeDeclare);
        tvExchangeAmount = (TextViewEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeProduct_exchangeAmount);
        tvFactorage = (TextViewEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeProduct_factorage);
        tvSurplus = (TextViewEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeProduct_surplus);
        TextViewEx accountBalance = (TextViewEx) rootView.findViewById(R.id.jmlcoin_apply_exchangeProduct_account_balance);
        // Before any gift is chosen, the remaining balance shown equals the available balance.
        accountBalance.setText(JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceOldDisplayText());
        tvSurplus.setText(JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceOldDisplayText());
        MS02_Person_Entity ms02_person_entity = new MS02_Person_Entity.Dao(getActivity()).getPersonEntity(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        if (ms02_person_entity != null) {
            // Pre-fills the phone from the local person record. A null phone becomes an empty
            // field.
            edtTelephone.setText(ms02_person_entity.getPhone() == null ? "" : ms02_person_entity.getPhone());
        }
        Poundage = NumberFormatUtils.getPrice(Utils.obj2double(CM01_LesseeCM.getExchangeProductCharge(), 0));
        GridView gridView = (GridView) rootView.findViewById(R.id.gridView1);
        gridViewlistPic = new ArrayList<>();
        // gridViewlistPic is empty here, so this adds the single add cell that the grid starts
        // with.
        changeAdapterData();
        mAdapter = new ApplyforExchangeAdapter(getActivity(), R.layout.item_view_only_image, gridViewlistPic);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setLongClickable(false);//取消长按功能
        gridView.setOnLongClickListener(null);
        registerForContextMenu(gridView);

        NoScrollListView listView = (NoScrollListView) rootView.findViewById(R.id.jmlcoin_apply_exchangeProduct_listview);
        mGiftEntityList = new ArrayList<>();
        listViewAdapter = new ExchangeProductAdapter(getActivity(), mGiftEntityList);
        // The adapter calls back on each quantity change, so totals and labels follow edits
        // without a separate refresh.
        listViewAdapter.setOnDataChangeListener(new ExchangeProductAdapter.OnDataChangeListener() {
            @Override
            public void onDataChange() {
                calculateUpdateUI();//更新界面
            }
        });
        listView.setAdapter(listViewAdapter);
        // Gifts come from the SQL in the string resource with argument "02". A null result leaves
        // the list empty.
        List<ApplyGiftEntity> applyGiftEntityList = new ApplyGiftEntity.DAO(getActivity()).getList(R.string.sql_get_apply_gifts, "02");
        if (applyGiftEntityList != null) {
            mGiftEntityList.addAll(applyGiftEntityList);
            listViewAdapter.notifyDataSetChanged();
        }
        // The receiver is only created here. It is registered in onResume and unregistered in
        // onPause.
        mSyncDownBroadCast = new SyncDownImageCast();
        return rootView;
    }

    private void calculateUpdateUI() {
        //总价
        applyGiftCount = 0;
        // This local shadows the field during the sum and is copied into it afterwards.
        double priceCount = 0;
        for (int i = 0; i < mGiftEntityList.size(); i++) {
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(mGiftEntityList.get(i).getGiftCount()) && Integer.parseInt(mGiftEntityList.get(i).getGiftCount()) > 0) {
                applyGiftCount = applyGiftCount + Integer.parseInt(mGiftEntityList.get(i).getGiftCount());
            }
            // Every row is priced with blank counts taken as 0. Example: price 10 × count "2" plus
            // price 3.5 × count "1" gives priceCount 23.5 and applyGiftCount 3, and the label
            // shows "-" followed by getPrice(23.5).
            priceCount = priceCount + (Utils.obj2double(mGiftEntityList.get(i).getPrice(), 0) * Utils.obj2double(mGiftEntityList.get(i).getGiftCount(), 0));
        }
        this.priceCount = priceCount;
        if (this.priceCount == 0) {
            tvExchangeAmount.setText(NumberFormatUtils.getPrice(this.priceCount));
        } else if (this.priceCount > 0) {
            tvExchangeAmount.setText(String.valueOf("-" + NumberFormatUtils.getPrice(this.priceCount)));
        }
        //手续费
        if (applyGiftCount == 0) {
            tvFactorage.setText("0.00");
            tvSurplus.setText(JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceOldDisplayText());
        } else {
            // A negative fee is only logged. The fee label keeps its previous text, but the
            // remaining balance below still subtracts it.
            if (Utils.obj2double(Poundage, 0) < 0) {
                LogEx.e("后台兑物品手续费设置错误，为负值！");
            } else if (Utils.obj2double(Poundage, 0) == 0) {
                tvFactorage.setText("0.00");
            } else {
                tvFactorage.setText(String.valueOf("-" + Poundage));
            }
            // Remaining balance is balance minus price minus fee in BigDecimal. Example: 100 -
            // 23.5 - 5 = 71.5.
            tvSurplus.setText(NumberFormatUtils.getPrice(Utils.obj2BigDecimal(JMLCoinBalanceModel.getInstance().getCoinInfo().getAvailableBalanceOldDisplayText(), 0).subtract(Utils.obj2BigDecimal(this.priceCount, 0)).subtract(Utils.obj2BigDecimal(Poundage, 0))));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any grid cell, photo or add cell, opens the same panel. It is seeded with the previous
        // photo list, so earlier photos can be kept or removed there.
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.Name = "兑换申请拍照";
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        photoPanelArgs.PhotoList = mLastTakePhotoList;
        OpenCameraTakeIDCardPhotoPanelActivity.openPhotoPanel(this, TAKEPIC, photoPanelArgs);
    }

    @Override
    public void onPause() {
        // The receiver is registered only while the fragment is resumed. Broadcasts sent while it
        // is paused are not seen.
        LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
        super.onPause();
    }

    @Override
    public void onResume() {
        LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast, new IntentFilter(FILTERDOWNIMAGECAST));
        super.onResume();
    }

    private SyncDownImageCast mSyncDownBroadCast;
    private static final String FILTERDOWNIMAGECAST = "down_image_cast";

    /**
     * Redraws the gift list when a "down_image_cast" broadcast arrives, so rows can show content
     * that arrived after the list was first drawn.
     */
    public class SyncDownImageCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            listViewAdapter.notifyDataSetChanged();
        }
    }

    private AdapterView.AdapterContextMenuInfo selectedMenuInfo = null;
}

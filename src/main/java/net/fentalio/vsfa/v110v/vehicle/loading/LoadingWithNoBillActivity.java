/*
 * Lets the user pick a warehouse, a delivery person and a vehicle, then opens the loading-bill
 * editor with those choices. Each of the three choices can be made in two ways: by tapping a row
 * in its grid (an InnerAdapter) or by tapping the field's parent row, which opens a single-choice
 * dialog. Both ways write the same mSelected* field. The warehouse choice is also pushed into the
 * model, which persists its TID. onModelReady fills the grids through the adapters built in
 * initDefaultView, so initDefaultView must run first. On "立即装车" the choices are packed into a
 * VehicleLoadingBillEntity, sent as JSON, and this screen finishes with RESULT_OK when the editor
 * reports success.
 */
package net.fentalio.vsfa.v110v.vehicle.loading;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.LoadDeliveryEntity;
import net.fentalio.vsfa.v002v.entity.LoadVehicleEntity;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillEntity;
import net.fentalio.vsfa.v002v.entity.WareHouseEntity;

public class LoadingWithNoBillActivity extends VSfaBaseActivity3<LoadingWithNoBillModel>{

    /**
     * Grid adapters for the three lists. They are created in initDefaultView and filled in
     * onModelReady.
     */
    protected InnerAdapter<LoadVehicleEntity> mVehicleAdapter;
    protected InnerAdapter<LoadDeliveryEntity> mPersonAdapter;
    protected InnerAdapter<WareHouseEntity> mWareHouseAdapter;
    /**
     * Current choices. Each stays null until the user picks it, and onSaveClick refuses to
     * continue while any is null.
     */
    protected LoadDeliveryEntity mSelectedPerson;
    protected LoadVehicleEntity mSelectedVehicle;
    protected WareHouseEntity mSelectedWareHouse;

    @Override
    public void initDefaultView() {
        initDefaultView_TitleBar();

        //仓库选择控件
        getGridView(R.id.llPickWareHouse).setAdapter(mWareHouseAdapter = new InnerAdapter<WareHouseEntity>(this) {
            @Override
            protected CharSequence getDisplayText(WareHouseEntity item) {
                return item.getWarehouseName();
            }

            @Override
            protected boolean isHadChecked(WareHouseEntity item) {
                // Compares by object reference, so only the exact instance from the model's list
                // shows as checked. Dialog picks return items from that same list, so they match
                // as well.
                return mSelectedWareHouse == item;
            }

            @Override
            protected void onChecked(WareHouseEntity item) {
                mSelectedWareHouse = item;
                // Mirrors the model's setSelectedWareHouse, so the model's persisted TID stays in
                // step with what the screen shows.
                getTextView(R.id.edtPickWareHouse).setText(mSelectedWareHouse == null ? null : mSelectedWareHouse.getWarehouseName());
                if(LoadingWithNoBillActivity.this.getDataModel() != null){
                    getDataModel().setSelectedWareHouse(mSelectedWareHouse);
                }
            }
        });
        ((View)getView(R.id.edtPickWareHouse).getParent()).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                if(getDataModel() == null){
                    return;
                }
                // The dialog receives the full list, the current choice, a label function and an
                // equality test. The equality test matches warehouses by TID to mark the
                // preselected entry, then hands the chosen item to the callback.
                MessageUtils.showSingleChoiceListDialog(mContext, null, getDataModel().getWareHouseList(), mSelectedWareHouse,
                        WareHouseEntity::getWarehouseName,
                        (o, o2) -> TextUtils.equals(o.getTID(), o2.getTID()),
                        item -> {
                            // A null result (no choice) leaves the current selection unchanged.
                            if(item == null){
                                return;
                            }
                            mSelectedWareHouse = item;
                            getTextView(R.id.edtPickWareHouse).setText(mSelectedWareHouse == null ? null : mSelectedWareHouse.getWarehouseName());
                            if(LoadingWithNoBillActivity.this.getDataModel() != null){
                                getDataModel().setSelectedWareHouse(mSelectedWareHouse);
                            }
                            // The grid is refreshed here because only InnerAdapter.onClick
                            // refreshes it on its own; a dialog pick would otherwise leave the old
                            // check mark.
                            mWareHouseAdapter.refresh();
                        });
            }
        });
        //配送人员选择控件
        getGridView(R.id.llPerson).setAdapter(mPersonAdapter = new InnerAdapter<LoadDeliveryEntity>(this) {
            @Override
            protected CharSequence getDisplayText(LoadDeliveryEntity item) {
                return item.getPersonName();
            }

            @Override
            protected boolean isHadChecked(LoadDeliveryEntity item) {
                return mSelectedPerson == item;
            }

            @Override
            protected void onChecked(LoadDeliveryEntity item) {
                mSelectedPerson = item;
                getTextView(R.id.edtSendPerson).setText(mSelectedPerson == null ? null : mSelectedPerson.getPersonName());
                // Choosing a person switches the layout from the warehouse and person grids to the
                // vehicle picker.
                refreshVehicleVisibility();
            }
        });
        ((View)getView(R.id.edtSendPerson).getParent()).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                if(getDataModel() == null){
                    return;
                }
                MessageUtils.showSingleChoiceListDialog(mContext, null, getDataModel().getPersonList(), mSelectedPerson,
                        LoadDeliveryEntity::getPersonName,
                        (o, o2) -> TextUtils.equals(o.getAccountD(), o2.getAccountD()),
                        item -> {
                            if(item == null){
                                return;
                            }
                            mSelectedPerson = item;
                            getTextView(R.id.edtSendPerson).setText(mSelectedPerson == null ? null : mSelectedPerson.getPersonName());
                            mPersonAdapter.refresh();

                            refreshVehicleVisibility();
                        });
            }
        });
        //车辆选择控件
        getGridView(R.id.llPickVehicle).setAdapter(mVehicleAdapter = new InnerAdapter<LoadVehicleEntity>(this) {
            @Override
            protected CharSequence getDisplayText(LoadVehicleEntity item) {
                return item.getVehicleNumber();
            }

            @Override
            protected boolean isHadChecked(LoadVehicleEntity item) {
                return mSelectedVehicle == item;
            }

            @Override
            protected void onChecked(LoadVehicleEntity item) {
                // The vehicle choice is kept only on this screen; unlike the warehouse choice, it
                // is not written to the model.
                mSelectedVehicle = item;
                getTextView(R.id.edtVehicleNumber).setText(mSelectedVehicle == null ? null : mSelectedVehicle.getVehicleNumber());
            }
        });
        ((View)getView(R.id.edtVehicleNumber).getParent()).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                if(getDataModel() == null){
                    return;
                }
                MessageUtils.showSingleChoiceListDialog(mContext, null, getDataModel().getVehicleList(), mSelectedVehicle,
                        LoadVehicleEntity::getVehicleNumber,
                        (o, o2) -> TextUtils.equals(o.getVehicleID(), o2.getVehicleID()),
                        item -> {
                            if(item == null){
                                return;
                            }
                            mSelectedVehicle = item;
                            getTextView(R.id.edtVehicleNumber).setText(mSelectedVehicle == null ? null : mSelectedVehicle.getVehicleNumber());
                            mVehicleAdapter.refresh();
                        });
            }
        });
    }

    /**
     * 初始化基础控件：标题栏
     */
    protected void initDefaultView_TitleBar() {
        getView(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View btn) {
                // The left title button behaves the same as the system back key.
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("直接装车");
        getTextView(R.id.btnRight).setText("立即装车");
        // The right title button triggers validation and then navigation to the editor.
        getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View btn) {
                onSaveClick();
            }
        });
    }

    @Override
    public void onModelReady() {
        if (getDataModel() == null) {
            return;
        }
        // A load failure shows the message and returns before any adapter is filled, so all three
        // grids stay empty.
        if (getDataModel().getLastException() != null) {
            MessageUtils.showErrorMessageBox(this, "获取配送车辆和人员数据时" + "出现未知异常", getDataModel().getLastException().getMessage(), true);
            return;
        }
        // Empty lists only raise a toast; setup continues, so the user sees empty grids rather
        // than an error.
        if (getDataModel().getWareHouseList().isEmpty()) {
            ToastEx.makeTextAndShowShort("仓库数据为空");
        }
        if (getDataModel().getPersonList().isEmpty()) {
            ToastEx.makeTextAndShowShort("下载的人员数据为空");
        }
        if (getDataModel().getVehicleList().isEmpty()) {
            ToastEx.makeTextAndShowShort("下载的车辆数据为空");
        }

        // The model resolves the persisted warehouse TID against the freshly loaded list, so an
        // earlier warehouse choice is restored here.
        mSelectedWareHouse = getDataModel().getSelectedWareHouse();
        getTextView(R.id.edtPickWareHouse).setText(mSelectedWareHouse == null ? null : mSelectedWareHouse.getWarehouseName());
        // Each adapter gets its new list first and is refreshed afterwards, so the rows are
        // redrawn with the current check state.
        mWareHouseAdapter.setOriginalItems(getDataModel().getWareHouseList());
        mWareHouseAdapter.refresh();
        mPersonAdapter.setOriginalItems(getDataModel().getPersonList());
        mPersonAdapter.refresh();
        mVehicleAdapter.setOriginalItems(getDataModel().getVehicleList());
        mVehicleAdapter.refresh();
    }

    protected void onSaveClick() {
        // Skips the action while the activity is closing, so a late click starts no editor.
        if (isFinishing()) {
            return;
        }

        // Validation guarantees that all three selections are non-null before the getters below
        // are dereferenced.
        if(onSaveClick_checkIsInValid()){
            return;
        }
        VehicleLoadingBillEntity vehicleLoadingBill = new VehicleLoadingBillEntity();
        vehicleLoadingBill.setWarehouseID(mSelectedWareHouse.getTID());
        vehicleLoadingBill.setWarehouseName(mSelectedWareHouse.getWarehouseName());
        vehicleLoadingBill.setAccountID(mSelectedPerson.getAccountD());
        vehicleLoadingBill.setPersonID(mSelectedPerson.getPersonID());
        vehicleLoadingBill.setPersonName(mSelectedPerson.getPersonName());
        vehicleLoadingBill.setVehicleID(mSelectedVehicle.getVehicleID());
        vehicleLoadingBill.setVehicleNumber(mSelectedVehicle.getVehicleNumber());

        Intent intent = new Intent();
        // The editor receives the bill as JSON under this key, plus a boolean flag under
        // "是否无单操作key".
        intent.putExtra("接受外界传递的装车单key", JsonUtils.toJson(vehicleLoadingBill));
        CM01_LesseeCM.isEnableMultiProductUnitsMode();
        intent.putExtra("是否无单操作key", true);

        // When multi-product-units mode is enabled the MPU editor is used; otherwise the plain
        // editor is used.
        intent.setClass(LoadingWithNoBillActivity.this, CM01_LesseeCM.isEnableMultiProductUnitsMode() ?
                LoadingAddOrEditActivity_MPU.class:LoadingAddOrEditActivity.class);
        // Only RESULT_OK is passed back to this screen's caller and closes it; any other result
        // leaves the user here to change the selection.
        startActivityForResult(intent, (resultCode, data) -> {
            if(resultCode == RESULT_OK) {
                setResult(resultCode);
                finish();
            }
        });
    }

    /**
     * Returns true when something is missing, showing a toast for the first gap found, in the
     * order warehouse, person, vehicle. For example, with a warehouse chosen but no person, it
     * shows "请选择人员" and never checks the vehicle.
     */
    private boolean onSaveClick_checkIsInValid() {
        if(mSelectedWareHouse == null){
            ToastEx.makeTextAndShowShort("请选择仓库");
            return true;
        }
        if(mSelectedPerson == null){
            ToastEx.makeTextAndShowShort("请选择人员");
            return true;
        }
        if(mSelectedVehicle == null){
            ToastEx.makeTextAndShowShort("请选择车辆");
            return true;
        }
        return false;
    }

    /**
     * Does nothing until a person is chosen. After that it hides the warehouse and person grids
     * and shows the vehicle row and grid. No code here shows those two grids again.
     */
    private void refreshVehicleVisibility() {
        if(mSelectedPerson == null){
            return;
        }
        getGridView(R.id.llPickWareHouse).setVisibility(View.GONE);
        getGridView(R.id.llPerson).setVisibility(View.GONE);
        ((View)getView(R.id.edtVehicleNumber).getParent()).setVisibility(View.VISIBLE);
        getGridView(R.id.llPickVehicle).setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.vehicle_loading_with_no_bill;
    }

    /**
     * Each row uses search_customer_dialog_item as a CheckedTextView. The adapter is its own row
     * click listener, and subclasses supply the label, the checked test and the reaction to a
     * pick.
     */
    private static abstract class InnerAdapter<T> extends BaseAdapterEx3<T> implements View.OnClickListener{
        public InnerAdapter(Context context) {
            super(context, R.layout.search_customer_dialog_item, null);
        }

        @Override
        public void convertView(ViewHolder holder, T item) {
            // The item is stored on the holder so that onClick can recover it. onClick expects the
            // clicked view's tag to be this ViewHolder.
            holder.setTag(item);
            CheckedTextView ctv = (CheckedTextView) holder.convertView;
            ctv.setText(getDisplayText(item));
            boolean checked = isHadChecked(item);
            ctv.setChecked(checked);
            ctv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            onChecked((T) holder.getTag());
            // Redraws every row after a pick, so only the item that isHadChecked now accepts shows
            // as checked.
            refresh();
        }

        /**
         * Label text shown in the row.
         */
        protected abstract CharSequence getDisplayText(T item);
        /**
         * Decides the checked state on each redraw.
         */
        protected abstract boolean isHadChecked(T item);
        /**
         * Called with the tapped item before the refresh.
         */
        protected abstract void onChecked(T item);
    }
}

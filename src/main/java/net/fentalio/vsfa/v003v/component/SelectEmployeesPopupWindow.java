/*
 * Shows a list of people in a dialog and reports the account ID and name of the row the user taps.
 * Each time the dialog is built, a placeholder row labelled "不限" with an empty account ID is
 * inserted at the top. The constructor builds the dialog without showing it. show either opens the
 * dialog or, if it is already open, closes it, removes the placeholder and builds a fresh dialog
 * with a new placeholder before showing that.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.PersonEntity;

public class SelectEmployeesPopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener {

    private int viewWidth;
    private Dialog mDialog;
    private Activity context;
    private OnSelectEmployeesCallBack listener;
    private List<PersonEntity> mPersonNameLis = new ArrayList<>();

    public interface OnSelectEmployeesCallBack {
         void getEmployees(String accountID, String personName);
    }


    /**
     * The caller's people are copied into this object's own list, so inserting the placeholder
     * does not change the caller's list. The width is used as the content view's layout width.
     */
    public SelectEmployeesPopupWindow(Activity context, List<PersonEntity> personNameLs, int width) {
        this.context = context;
        mPersonNameLis.clear();
        mPersonNameLis.addAll(personNameLs);
        this.viewWidth = width;
        initPopuptWindow();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void initPopuptWindow() {
        //1.填充数据
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View contentView = layoutInflater.inflate(R.layout.delivery_select_employees_pop, null, false);
        // Inserted at index 0 on every build. show removes the previous placeholder before
        // rebuilding, so the list holds a single placeholder.
        PersonEntity allPerson = new PersonEntity();
        allPerson.setAccountID("");
        allPerson.setPersonName("不限");
        mPersonNameLis.add(0, allPerson);
        contentView.findViewById(R.id.txvExit).setOnClickListener(this);

        ListView lvSelectEmployees = (ListView) contentView.findViewById(R.id.lv_person);
        lvSelectEmployees.setOnItemClickListener(this);
        PersonAdapter adapter = new PersonAdapter(context, mPersonNameLis);
        lvSelectEmployees.setAdapter(adapter);

        //2.生成Dialog
        mDialog = new Dialog(context, R.style.select_employees_dialog_Style);
        mDialog.setContentView(contentView, new ViewGroup.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.delivery_pop_anim_style);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The x offset is set to the full display width and y to 0. Where that places the window
        // depends on the gravity from the dialog style.
        attributes.x = context.getWindowManager().getDefaultDisplay().getWidth();
        attributes.y = 0;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.onWindowAttributesChanged(attributes);
        mDialog.setCanceledOnTouchOutside(true);
    }


    public void setSelectEmployeesCallBack(OnSelectEmployeesCallBack callBack) {
        this.listener = callBack;
    }

    /**
     * Positions line up with the list because the adapter shows this same list. Without a
     * callback, a tap does nothing, not even closing the dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.getEmployees(mPersonNameLis.get(position).getAccountID(), mPersonNameLis.get(position).getPersonName());
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * A dialog that is already showing is not simply left open: it is dismissed and replaced by a
     * newly built one, which is then shown.
     */
    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        } else {
            dismiss();
            if (mPersonNameLis != null && !mPersonNameLis.isEmpty()) {
                mPersonNameLis.remove(0);
            }
            initPopuptWindow();
            mDialog.show();
        }
    }


    private class PersonAdapter extends BaseAdapterEx3<PersonEntity> {

        public PersonAdapter(Context context, List<PersonEntity> datas) {
            super(context, R.layout.delivery_select_employees_pop_item, datas);
        }

        @Override
        public void convertView(ViewHolder viewHolder, PersonEntity item) {
            viewHolder.getTextView(R.id.tvUseType).setText(TextUtils.valueOfNoNull(item.getPersonName()));
        }
    }
}

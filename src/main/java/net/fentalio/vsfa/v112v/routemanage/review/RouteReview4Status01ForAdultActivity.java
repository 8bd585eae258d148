/*
 * Lets a reviewer pass or reject a route change that is awaiting review, building on
 * RouteReview4Status01Activity. onSaveClick opens a RouteReviewReasonDialog with two results. When
 * the dialog reports a choice, save2server posts the route change ID, the chosen status key and
 * the remark to Route.Route.GetRouteAudit. Only a successful response ends the screen with
 * RESULT_OK, which the list screen uses to reload.
 */
package net.fentalio.vsfa.v112v.routemanage.review;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v112v.routemanage.RouteReview4Status01Activity;

public class RouteReview4Status01ForAdultActivity extends RouteReview4Status01Activity {
    /**
     * Created on the first save click and reused after that, so a choice and remark made earlier
     * are still there when it is shown again.
     */
    private RouteReviewReasonDialog mReasonDialog;

    @Override
    protected CharSequence initView_TitleBar_getTitle() {
        return getString(R.string.text_label_lxsh);
    }

    @Override
    protected void initView_TitleBar_initButtonRight(Button btnRight) {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.label_audit);
    }

    @Override
    protected void onSaveClick() {
        if(mReasonDialog == null){
            mReasonDialog = new RouteReviewReasonDialog(mContext, onSaveClick_getReviewEntitys());
            mReasonDialog.setOnReviewListener(new RouteReviewReasonDialog.OnReviewListener() {
                @Override
                public void onReviewComplete(String status, String remark) {
                    // status is the key of the chosen option, so it is "02" or "03" as built by
                    // onSaveClick_getReviewEntitys.
                    save2server(status,remark);
                }
            });
        }
        mReasonDialog.show();
    }

    /**
     * Builds the dialog's options: key "02" with the pass label and key "03" with the no-pass
     * label. The key is what is sent as Status.
     */
    private List<KeyValueEntity> onSaveClick_getReviewEntitys() {
        LinkedList<KeyValueEntity> list = new LinkedList<>();
        if(list.isEmpty())
        {
            KeyValueEntity keyValueEntity = new KeyValueEntity();
            keyValueEntity.setKey("02");
            keyValueEntity.setValue(getString(R.string.label_text_Pass));
            list.add(keyValueEntity);

            keyValueEntity = new KeyValueEntity();
            keyValueEntity.setKey("03");
            keyValueEntity.setValue(getString(R.string.label_text_NoPass));
            list.add(keyValueEntity);
        }
        return list;
    }

    private void save2server(String status,String remark) {
        JsonObject json = new JsonObject();
        // mRouteChangeID is a field inherited from the parent activity.
        json.addProperty("RouteChangeID", mRouteChangeID);
        json.addProperty("Status", status);
        json.addProperty("Remark", TextUtils.valueOfNoNull(remark));


        new AsyncGetInterface<AsyncBaseEntity>(RouteReview4Status01ForAdultActivity.this,
                "Route.Route.GetRouteAudit", json, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity>() {

            public void onAsyncGetInterfaceCompleted(AsyncBaseEntity response) {
                // A null response counts as a network failure and only shows a short toast,
                // leaving the screen open so the reviewer can submit again.
                if (response == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                    return;
                } else if (response.isResultHadError()) {
                    MessageUtils.showErrorMessageBox(mContext, getString(R.string.label_warning_infomation), response.Message, false);
                    return;
                }

                if (!response.isResultHadError()){
                    // RESULT_OK is what makes RouteReviewListActivity reload its current page
                    // after request 211 returns.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }, AsyncBaseEntity.class).execute();

    }
}

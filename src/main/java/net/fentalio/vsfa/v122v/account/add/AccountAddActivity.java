/*
 * Collects an application for a new account through a form with pickers for dealer, duty, role,
 * person belonging and recruitment method, three camera photos (hand-held ID, ID portrait side and
 * bank card front), and text fields, some of which are prefilled by OCR from the photos.
 * initDefaultView wires every control, and each picker callback stores its choice in an mSelected
 * field and mirrors it into a text view; validation later reads both. onActivityResult turns
 * camera results into PhotoPanelEntity fields. Saving runs onSaveClick, then
 * onSaveAndCheckIsHadError to fill the model's request data, then a confirm dialog, then onSave to
 * post and queue the photos for upload.
 */
package net.fentalio.vsfa.v122v.account.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.sylatia.datasync2.SyncTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.CheckUtils;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.IdCardUtil;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.BuiltInCameraStartHelper;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v109v.jmlb.setting.BankCardAddActivity;
import net.fentalio.vsfa.v109v.jmlb.setting.OpenCameraTakeIDCardActivity;
import net.fentalio.vsfa.v121v.ai.baidu.BaiduOcrBankCardApi;
import net.fentalio.vsfa.v121v.ai.baidu.BaiduOcrIdCardApi;

/**
 * Screen bound to AccountAddModel, which supplies the dealer, duty, recruitment and
 * person-belonging lists, the request object that validation fills, and the server save call.
 */
public class AccountAddActivity extends VSfaBaseActivity3<AccountAddModel>
{
    /**
     * Latest saved hand-held ID photo. It stays null until a capture is processed and is reset to
     * null if the last processed capture fails. It is required by validation and uploaded after a
     * successful save.
     */
    private PhotoPanelEntity mLastPhotoPanelEntity_SFZ_SC;
    //身份证照片正面
    private ImageView imgPhoto01;
    //银行卡照片正面
    private ImageView imgPhoto02;
    //身份证手持照片
    private ImageView imgPhoto03;
    /**
     * Latest saved ID portrait-side photo, following the same null rules as the hand-held photo;
     * it is also the input to ID OCR.
     */
    private PhotoPanelEntity mIdCardPhotoEntity;
    /**
     * Latest saved bank card photo, following the same null rules; it is also the input to bank
     * card OCR and the last entry added to PhotoUrls.
     */
    private PhotoPanelEntity mBankCardPhotoEntity;
    /**
     * Chosen dealer, or null. It may stay null at save unless the chosen duty makes a dealer
     * required.
     */
    private CustomerEntity mSelectedDealer;
    private KeyValueEntity mSelectedDuty;
    private KeyValueEntity mSelectedRole;
    private KeyValueEntity mSelectedRecruitType;
    private KeyValueEntity mSelectedPersonBelong;

    /**
     * The three request codes are 7790, 7791 and 7792. They are both passed to the camera by
     * takePhoto and matched in onActivityResult, so they must stay distinct.
     */
    private static final int REQUEST_CODE_SFZ_SC = 7790;
    private static final int REQUEST_CODE_SFZ_ZM = REQUEST_CODE_SFZ_SC + 1;
    private static final int REQUEST_CODE_BANK_CARD = REQUEST_CODE_SFZ_ZM + 1;

    private static final String TAG = "AccountAddActivity";

    /**
     * Wires every control on the form. Nothing here reads the model's lists until a picker is
     * tapped, so the lists only need to be loaded by the time of the first tap.
     */
    @Override
    public void initDefaultView()
    {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_account_add);

        // The right-hand title button acts as Save and goes through onSaveClick, so a tap always
        // passes validation and confirmation before anything is sent.
        getTextView(R.id.btnRight).setText("保存");
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSaveClick();
            }
        });

        this.<View>getView(R.id.txvSelectOrg).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dealer list comes from the model. The current choice is passed in so the
                // dialog can mark it, and it is matched by TID rather than by object identity.
                MessageUtils.showSingleChoiceListDialog(getContext(), "请选择经销商", getDataModel().getDealerList(), mSelectedDealer, new MessageUtils.OnItemDisplayListener<CustomerEntity>()
                {
                    @Override
                    public CharSequence onItemDisplay(CustomerEntity item)
                    {
                        return item.getCustomerName();
                    }
                }, new MessageUtils.OnItemEqualsListener<CustomerEntity>()
                {
                    @Override
                    public boolean equals(CustomerEntity item1, CustomerEntity item2)
                    {
                        return item1.getTID().equals(item2.getTID());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<CustomerEntity>()
                {
                    @Override
                    public void OnSingleItemsSelected(CustomerEntity item)
                    {
                        // In these builds the role list depends on the dealer. Changing the dealer
                        // empties the cached roles and clears the chosen role, so the next role
                        // dialog queries again for the new dealer.
                        if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS)
                        {
                            mCachedRoleListOnline.clear();
                            mSelectedRole = null;
                            getTextView(R.id.txvModelName).setText(null);
                        }
                        mSelectedDealer = item;
                        if(item == null)
                        {
                            getTextView(R.id.txvSelectOrg).setText(null);
                        }else
                        {
                            getTextView(R.id.txvSelectOrg).setText(item.getCustomerName());
                            // Asks the server whether the chosen dealer is flagged, through the
                            // "Account.Dealer.IsJXC" action. A true flag shows tips_text and a
                            // false one hides it. A missing Data or inner value leaves the tip as
                            // it was, and a request error shows the message in a box.
                            new AsyncGetInterface4.AsyncGetInterface4Api.Builder<AsyncBooleanEntity>()
                                .setActionName("Account.Dealer.IsJXC")
                                .addRequestParams("TID",item.getTID())
                                .setOnError(e -> MessageUtils.showOkMessageBox(mContext,"",e.getMessage()))
                                .setOnSuccess(entity -> {
                                    if(entity.Data==null || entity.Data.Data==null)return;
                                    getView(R.id.tips_text).setVisibility(entity.Data.Data?View.VISIBLE:View.GONE);
                                })
                                .requestAsyncWithDialog(mContext, AsyncBooleanEntity.class);
                        }
                    }
                });
            }
        });
        // The role row and the view right after it are shown only when the lessee config needs a
        // role. Otherwise the click listener is null, so the row cannot open the dialog.
        ViewUtils.getSiblingView((View)getView(R.id.txvModelName).getParent(),1).setVisibility(CM01_LesseeCM.isAccountAddNeedSelectRole()?View.VISIBLE:View.GONE);
        ((View)getView(R.id.txvModelName).getParent()).setVisibility(CM01_LesseeCM.isAccountAddNeedSelectRole()?View.VISIBLE:View.GONE);
        getView(R.id.txvModelName).setOnClickListener(!CM01_LesseeCM.isAccountAddNeedSelectRole()?null:new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In these builds the role query is keyed by the dealer's TID, so a dealer must be
                // picked first. Otherwise a null TID is passed.
                if((BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS) && mSelectedDealer==null)
                {
                    ToastEx.makeTextAndShowShort("请先选择经销商");
                    return;
                }
                // Passes the shared mCachedRoleListOnline so the query helper can fill it and
                // reuse it. Picking nothing clears both the field and the text.
                WebApi4QueryRole.showSelectDialog(mContext, mSelectedDealer==null?null:mSelectedDealer.getTID(), mCachedRoleListOnline, mSelectedRole, entity -> {
                    mSelectedRole = entity;
                    if(mSelectedRole == null)
                    {
                        getTextView(R.id.txvModelName).setText(null);
                    }else
                    {
                        getTextView(R.id.txvModelName).setText(entity.getValue());
                    }
                });
            }
        });

        this.<View>getView(R.id.txvName).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // After a duty is picked, the txvRequired marker mirrors
                // WebApi4QueryDuty.isRequiredItem. That is the same test validation uses to
                // require a dealer, so the marker and the check stay in step.
                WebApi4QueryDuty.showSelectDialog(mContext, mSelectedDuty, entity -> {
                    mSelectedDuty = entity;
                    if (mSelectedDuty == null)
                    {
                        getTextView(R.id.txvName).setText(null);
                    } else
                    {
                        getTextView(R.id.txvName).setText(entity.getValue());
                    }
                    getView(R.id.txvRequired).setVisibility(WebApi4QueryDuty.isRequiredItem(mSelectedDuty)?View.VISIBLE:View.INVISIBLE);
                });
            }
        });

        // The person-belonging row and the view just before it are made visible, and the row gets
        // a listener, only when the lessee config asks for it. Validation applies the same
        // condition.
        if(CM01_LesseeCM.isAccountAddNeedSelectPersonBelong()){
            ViewUtils.getSiblingView((View)getView(R.id.txvBelongPerson).getParent(),-1).setVisibility(View.VISIBLE);
            ((View)getView(R.id.txvBelongPerson).getParent()).setVisibility(View.VISIBLE);
            getView(R.id.txvBelongPerson).setOnClickListener(new OnNoRepeatClickListener.OnClickListener()
            {
                @Override
                public void onClickEx(View v)
                {
                    // Uses the model's person-belonging list and matches items by key. A null pick
                    // clears the text.
                    MessageUtils.showSingleChoiceListDialog(getContext(), "请选择人员归属", requireDataModel().getPersonBelongList(), mSelectedPersonBelong, KeyValueEntity::getValue, (item1, item2) -> item1.getKey().equals(item2.getKey()), entity -> {
                        mSelectedPersonBelong = entity;
                        getTextView(R.id.txvBelongPerson).setText(entity==null?null:entity.getValue());
                    });
                }
            });
        }

        getView(R.id.txvType).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Picking a recruitment method also shows the txvRemark marker when the model says
                // that method needs a remark. Validation later enforces the same rule.
                MessageUtils.showSingleChoiceListDialog(getContext(), "请选择招聘方式", getDataModel().getRecruitTypeList(), mSelectedRecruitType, new MessageUtils.OnItemDisplayListener<KeyValueEntity>()
                {
                    @Override
                    public CharSequence onItemDisplay(KeyValueEntity item)
                    {
                        return item.getValue();
                    }
                }, new MessageUtils.OnItemEqualsListener<KeyValueEntity>()
                {
                    @Override
                    public boolean equals(KeyValueEntity item1, KeyValueEntity item2)
                    {
                        return item1.getKey().equals(item2.getKey());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>()
                {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity item)
                    {
                        mSelectedRecruitType = item;
                        if (mSelectedRecruitType == null)
                        {
                            getTextView(R.id.txvType).setText(null);
                        } else
                        {
                            getTextView(R.id.txvType).setText(item.getValue());
                        }
                        getView(R.id.txvRemark).setVisibility(getDataModel().isMustInputRemark(item) ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        });

        //图片：手持身份证照片
        imgPhoto03 = findViewById(R.id.imgPhoto03);
        // Each of the three photo buttons only passes its own request code to takePhoto; the
        // result returns through onActivityResult.
        findViewById(R.id.btnTakePhoto3).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                takePhoto(REQUEST_CODE_SFZ_SC);
            }
        }));
        //图片：身份证人像面照片
        imgPhoto01 = findViewById(R.id.imgPhoto01);
        findViewById(R.id.btnTakePhoto1).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                takePhoto(REQUEST_CODE_SFZ_ZM);
            }
        }));
        //图片：银行卡正面照片
        imgPhoto02 = findViewById(R.id.imgPhoto02);
        findViewById(R.id.btnTakePhoto2).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                takePhoto(REQUEST_CODE_BANK_CARD);
            }
        }));


    }

    /**
     * Handles camera results for the three photo slots. Cancelled or failed results return early
     * and leave the slot's earlier photo in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
        {
            return;
        }
        // The two lists are read in parallel, so entry i of each must describe the same photo. The
        // date list must be at least as long as the path list.
        List<String> photoFileNames = BuiltInCameraStartHelper.getTakedPhotoFilePathList(data);
        List<String> photoDateTimes = BuiltInCameraStartHelper.getTakedPhotoDateTimeInMillisecondsList(data);
        switch (requestCode)
        {
            case REQUEST_CODE_SFZ_SC:
            {
                // Each path is processed in turn and the field keeps only the last result. If the
                // final one fails, the field becomes null even when an earlier one succeeded. An
                // empty list leaves the field as it was.
                for (int i = 0, size = photoFileNames.size(); i < size; i++)
                {
                    String path = photoFileNames.get(i);
                    mLastPhotoPanelEntity_SFZ_SC = onActivityResult_SaveIt(path, photoDateTimes.get(i));
                }
                if (mLastPhotoPanelEntity_SFZ_SC != null)
                {
                    if (!ImageUtils.setImageViewBitmap(imgPhoto03, mLastPhotoPanelEntity_SFZ_SC.getOriginalPath()))
                    {
                        LogEx.w(getClass().getSimpleName(), "身份证 手持照片 显示失败", mLastPhotoPanelEntity_SFZ_SC.getOriginalPath());
                    }
                } else
                {
                    // When no photo survives, the slot shows its example image again, so the
                    // preview matches the null field that validation will reject.
                    imgPhoto03.setImageResource(R.drawable.shenfenzheng_sc_eg);
                }
                break;
            }
            case REQUEST_CODE_SFZ_ZM:
            {
                for (int i = 0, size = photoFileNames.size(); i < size; i++) {
                    String path = photoFileNames.get(i);
                    mIdCardPhotoEntity = onActivityResult_SaveIt(path, photoDateTimes.get(i));
                }
                if(this.mIdCardPhotoEntity!=null)
                {
                    if (!ImageUtils.setImageViewBitmap(this.imgPhoto01, this.mIdCardPhotoEntity.getOriginalPath()))
                    {
                        LogEx.w(getClass().getSimpleName(), "身份证 正面 显示失败", this.mIdCardPhotoEntity.getOriginalPath());
                    }
                }else
                {
                    imgPhoto01.setImageResource(R.drawable.shenfenzheng_zm_eg);
                }
                // Starts online OCR on the ID photo. The callback fills the name field from the
                // entity's value and the ID number field from its key, and both stay editable
                // before saving.
                BaiduOcrIdCardApi.ocrOnline(mContext, this.mIdCardPhotoEntity, new Runnable1<KeyValueEntity>()
                {
                    @Override
                    public void run(KeyValueEntity idCardEntity)
                    {
                        getTextView(R.id.edtPersonName).setText(idCardEntity.getValue());
                        getTextView(R.id.edtIdCardNumber).setText(idCardEntity.getKey());
                    }
                });
                break;
            }
            case REQUEST_CODE_BANK_CARD:
            {
                for (int i = 0, size = photoFileNames.size(); i < size; i++) {
                    String path = photoFileNames.get(i);
                    mBankCardPhotoEntity = onActivityResult_SaveIt(path, photoDateTimes.get(i));
                }
                if(mBankCardPhotoEntity!=null)
                {
                    if (!ImageUtils.setImageViewBitmap(imgPhoto02, mBankCardPhotoEntity.getOriginalPath()))
                    {
                        LogEx.w(getClass().getSimpleName(), "银行卡 正面 显示失败", mBankCardPhotoEntity.getOriginalPath());
                    }
                }else
                {
                    imgPhoto02.setImageResource(R.drawable.bank_card_eg);
                }
                // Starts online OCR on the bank card photo and fills the card number field.
                // Validation later strips spaces and checks the number, so OCR output is not
                // trusted as is.
                BaiduOcrBankCardApi.ocrOnline(mContext, mBankCardPhotoEntity, new Runnable1<String>()
                {
                    @Override
                    public void run(String bankNumber)
                    {
                        getTextView(R.id.edtBankCardNumber).setText(bankNumber);
                    }
                });
                break;
            }
        }
    }


    /**
     * Processes one captured photo. It loads it resized to the configured maximum size, rotates it
     * by the angle stored in the image, and writes it back at the configured quality. The result
     * carries the path and the capture time. Any failed step logs, shows a long toast and returns
     * null, which callers treat as "no photo".
     */
    protected PhotoPanelEntity onActivityResult_SaveIt(String newPath, String photoDateTimeInMilliseconds)
    {
        Bitmap bitmap_temp = ImageUtils.getResizedImage(newPath, VSfaConfig.getImageMaxSize());
        if (bitmap_temp == null)
        {
            LogEx.e(TAG, "拍照处理失败", newPath);
            ToastEx.makeTextAndShowLong("拍照处理失败!");
            return null;
        }
        int photoDegree = ImageUtils.readPictureDegree(newPath); //获取照片的旋转角度
        Bitmap bitmap = ImageUtils.rotaingImageView(photoDegree, bitmap_temp);
        if (bitmap == null)
        {
            LogEx.e("自动旋转照片失败", newPath);
            ToastEx.makeTextAndShowLong("自动旋转照片失败!");
            return null;
        }
        // The capture time arrives as a millisecond string. It is converted with 0L given as the
        // default and formatted with the pattern "yyyy-MM-dd HH:mm:ss SSS", which keeps
        // milliseconds.
        Calendar photoDate = InnerClock.getCurrentCalendar();
        photoDate.setTimeInMillis(Utils.obj2long(photoDateTimeInMilliseconds, 0L));

        // The processed bitmap is written with newPath passed as the target. The returned name is
        // used only to detect failure.
        String newFileName = ImageUtils.saveBitmapToSd(bitmap, VSfaConfig.getImageQuantity(), newPath);
        // The bitmap is released right after saving and is not used again. This call must stay
        // after saveBitmapToSd.
        ImageUtils.recycleQuietly(bitmap);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(newFileName))
        {
            LogEx.e(this.getClass().getName(), "saveBitmapToSd失败！返回的新路径为空！", newPath);
            ToastEx.makeTextAndShowLong("保存照片失败!");
            return null;
        }
        PhotoPanelEntity result = new PhotoPanelEntity();
        result.setPhotoDate(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", photoDate));
        result.setOriginalPath(newPath);
        return result;
    }

    /**
     * Back, whether from the system or the left title button, asks for confirmation. "Cancel" only
     * closes the dialog; "Sure" finishes the screen and drops everything entered.
     */
    @Override
    public void onBackPressed()
    {
        MessageUtils.showQuestionMessageBox(this,
                R.string.label_sure_back,
                R.string.label_cancel,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, R.string.label_sure,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });
    }

    /**
     * Runs once the model is loaded. The dealer, duty and recruitment lists are checked in that
     * order and only the first empty one is reported, through an error box. The role and
     * person-belonging lists are not checked here.
     */
    @Override
    public void onModelReady()
    {
        if(this.getDataModel() == null)
        {
            return;
        }
        if(this.getDataModel().getDealerList().isEmpty())
        {
            LogEx.w(TAG, "无法申请", "可选择的经销商为空");
            MessageUtils.showErrorMessageBox(this.mContext, "无法申请", "可选择的经销商为空", true);
            return;
        }
        if(this.getDataModel().getDutyList().isEmpty())
        {
            LogEx.w(TAG, "无法申请", "可选择的职务为空");
            MessageUtils.showErrorMessageBox(this.mContext, "无法申请", "可选择的职务为空", true);
            return;
        }
        if(this.getDataModel().getRecruitTypeList().isEmpty())
        {
            LogEx.w(TAG, "无法申请", "可选择的招聘方式为空");
            MessageUtils.showErrorMessageBox(this.mContext, "无法申请", "可选择的招聘方式为空", true);
            return;
        }
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_account_add;
    }

    /**
     * Posts the filled request data through the model. A failure shows the exception message and
     * keeps the form open so the user can retry.
     */
    protected void onSave()
    {
        getDataModel().save2server(mContext, new AsyncGetInterface4.OnRequestErrorListener()
        {
            @Override
            public void onRequestError(Exception exception)
            {
                MessageUtils.showErrorMessageBox(mContext, "保存失败", exception.getMessage(),false);
            }
        }, new AsyncGetInterface4.OnRequestSuccessListener<AccountAddModel.SaveResponse>()
        {
            @Override
            public void onRequestSuccess(AccountAddModel.SaveResponse saveResponse)
            {
                // Reached only after validation, so all three photo fields are non-null. One
                // random group id ties the three image uploads together, and the service is
                // started for that group under the "IdCardPhotos" name.
                String idCardPhotosGroupId = RandomUtils.getRrandomUUID();
                SyncTaskManager.createUploadImage(idCardPhotosGroupId, mLastPhotoPanelEntity_SFZ_SC.getOriginalPath4save());
                SyncTaskManager.createUploadImage(idCardPhotosGroupId, mIdCardPhotoEntity.getOriginalPath4save());
                SyncTaskManager.createUploadImage(idCardPhotosGroupId, mBankCardPhotoEntity.getOriginalPath4save());
                SyncService.startUploadImageService(mContext,
                        "IdCardPhotos",
                        idCardPhotosGroupId);
                ToastEx.show("保存成功");
                // Returns RESULT_OK so the calling screen knows an account request was saved.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Validates the form in display order and copies each valid value into the model's request
     * data. It returns true right after the first error toast and false only when every check
     * passes. Fields copied before a failing check stay set on the request object.
     */
    protected boolean onSaveAndCheckIsHadError()
    {
        AccountAddSavedData saveData = getDataModel().getRequestData();
        // PhotoUrls is cleared first so repeated save attempts do not pile up paths. When all
        // checks pass it ends up in this order: hand-held ID, portrait side, bank card.
        saveData.PhotoUrls.clear();
        if (mLastPhotoPanelEntity_SFZ_SC == null)
        {
            ToastEx.show("请拍摄手持身份证照片");
            return true;
        }
        saveData.PhotoUrls.add(this.mLastPhotoPanelEntity_SFZ_SC.getOriginalPath4save());

        if (mIdCardPhotoEntity == null)
        {
            ToastEx.show("请拍摄身份证人像面照片");
            return true;
        }
        saveData.PhotoUrls.add(this.mIdCardPhotoEntity.getOriginalPath4save());

        if(TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtPersonName).getText()))
        {
            ToastEx.show("请输入姓名");
            return true;
        }
        saveData.PersonName = getTextView(R.id.edtPersonName).getText().toString();


        String idCardNumber = getTextView(R.id.edtIdCardNumber).getText().toString();
        if(TextUtils.isEmptyOrOnlyWhiteSpace(idCardNumber))
        {
            ToastEx.show("请输入身份证号码");
            return true;
        }
        // The ID number checker reports 0 for a valid number. Any other result is rejected before
        // age or sex is read.
        IdCardUtil idCardUtil = new IdCardUtil(idCardNumber);
        if (idCardUtil.isCorrect() != 0)
        {
            ToastEx.show("无效的身份证号码");
            return true;
        }
        int idCardAge = idCardUtil.getAge();
        // Ages are taken from the ID number, and the limits depend on the sex it encodes: men 18
        // to 65 and women 18 to 60, inclusive. For example, a man of 62 passes and a woman of 62
        // is rejected. Any other sex value counts as an invalid number.
        switch (idCardUtil.getSexName())
        {
            case "男":
                if (idCardAge < 18 || idCardAge > 65)
                {
                    ToastEx.show("年龄不符合申请账号要求");
                    return true;
                }
                break;
            case "女":
                if (idCardAge < 18 || idCardAge > 60)
                {
                    ToastEx.show("年龄不符合申请账号要求");
                    return true;
                }
                break;
            default:
                ToastEx.show("无效的身份证号码");
                return true;
        }
        saveData.IDCard = idCardNumber;

        if(TextUtils.isEmptyOrOnlyWhiteSpace(this.getTextView(R.id.edtPhone).getText()))
        {
            ToastEx.show("请输入手机号码");
            return true;
        }
        if (!CheckUtils.isMobilePhoneNumber(this.getTextView(R.id.edtPhone).getText().toString()))
        {
            ToastEx.show("无效的手机号码");
            return true;
        }
        saveData.Phone = this.getTextView(R.id.edtPhone).getText().toString();

        // Both the field and the shown text must be present, so a cleared picker fails even if the
        // text view were edited some other way.
        if (mSelectedDuty ==null || TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvName).getText()))
        {
            ToastEx.show("请选择职务");
            return true;
        }
        saveData.Duty = mSelectedDuty.getKey();

        // A dealer is enforced only for duties flagged as required. For other duties DealerID is
        // sent as null when no dealer was picked.
        if(WebApi4QueryDuty.isRequiredItem(mSelectedDuty)) {
            //进行必填校验
            if (mSelectedDealer == null || TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvSelectOrg).getText())) {
                ToastEx.show("请选择所属经销商");
                return true;
            }
        }
        saveData.DealerID = mSelectedDealer == null ? null : mSelectedDealer.getTID();

        // The role and person-belonging checks run only under the same config flags that showed
        // those rows, so hidden rows never block saving.
        if(CM01_LesseeCM.isAccountAddNeedSelectRole())
        {
            if(mSelectedRole == null || TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvModelName).getText()))
            {
                ToastEx.show("请选择角色");
                return true;
            }
            saveData.RoleID = mSelectedRole.getKey();
        }

        if(CM01_LesseeCM.isAccountAddNeedSelectPersonBelong()){
            if(mSelectedPersonBelong == null){
                ToastEx.show("请选择人员归属");
                return true;
            }
            saveData.BelongKey = mSelectedPersonBelong.getKey();
        }

        if (mSelectedRecruitType == null || TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvType).getText()))
        {
            ToastEx.show("请选择招聘方式");
            return true;
        }
        saveData.RecruitTypeKey = mSelectedRecruitType.getKey();

        // A remark is required only when the model flags the chosen recruitment method. Otherwise
        // an empty remark is sent as an empty string.
        if(getDataModel().isMustInputRemark(mSelectedRecruitType) && TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtRemark)))
        {
            ToastEx.show("请填写备注信息");
            return true;
        }
        saveData.ApplyRemark = getTextView(R.id.edtRemark).getText().toString();


        if (mBankCardPhotoEntity == null)
        {
            ToastEx.show("请拍摄银行卡正面照片");
            return true;
        }
        saveData.PhotoUrls.add(this.mBankCardPhotoEntity.getOriginalPath4save());

        // Strips surrounding whitespace and every ASCII space from the card number and writes it
        // back, so the user sees what is checked. For example, " 6222 1234 5678 " becomes
        // "622212345678".
        getTextView(R.id.edtBankCardNumber).setText(getTextView(R.id.edtBankCardNumber).getText().toString().trim().replace(" ",""));
        if (TextUtils.isEmptyOrOnlyWhiteSpace(this.getTextView(R.id.edtBankCardNumber).getText()))
        {
            ToastEx.show("请输入银行卡号码");
            return true;
        }
        // The Luhn checksum is applied unless the main-server config value "DisableLUHNCheck" is
        // non-blank. For example, the well-known sample number "79927398713" passes the checksum.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(CM01_LesseeCM.getValueOnlyFromMainServer("DisableLUHNCheck")) && !BankCardAddActivity.LuhnUtil.checkString(this.getTextView(R.id.edtBankCardNumber).getText().toString()))
        {
            ToastEx.show("无效的银行卡号,请仔细核对后输入.");
            return true;
        }
        // Then the number must satisfy the back end's own rule for accepted card numbers, checked
        // through the lessee config.
        if (CM01_LesseeCM.isNotExpectedBankCardNumber(mContext, this.getTextView(R.id.edtBankCardNumber).getText().toString()))
        {
            ToastEx.showLong("银行卡卡号不符合后台要求");
            return true;
        }
        saveData.BankCardNO = this.getTextView(R.id.edtBankCardNumber).getText().toString();


        return false;
    }

    /**
     * Response shape for the dealer flag query. Data stays a boxed Boolean so a missing value can
     * be told apart from false.
     */
    public static class AsyncBooleanDataEntity{
        public Boolean Data;
    }
    public static class AsyncBooleanEntity extends AsyncBaseEntity<AsyncBooleanDataEntity>
    {

    }

    /**
     * Save entry point. It does nothing while the screen is finishing and stops on the first
     * validation error. Otherwise it asks "确认保存？" and calls onSave only on "yes"; "no" or
     * cancelling leaves the form as it is.
     */
    private void onSaveClick()
    {
        if (isFinishing())
        {
            return;
        }
        if (onSaveAndCheckIsHadError())
        {
            return;
        }
        //确认保存
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.label_save)
                .setCancelable(true)
                .setMessage("确认保存？")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                onSave();
                            }
                        }).create().show();
    }

    /**
     * Starts the camera for one photo slot. A code of -1 is ignored, and without external storage
     * it shows a long toast, logs the storage state and stops. The hand-held and bank card photos
     * use the built-in camera helper, while the portrait side uses the ID card camera screen.
     * Codes not listed do nothing.
     */
    protected void takePhoto(int requestCodeValue)
    {
        if (requestCodeValue == -1)
        {
            return;
        }
        if (!Utils.checkIsHasSdcard())
        {
            ToastEx.makeTextAndShowLong(R.string.info_sdcard_unmouonted);
            LogEx.w(this.getClass().getSimpleName(), "takePhoto", "No SDcard", "Environment.getExternalStorageState()=", Environment.getExternalStorageState());
            return;
        }
        // Each capture gets a target file under the user's photo folder from VSfaConfig.
        File destImagePath = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath());
        switch (requestCodeValue)
        {
            case REQUEST_CODE_SFZ_SC:
                ToastEx.show("请拍摄手持身份证照片");
                BuiltInCameraStartHelper.takePhotoWithOpenCamera(this, destImagePath, REQUEST_CODE_SFZ_SC, 1);
                break;
            case REQUEST_CODE_SFZ_ZM:
                ToastEx.show("请拍摄身份证正面照片");
                OpenCameraTakeIDCardActivity.takePhotoWithOpenCamera(this, false, destImagePath, REQUEST_CODE_SFZ_ZM, 1);
                break;
            case REQUEST_CODE_BANK_CARD:
                ToastEx.show("请拍摄银行卡卡号面照片");
                BuiltInCameraStartHelper.takePhotoWithOpenCamera(this, destImagePath, REQUEST_CODE_BANK_CARD, 1);
                break;
        }
    }
    /**
     * Roles fetched online for the role picker. Because this cache is dealer-specific, it is
     * shared with WebApi4QueryRole and emptied whenever the dealer changes in the flagged builds.
     */
    private final List<KeyValueEntity> mCachedRoleListOnline = new ArrayList<>();
}

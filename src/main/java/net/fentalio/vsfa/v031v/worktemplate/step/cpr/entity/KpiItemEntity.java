/*
 * Holds one KPI item's row values (control type, item data, required and capture flags, score
 * rule) together with the user's answer state for it: chosen or typed values, taken photos and a
 * computed self score. Choice lists, the parsed score rule, its pre-conditions and the photo-only
 * options are derived lazily from the row values and cached in fields, so they do not follow later
 * changes to those values. The value and photo setters recompute the score where it applies and
 * notify the single registered DataSetObserver. The Bundle-based readers let the
 * required-but-empty checks run against saved state keyed by ItemID.
 */
package net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity;

import android.content.ContentValues;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.KpiTextWatcher;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//KPI项目、对应于单条calldate，为了方便起见，这里也用 entity
public class KpiItemEntity extends BaseEntity implements Cloneable {
    public boolean isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol = false;
    @Override
    public KpiItemEntity clone(){
        try {
            KpiItemEntity entity = (KpiItemEntity) super.clone();
            entity.setValues(new ContentValues(getValues()));
            return entity;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final int CONTROL_TYPE_1_TEXT = 1;
    public static final int CONTROL_TYPE_2_SINGLE_CHOICE_LIST = 2;
    public static final int CONTROL_TYPE_3_MULTI_CHOICE_LIST = 3;
    public static final int CONTROL_TYPE_4_NONE = 4;
    public static final int CONTROL_TYPE_5_SINGLE_CHOICE_DROP_DOWN_LIST = 5;
    public static final int CONTROL_TYPE_6_INT = 6;
    public static final int CONTROL_TYPE_7_DOUBLE = 7;
    public static final int CONTROL_TYPE_8_DATE = 8;
    public static final int CONTROL_TYPE_9_TIME = 9;
    public static final int CONTROL_TYPE_10_DATETIME = 10;
    public static final int CONTROL_TYPE_11_MULTI_CHOICE_DROP_DOWN_LIST = 11;
    public static final int CONTROL_TYPE_12_MULTILINE_TEXT = 12;
    public static final int CONTROL_TYPE_13_WEB_POPUP = 13;
    public static final int CONTROL_TYPE_14_WEB_EMBED = 14;
    public static final int CONTROL_TYPE_15_CIRCLE_INT = 15;
    public static final int CONTROL_TYPE_16_CIRCLE_SINGLE_CHOICE_LIST = 16;
    public static final int CONTROL_TYPE_17_CIRCLE_MULTI_CHOICE_LIST = 17;
    public static final int CONTROL_TYPE_18_CIRCLE_DOUBLE = 18;
    public static final int CONTROL_TYPE_19_DOOR_PHOTO = 19;
    public static final int CONTROL_TYPE_20_CIRCLE_SINGLE_CHOICE_LIST_MALI = 20;
    public static final int CONTROL_TYPE_21_CIRCLE_MULTI_CHOICE_LIST_MALI = 21;

    public static final int MAX_LENGTH_TEXT = 200;
    public static final int MAX_LENGTH_INT = 9;
    public static final int MAX_LENGTH_DOUBLE = 12;

    /**
     * Parses the ControlType column, with -1 passed as the fallback for a missing or non-numeric
     * value; -1 matches none of the CONTROL_TYPE constants, so the switch and type checks below
     * treat such an item as no known type.
     */
    public int getControlType() {
        return Utils.obj2int(getControlTypeString(), -1);
    }
    public String getControlTypeString() {
        return getValue("ControlType");
    }
    public String getIsRequired() {
        return getValue("IsRequired");
    }
    public String getIsCapture() {
        return getValue("IsCapture");
    }
    public String getItemName() {
        return getValue("ItemName");
    }
    public String getItemData() {
        return getValue("ItemData");
    }

    private String getItemDataString() {
        return getValue("ItemData");
    }
    private List<String> mValueItems;
    private List<CircleNumberItem> mValueItemsWhenTypeIsCircleNumber;
    /**
     * Splits ItemData once, on either CRLF or LF, and caches the result, for example "A\r\nB\nC"
     * gives [A, B, C] and a blank value gives an empty list; the list from Arrays.asList is
     * fixed-size, so callers must not add to or remove from it.
     */
    public List<String> getChoiceArray() {
        if(mValueItems == null){
            String value = getItemDataString();
            if(TextUtils.isEmptyOrOnlyWhiteSpace(value)){
                mValueItems = new ArrayList<>(0);
            }else {
                mValueItems = Arrays.asList(value.split("\r\n|\n")); // 有的从服务器端下载下来的数据是/r/n，但有的是/n
            }
        }
        return mValueItems;
    }
    /**
     * Builds one CircleNumberItem per ItemData line and caches the list; it is only allowed for
     * the circle int and circle double types, 15 and 18, and any other type throws a
     * RuntimeException before anything is cached.
     */
    public List<CircleNumberItem> getChoiceArrayWhenTypeIsCircleNumber() {
        if(mValueItemsWhenTypeIsCircleNumber != null){
            return mValueItemsWhenTypeIsCircleNumber;
        }
        int controlType = getControlType();
        if(controlType != CONTROL_TYPE_15_CIRCLE_INT
                &&controlType != CONTROL_TYPE_18_CIRCLE_DOUBLE){
            throw new RuntimeException("非圆形的输入控件(ControlType:15,18)不能调用此函数");
        }
        mValueItemsWhenTypeIsCircleNumber = new ArrayList<CircleNumberItem>(getChoiceArray().size());
        for(String strItem : getChoiceArray()) {
            mValueItemsWhenTypeIsCircleNumber.add(CircleNumberItem.newInstance(strItem));
        }
        return mValueItemsWhenTypeIsCircleNumber;
}
    public String getReview() {
        return getValue("Review");
    }
    public String getRS24_TID() {
        return getValue("RS24_TID");
    }
    public String getItemID() {
        return getValue("ItemID");
    }
    public String getDownLimitScore() {
        return getValue("DownLimitScore");
    }
    public String getUpLimitScore() {
        return getValue("UpLimitScore");
    }
    public String getScoreRule() {
        return getValueNoNull("ScoreRule");
    }
    // 拍照分类key
    public String getPhotoTypeKey() {
        return getValue("PhotoTypeKey");
    }
    private KpiTextWatcher mTextWatcher;
    public KpiTextWatcher getEditTextWatcher() {
        return mTextWatcher;
    }
    public void setEditTextWatcher(KpiTextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }
    private List<View> mChoiceItemViewArray;
    /**
     * Creates the view list on first use with its capacity set to the number of choice lines, and
     * then appends views in the order the caller adds them.
     */
    public void addChoiceItemView(View choiceItem) {
        if(mChoiceItemViewArray == null){
            mChoiceItemViewArray = new ArrayList<View>(getChoiceArray().size());
        }
        mChoiceItemViewArray.add(choiceItem);
    }
    public List<View> getChoiceItemViews() {
        return mChoiceItemViewArray;
    }
    private List<String> mMultiChoiceValues;

    /**
     * Applies one user action to the stored values according to the control type. Single-choice
     * types toggle, so with ["A"] a call with "A" gives [] and a call with "B" gives ["B"].
     * Multi-choice types add or remove just that one value. Input types replace the list with the
     * value, or clear it when the value is blank. Any other type, such as 13, 14 or 19, leaves the
     * list unchanged.
     */
    public void setHadInputOrAddOrRemoveChoiceValue(String inputValueOrChoiceValue){
        if(mMultiChoiceValues== null){
            mMultiChoiceValues = new ArrayList<String>();
        }
        // The list is serialised before the change so that the score is recomputed and observers
        // are notified only when the content really differs, for example re-entering the same text
        // causes no notification.
        String oldValues = JsonUtils.toJson(mMultiChoiceValues);
        switch (getControlType()) {
            case KpiItemEntity.CONTROL_TYPE_2_SINGLE_CHOICE_LIST:
            case KpiItemEntity.CONTROL_TYPE_5_SINGLE_CHOICE_DROP_DOWN_LIST:
            case KpiItemEntity.CONTROL_TYPE_16_CIRCLE_SINGLE_CHOICE_LIST:
            case KpiItemEntity.CONTROL_TYPE_20_CIRCLE_SINGLE_CHOICE_LIST_MALI:
                if (mMultiChoiceValues.contains(inputValueOrChoiceValue)) {
                    mMultiChoiceValues.clear();
                } else {
                    mMultiChoiceValues.clear();
                    mMultiChoiceValues.add(inputValueOrChoiceValue);
                }
                break;
            case KpiItemEntity.CONTROL_TYPE_3_MULTI_CHOICE_LIST:
            case KpiItemEntity.CONTROL_TYPE_11_MULTI_CHOICE_DROP_DOWN_LIST:
            case KpiItemEntity.CONTROL_TYPE_17_CIRCLE_MULTI_CHOICE_LIST:
            case KpiItemEntity.CONTROL_TYPE_21_CIRCLE_MULTI_CHOICE_LIST_MALI:
                if (mMultiChoiceValues.contains(inputValueOrChoiceValue)) {
                    mMultiChoiceValues.remove(inputValueOrChoiceValue);
                } else {
                    mMultiChoiceValues.add(inputValueOrChoiceValue);
                }
                break;
            case KpiItemEntity.CONTROL_TYPE_1_TEXT:
            case KpiItemEntity.CONTROL_TYPE_6_INT:
            case KpiItemEntity.CONTROL_TYPE_7_DOUBLE:
            case KpiItemEntity.CONTROL_TYPE_8_DATE:
            case KpiItemEntity.CONTROL_TYPE_9_TIME:
            case KpiItemEntity.CONTROL_TYPE_10_DATETIME:
            case KpiItemEntity.CONTROL_TYPE_12_MULTILINE_TEXT:
            case KpiItemEntity.CONTROL_TYPE_15_CIRCLE_INT:
            case KpiItemEntity.CONTROL_TYPE_18_CIRCLE_DOUBLE:
            case KpiItemEntity.CONTROL_TYPE_4_NONE://输入框通用
                mMultiChoiceValues.clear();
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(inputValueOrChoiceValue)){
                    mMultiChoiceValues.add(inputValueOrChoiceValue);
                }
                break;
        }
        if(!oldValues.equals(JsonUtils.toJson(mMultiChoiceValues))) {
            countSelfScore();
            getDataSetObservable().notifyChanged();
        }
    }
    public List<String> getHadInputOrChoiceValues() {
        if(mMultiChoiceValues== null){
            mMultiChoiceValues = new ArrayList<String>();
        }
        return mMultiChoiceValues;
    }
    /**
     * Stores the given list reference itself without copying it, and always rescores and notifies,
     * even when the content is unchanged; a null argument is turned into a new empty list the next
     * time the values are read.
     */
    public void setHadInputOrChoiceValues(List<String> inputValuesOrChoiceValues) {
        mMultiChoiceValues = inputValuesOrChoiceValues;
        countSelfScore();
        getDataSetObservable().notifyChanged();
    }
    /**
     * Reads the string list saved under this item's ItemID, and returns a new empty list when the
     * bundle or the entry is absent.
     */
    public List<String> getHadInputOrChoiceValuesFromBundle(Bundle bundle) {
        if(null == bundle){
            return new ArrayList<String>();
        }
        ArrayList<String> values =  bundle.getStringArrayList(getItemID());
        return null == values?new ArrayList<String>():values;
    }
    /**
     * Returns the first stored value, which for input types is the whole entry, or null when
     * nothing is stored.
     */
    public String getHadInputOrFirstChoiceValuesOrNull() {
        if(getHadInputOrChoiceValues().size() > 0){
            return getHadInputOrChoiceValues().get(0);
        }else
            return null;
    }
    private List<PhotoPanelEntity> PhotoList;
    public List<PhotoPanelEntity> getHadTakedPhotos(){
        if(PhotoList == null){
            PhotoList = new ArrayList<>();
        }
        return PhotoList;
    }
    /**
     * Drops null photos and photos whose original file no longer exists by removing them from the
     * caller's own list, so that list must support removal, and then keeps that same list and
     * always notifies observers.
     */
    public void setHadTakedPhotos(List<PhotoPanelEntity> photos){
        if(photos != null
                && photos.size() > 0){
            Iterator<PhotoPanelEntity> iterator = photos.iterator();
            while (iterator.hasNext()){
                PhotoPanelEntity photo = iterator.next();
                if(null == photo || !FileUtils.exists(photo.getOriginalPath())){
                    iterator.remove();
                }
            }
        }
        PhotoList = photos;
        getDataSetObservable().notifyChanged();
    }
    /**
     * Saved photos use the ItemID followed by the suffix "PHOTO" as their key, so they do not
     * clash with the value list stored under the bare ItemID.
     */
    public ArrayList<PhotoPanelEntity> getHadTakedPhotosFromBundle(Bundle bundle) {
        if(null == bundle){
            return new ArrayList<PhotoPanelEntity>();
        }
        ArrayList<PhotoPanelEntity> photos =  bundle.getParcelableArrayList(getItemID()+"PHOTO");
        return null == photos?new ArrayList<PhotoPanelEntity>():photos;
    }
    public double getItemSelfScore() {
        return mSelfScore;
    }
    private double mSelfScore;
    /**
     * 计算每个item自身的分数，依赖于: mMultiChoiceValues
     * 超过上限按上限计，低于下限记为0
     */
    private void countSelfScore() {
        double score = 0;
        for(String value:getHadInputOrChoiceValues()){
            score += getScore(value);
        }
        double downLimitScore = Utils.obj2double(getDownLimitScore(),0);
        double upLimitScore =  Utils.obj2double(getUpLimitScore(),0);
        if (score > upLimitScore) {
            score = upLimitScore;
        }
        if (score < downLimitScore){
            score = 0;
        }
        mSelfScore = score;
    }
    /**
     * A number rule scales the input linearly, so input 3 with base_qty 2 and base_qty_score 5
     * gives 3 / 2 * 5 = 7.5, and a base_qty of 0 gives 0. A text rule uses the score of the first
     * matching entry. A missing or malformed rule, or an unknown rule_type, yields 0.
     */
    public double getScore(String inputValue) {
        double score = 0;
        JSONObject scoreJSONObject = getScoreRuleJsonObject();
        if (scoreJSONObject != null) {
            try {
                if ("number".equals(scoreJSONObject.getString("rule_type"))) {
                    JSONObject numberJSONObject = scoreJSONObject.getJSONObject("number_rule");
                    double base_qty = Utils.obj2double(numberJSONObject.getDouble("base_qty"),0);
                    double base_qty_score = Utils.obj2double(numberJSONObject.getDouble("base_qty_score"),0);
                    if (base_qty != 0) {
                        score = Utils.obj2double(inputValue ,0)/base_qty*base_qty_score;
                    }
                } else if ("text".equals(scoreJSONObject.getString("rule_type"))) {
                    score = getScroeRuleTextTypeJson(inputValue, scoreJSONObject);
                }
            } catch (JSONException e) {
                LogEx.w("kpi评分json格式异常", getItemID(), getItemName());
            }
        }
        return score;
    }
    private JSONObject mScoreRuleJsonObject;
    /**
     * Returns null when ScoreRule is blank or cannot be parsed. Only a successful parse is cached,
     * so a malformed rule is parsed again on every call, while a cached object is kept even if the
     * ScoreRule column changes later.
     */
    public JSONObject getScoreRuleJsonObject() {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getScoreRule())) {
            return null;
        } else {
            try {
                if(mScoreRuleJsonObject != null){
                    return mScoreRuleJsonObject;
                }else {
                    return mScoreRuleJsonObject = new JSONObject(getScoreRule());
                }
            } catch (JSONException e) {
                LogEx.w("json 格式出错", getItemName(), getItemID());
            }
        }
        return null;
    }
    /**
     * Compares match_text exactly and case-sensitively with the input and uses the first entry
     * that matches, so text_rule [{match_text:"Yes", score:"2"}] gives 2 for "Yes" and 0 for
     * "yes". A missing text_rule or match_text throws JSONException to the caller.
     */
    public double getScroeRuleTextTypeJson(String inputValue, JSONObject ruleJsonObject) throws JSONException {
        double score = 0;
        JSONArray textArray = ruleJsonObject.getJSONArray("text_rule");
        for (int i = 0; i<textArray.length(); i++) {
            JSONObject item = textArray.getJSONObject(i);
            if (item.getString("match_text").equals(inputValue)) {
                score = Utils.obj2double(item.getString("score"), 0);
                break;
            }
        }
        return score;
    }
    /***
     * KPI评分的互斥条件
     */
    private List<String> mPreConditionMutex;
    /**
     * The list is cached even when it is empty, and if one element fails to parse, the elements
     * read before it stay in the cached list.
     */
    public List<String> getPreConditionMutex() {
        if(mPreConditionMutex == null){
            mPreConditionMutex = new ArrayList<String>();
            JSONObject scoreJSONObject = getScoreRuleJsonObject();
            if (scoreJSONObject != null) {
                try {
                    if(!scoreJSONObject.has("pre_condition_mutex")){
                        return mPreConditionMutex;
                    }
                    JSONArray conditions = scoreJSONObject.getJSONArray("pre_condition_mutex");
                    for(int i=0; i<conditions.length();i++){
                        mPreConditionMutex.add(conditions.getString(i));
                    }
                } catch (JSONException e) {
                    LogEx.w("kpi评分互斥json格式异常", getItemID(), getItemName());
                }
            }
        }
        return mPreConditionMutex;
    }
    private PreCondition mPreCondition4score;
    private PreCondition mPreCondition;
    /***
     * KPI评分及联动的前置条件
     */
    public PreCondition getPreCondition() {
        // Stays an empty PreCondition with null type and null coditions when there is no rule or
        // no pre_condition key. If parsing fails after type has been read, type stays set and
        // coditions stays null. Each condition keeps only its target string, in array order.
        if(mPreCondition == null){
            mPreCondition = new PreCondition();
            JSONObject scoreJSONObject = getScoreRuleJsonObject();
            if (scoreJSONObject != null) {
                try {
                    if(!scoreJSONObject.has("pre_condition")){
                        return mPreCondition;
                    }
                    JSONObject jsonObject = scoreJSONObject.getJSONObject("pre_condition");
                    String type = jsonObject.getString("type");
                    mPreCondition.type = type;
                    JSONArray conditionsJsonArray = jsonObject.getJSONArray("conditions");
                    List<String> conditions = new ArrayList<String>();
                    for(int i=0; i<conditionsJsonArray.length();i++){
                        conditions.add(i
                                ,conditionsJsonArray.getJSONObject(i)
                                        .getString("target")
                        );
                    }
                    mPreCondition.coditions = conditions;
                } catch (JSONException e) {
                    LogEx.w("kpi评分前置条件json格式异常", getItemID(), getItemName());
                }
            }
        }
        return mPreCondition;
    }
    private TakePhotoOnlyOptions mTakePhotoOnlyOptions;
    /**
     * ItemData is parsed as options only for capture items of type 4. Every other item, and any
     * parse failure, gets the default options from the field initializers, and that result is
     * cached as well.
     */
    public TakePhotoOnlyOptions getTakePhotoOnlyOptions() {
        if(mTakePhotoOnlyOptions != null) return mTakePhotoOnlyOptions;
        try {
            if(isCapture() && getControlType() == CONTROL_TYPE_4_NONE){
                mTakePhotoOnlyOptions = JsonUtils.fromJson(getItemData(), new TakePhotoOnlyOptions());
            }
        } catch (Exception e) {
            LogEx.w("KpiItemEntity", "isEnableAI_OCR", e);
        }
        if(mTakePhotoOnlyOptions == null){
            mTakePhotoOnlyOptions = new TakePhotoOnlyOptions();
        }
        return mTakePhotoOnlyOptions;
    }
    public List<String> getAcrossFillAiResultWorkStepKeyList(){
        return getTakePhotoOnlyOptions().getAcrossFillAiResultWorkStepKeyList();
    }

    /**
     * Plain holder filled by getPreCondition; coditions may be null, so callers need to check it
     * before iterating.
     */
    public static class PreCondition{
        public String type;
        public List<String> coditions;
    }
    /**
     * Photo-only settings read from ItemData; the field names serve as the JSON keys, and the
     * initializers give the defaults when a key is absent.
     */
    public static class TakePhotoOnlyOptions{
        private boolean EnableAI = false;
        private boolean DefaultStartFrontCamera = false;
        private int ImageMaxTakeCount = VSfaConfig.getImageMaxTakeCount();
        private List<String> AcrossFillAiResultWorkStepKeyList;

        public List<String> getAcrossFillAiResultWorkStepKeyList() {
            if(AcrossFillAiResultWorkStepKeyList == null){
                AcrossFillAiResultWorkStepKeyList = new ArrayList<>();
            }
            return AcrossFillAiResultWorkStepKeyList;
        }

        public int getImageMaxTakeCount() {
            // A missing, zero or negative count falls back to the configured maximum taken when
            // this getter is called.
            return ImageMaxTakeCount<=0?VSfaConfig.getImageMaxTakeCount():ImageMaxTakeCount;
        }

        public boolean isDefaultStartFrontCamera() {
            return DefaultStartFrontCamera;
        }

        public boolean isEnableAI() {
            return EnableAI;
        }

        /** 是否需要跟据AI的识别结果填写内容 */
        public boolean isEnableAcrossFillAiResult(){
            // True only when AI is enabled and at least one target work step key is given; an
            // enabled AI with an empty key list returns false.
            return EnableAI
                    && AcrossFillAiResultWorkStepKeyList != null
                    && AcrossFillAiResultWorkStepKeyList.size() > 0;
        }
    }
    /**
     * 表示这个entity是"拍照专用"，拍照作为一个整体与其它KPI的逻辑不同，不应该被单独处理
     * 否则会造成混乱
     * 返回当前kpi calldate是否只拍照，而不能填写
     * @return
     */
    public boolean isCanNotInputButCanTakePhotoControlType() {
        return getControlType() == CONTROL_TYPE_4_NONE
                ||getControlType() == CONTROL_TYPE_14_WEB_EMBED;
    }
    /**
     * 表示这个entity是"网页专用"，网页作为一个整体与其它KPI的逻辑不同，不应该被单独处理
     * 否则会造成混乱
     * 返回当前kpi calldate是否不能改动
     * @return
     */
    public boolean isCanNotInputAndCanNotTakePhotoControlType() {
        return getControlType() == CONTROL_TYPE_13_WEB_POPUP;
    }
    public final boolean isCapture(){
        return "1".equals(getIsCapture());
    }
    public final boolean isRequired(){
        // Only an IsRequired value of exactly "1" can make the item required. The web popup type
        // 13 is never required. The photo-only types 4 and 14 are required only when IsCapture is
        // also "1", and all other types are required as soon as the flag is set.
        if("1".equals(getIsRequired())){
            if(isCanNotInputAndCanNotTakePhotoControlType()){
                return false;
            }
            if(isCapture() || !isCanNotInputButCanTakePhotoControlType()){
                return true;
            }
        }
        return false;
    }
    public final boolean isReview(){
        return "1".equals(getReview());
    }
    /**
     * Photo-only types count as empty when no photo is held. For every other type only the first
     * stored value is checked, so a blank first entry counts as empty.
     */
    public boolean isNoInputValue(){
        if(isCanNotInputButCanTakePhotoControlType()){
            return getHadTakedPhotos().size() == 0;
        }
        List<String> inputValues = getHadInputOrChoiceValues();
        return inputValues == null || inputValues.size() == 0 || TextUtils.isEmptyOrOnlyWhiteSpace(inputValues.get(0));
    }
    /**
     * The branch is chosen by this item's control type, while photos and values are read from the
     * given item's bundle entries. A photo-only item is empty when it has no saved photo, or only
     * one photo whose values print as blank. A null bundle gives no photos and so counts as empty
     * in that branch too.
     */
    public boolean isNoInputValue(Bundle bundle,KpiItemEntity item){
        if(isCanNotInputButCanTakePhotoControlType()){//KPI只拍照
            ArrayList<PhotoPanelEntity> photoPanelEntities = item.getHadTakedPhotosFromBundle(bundle);
            if(photoPanelEntities.size() == 0){//没有照片
                return true;
            }else if(photoPanelEntities.size() == 1//只有一个,并且是空的,即没有拍张照片
                    &&
                    TextUtils.isEmptyOrOnlyWhiteSpace(photoPanelEntities.get(0).getValues().toString())){
                return true;
            }
        }else{
            // For input and choice types a missing bundle means nothing has been saved, so the
            // item counts as empty.
            if(bundle == null){//没给bundle
                return true;
            }
            List<String> inputValues = item.getHadInputOrChoiceValuesFromBundle(bundle);//读取bundle
            if(inputValues != null //有值
                    && inputValues.size() > 0//不能拍照的只有文字等，只能有一个值，就是内容本身
                    && !TextUtils.isEmptyOrOnlyWhiteSpace(inputValues.get(0))){//值不能为空格，空字符串，null等
                return false;
            }else{
                return true;
            }
        }
        // Reached only by the photo-only branch when at least one saved photo carries data.
        return false;
    }
    /**
     * The door photo type 19 is never reported as missing a value, even when it is marked
     * required.
     */
    public final boolean isRequiredAndNoValue() {
        if(!isRequired()){
            return false;
        }
        if(getControlType() == CONTROL_TYPE_19_DOOR_PHOTO){
            return false;
        }
        return isNoInputValue();
    }
    /**
     * Same check as the method above, but the values come from the saved bundle instead of the
     * live lists.
     */
    public final boolean isRequiredAndNoValue(Bundle bundle) {
        if(!isRequired()){
            return false;
        }
        if(getControlType() == CONTROL_TYPE_19_DOOR_PHOTO){
            return false;
        }
        return isNoInputValue(bundle,this);
    }
    /**
     * Text containing "url", "{" and "}" is read as JSON and its url field is returned. Otherwise
     * the text is parsed as a Uri and returned as it is when its scheme starts with http, in any
     * case, or when its path starts with "/". Anything else returns null, as does JSON that lacks
     * a url field, which is logged.
     */
    public String getUrlFromItemData()
    {
        String itemDataInfo = getItemData();
        try{
            if(TextUtils.isEmptyOrOnlyWhiteSpace(itemDataInfo)){
                return null;
            }
            if(itemDataInfo.contains("url") && itemDataInfo.contains("{") && itemDataInfo.contains("}")){
                JSONObject jsonObject = new JSONObject(itemDataInfo);
                return jsonObject.getString("url");
            }
            Uri url = Uri.parse(itemDataInfo);
            if(url.getScheme() != null && url.getScheme().toLowerCase().startsWith("http")){
                return url.toString();
            }else if(url.getPath() != null && url.getPath().startsWith("/")){
                return url.toString();
            }
        } catch (Exception e) {
            LogEx.w("网页弹框", "解析附带url参数错误", itemDataInfo, e);
        }
        return null;
    }

    /**
     * Created on first use so that the setters can notify without a prior null check.
     */
    private DataSetObservable getDataSetObservable(){
        if(mDataSetObservable == null){
            mDataSetObservable = new DataSetObservable();
        }
        return mDataSetObservable;
    }
    /**
     * Clears all earlier registrations first, so at most one observer receives the change
     * notifications; passing null just removes the current one.
     */
    public void setDataSetObserver(DataSetObserver observer) {
        getDataSetObservable().unregisterAll();
        if(observer != null) {
            getDataSetObservable().registerObserver(observer);
        }
    }
    private DataSetObservable mDataSetObservable;

    /**
     * The decision comes from AI_OCR_Manager for this item.
     */
    public boolean isTryFillByAI(){
        if (AI_OCR_Manager.isKpiItemNeedTryFillByAI(this)){
            return true;
        }else{
            return false;
        }
    }
}

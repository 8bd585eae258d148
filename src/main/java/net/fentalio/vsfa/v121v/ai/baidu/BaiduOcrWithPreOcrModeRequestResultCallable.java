/*
 * Runs OCR for one photo on a worker thread and turns the JSON response into an AI_OCR_Result,
 * while also storing box rectangles in the shared VisitState. call() gets its response from
 * getOCRResultOnline. That method either reuses a response another thread already cached in the
 * VisitState under the image UUID, or uploads the Base64 image itself; it waits while the image's
 * pre-upload state is "DOING" and retries up to three times on retryable API errors. Each result
 * entry is resolved to a product number, dropped if its score is below a per-category setting,
 * then either counted (type 2) or split into item name and value (type 6). The static
 * getMergedTotalResult handles a merged multi-image task response the same way, and additionally
 * fills facing counts, per-merged-file box maps and duplicate rectangles into the VisitState.
 */
package net.fentalio.vsfa.v121v.ai.baidu;

import android.graphics.Rect;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.StreamUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeKey;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.MaLiUtils;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;
import net.fentalio.vsfa.v121v.ai.MultiThreadRunWithIntervalHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**联网识别好需要的结果规则
 */
public class BaiduOcrWithPreOcrModeRequestResultCallable implements Callable<AI_OCR_Result>
{
    private static final String TAG = BaiduOcrWithPreOcrModeRequestResultCallable.class.getSimpleName();
    /**注：此数据只在当前类的多线程中使用，在UI线程不可以使用此数据---每次检查图片时应该创建一个新的实例*/
    private final PhotoPanelEntity mPhotoEntity;
    /**
     * Elapsed-realtime taken at construction, so the "total time" figures in the logs include any
     * waiting for other threads and every retry.
     */
    private final long mStartTime;
    /**
     * Counts upload retries across the recursive getOCRResultOnline calls of this instance; it is
     * never reset, so the three-retry cap applies to the whole life of the instance.
     */
    private int mRetryUploadTotalCount = 0;

    /**
     * Scene selector: 2 counts hits per product number, 6 collects item name/value pairs, and any
     * other value adds an error for each entry. It also picks the API key, URL and threshold from
     * BaiduOcrApiConfig.
     */
    private final int mType;
    /**
     * Shared state keyed by image UUID; other threads read and write the same entries, which is
     * how the pre-upload status and cached response pass between them.
     */
    private final AI_OCR_StateManager.VisitState mState;
    /**
     * Only captures inputs and the start time; no network or database work happens until call().
     */
    public BaiduOcrWithPreOcrModeRequestResultCallable(PhotoPanelEntity photoEntity, AI_OCR_StateManager.VisitState state, int typeCPR)
    {
        this.mPhotoEntity = photoEntity;
        this.mState = state;
        this.mType = typeCPR;
        this.mStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * @return 返回识别结果中包含的 商品数量列表 Map<商品名称或编码,List<该商品的所有位置信息>>
     */
    @Override
    public AI_OCR_Result call()
    {
        // Collects both data and errors; every exit path returns it with errors added rather than
        // throwing.
        final AI_OCR_Result result = new AI_OCR_Result();
        try
        {
            // This UUID keys every VisitState entry touched for this image: pre-upload state,
            // cached response, exception text and box map.
            String pictureGuid = AI_OCR_StateManager.getImageUUID(mPhotoEntity);
            final long startOnlineTime = SystemClock.elapsedRealtime();
            // May block while another thread uploads the same image, and may include up to three
            // delayed retries.
            JSONObject ocrResult = getOCRResultOnline(pictureGuid);
            // Stored even when null or error-coded, so the caller can inspect the raw response.
            result.setResponseJsonObject(ocrResult);
            LogEx.d(TAG, "网络请求耗时监测", "本次轮询耗时(毫秒)=", SystemClock.elapsedRealtime() - startOnlineTime, "总耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime, "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension());
            // A null response means a local failure whose message getOCRResultOnline already put
            // into the photo's error info; an error-coded response also had its message set there,
            // so both cases report that text.
            if(ocrResult == null || BaiduApiErrors.isHadCommonError(ocrResult)) {result.addError(mPhotoEntity.getOriginalPath(), TextUtils.valueOfNoNull(mPhotoEntity.getErrorInfo())); LogEx.w(TAG, "返回的结果异常", "result=", result.getErrorsLogInfo(), "本次轮询耗时(毫秒)=", SystemClock.elapsedRealtime() - startOnlineTime, "总耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime, "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension()); return result;}
            // getJSONArray throws if "results" is absent; that exception goes through the catch
            // block below like any other.
            JSONArray results = ocrResult.getJSONArray("results");
            // An empty array is a valid response with nothing recognised, reported as a localized
            // no-result error.
            if(results.length() == 0)
            {
                result.addError(mPhotoEntity.getOriginalPath(), TextUtils.getString(R.string.info_ai_ocr_no_result));
                LogEx.w(TAG, "没有识别到结果", "本次轮询耗时(毫秒)=", SystemClock.elapsedRealtime() - startOnlineTime, "总耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime, "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension());
                return result;
            }
            call_whenIsOk_SkuList2Result(result, pictureGuid, results);
            if(NetUtils.getDebugMode()) {LogEx.w(TAG, "AI_OCR_Result.result.size=", result.size(), "本次轮询耗时(毫秒)=", SystemClock.elapsedRealtime() - startOnlineTime, "总耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime, "AI_OCR_Result.result=", result);}
            return result;
        }
        catch (Exception ex)
        {
            // Known network exceptions are turned into a user message by the callback. Anything
            // else gets a generic message plus ex.getMessage(). Either way the caller gets an
            // AI_OCR_Result, not an exception.
            if(!NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                @Override
                public void onHandledKnownNetworkException(Exception ex, CharSequence errorInfo, CharSequence netWorkDebugMsg) {
                    result.addError(mPhotoEntity.getOriginalPath(), String.valueOf(errorInfo));
                }}, ex))
            {
                LogEx.w(TAG, "出现未知异常", "总耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime, "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension());
                result.addError(mPhotoEntity.getOriginalPath(), "未知异常" + ex.getMessage());
            }
            return result;
        }
    }

    /**
     * For each entry, resolves the product number, looks up its short name and category key,
     * applies the score filter, and dispatches on mType. It then stores the box map for this image
     * in the VisitState.
     */
    private void call_whenIsOk_SkuList2Result(final AI_OCR_Result result, String pictureGuid, JSONArray results) throws JSONException
    {
        // Gathers rectangles per key across all entries of this one image; keys are product
        // numbers in type 2 and display strings in type 6.
        Map<String, List<Rect>> boxNameAndRectMap = new HashMap<>();
        for(int i=0; i< results.length(); i++)
        {
            final JSONObject obj = results.getJSONObject(i);
            String productNumber = getProductNumber(obj, result, mPhotoEntity.getOriginalPath());
            // Unresolved entries are skipped here; getProductNumber has already added an error
            // naming them.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(productNumber)){continue;}

            // Key is ProductShortName and value is ProductCategoryKey, matching the select order.
            // With no matching row both stay null, so the score filter does not apply and type 6
            // skips the entry.
            KeyValueEntity disPlayInfo = getProductShortNameAndCategoryKey(productNumber);
            String productShortName = disPlayInfo != null ? disPlayInfo.getKey() : null;
            String productCategoryKey = disPlayInfo != null ? disPlayInfo.getValue() : null;

            if(isCurrentProductCategoryKeyHadOtherScoreAndNeedIgnore(obj, productNumber, productCategoryKey)) continue;
            switch (mType)
            {
                case 2:
                    additiveMode(result, boxNameAndRectMap, obj, productNumber);
                    break;
                case 6:
                    cprItemNameAndValueMode(result, boxNameAndRectMap, obj, productNumber, productShortName, mPhotoEntity.getOriginalPath());
                    break;
                // Reached once for every entry that passes the filters, so an unknown type adds
                // one error per entry.
                default:
                    result.addError(mPhotoEntity.getOriginalPath(), "未知的识别场景无法正确识别:" + mType);
                    break;
            }
        }
        // Type 2 boxes are keyed by product number and are renamed to product names before
        // storing; type 6 keys are already display strings.
        if(mType != 2)
        {
            mState.setBoxNameAndRectMapByImageUUID(pictureGuid, boxNameAndRectMap);
        }
        else
        {
            mState.setBoxNameAndRectMapByImageUUID(pictureGuid, converProductNumber2Name(boxNameAndRectMap));
        }
    }

    /**
     * 从本地数据库拿与产品编码对应的显示名称， 作为显示名称
     */
    private static Map<String, List<Rect>> converProductNumber2Name(Map<String, List<Rect>> boxNameAndRectMap)
    {
        // Builds a new map instead of editing the input. Numbers with no local product keep their
        // rectangles under a label that contains the number. If two numbers map to the same
        // product name, the later put replaces the earlier list, and HashMap iteration order
        // decides which one that is.
        Map<String, List<Rect>> result = new HashMap<>();
        // One Dao serves every lookup in the loop.
        ProductUnitEntity.Dao dao = new ProductUnitEntity.Dao();
        for(Map.Entry<String, List<Rect>> entry : boxNameAndRectMap.entrySet())
        {
            String productNumber = entry.getKey();
            ProductUnitEntity productUnitEntity = dao.getProductEntityByProductNumber(productNumber);
            if(productUnitEntity == null)
            {
                LogEx.w(TAG, "自动订单使用需要转换显示的信息 再保存", "找不到此编码无对应的产品信息=", productNumber);
                result.put(String.format("编码%s本地无对应名称", productNumber), entry.getValue());
            }
            else
            {
                result.put(productUnitEntity.getProductName(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * 【排面数量】：正常识别
     * 为每个产品编码计次，并记录对应的位置信息
     */
    protected static void additiveMode(AI_OCR_Result result, Map<String, List<Rect>> boxNameAndRectMap, JSONObject obj, String productNumber) throws JSONException
    {
        //################## 以下为 为每个产品编码计次
        String productNumberCountOld = result.getString(productNumber);
        // Counts are held as decimal strings in the result, so each hit reads, increments and
        // writes back; for example, a third hit turns "2" into "3".
        String productNumberCountNew = String.valueOf(Utils.obj2int(productNumberCountOld) + 1);
        result.putString(productNumber, productNumberCountNew);
        // Stored under the product number; the caller converts these keys to names afterwards.
        addBoxInfo2Map(boxNameAndRectMap, productNumber, obj);
    }

    /**
     * 【即时比较】：正常识别
     */
    private static void cprItemNameAndValueMode(AI_OCR_Result result, Map<String, List<Rect>> boxNameAndRectMap, JSONObject obj, String productNumber, String productShortName, String resultResultViewGuid) throws JSONException
    {
        // Only logs, and adds no error, when the product has no short name in the database.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(productShortName))
        {
            LogEx.w(TAG, "通过ProductNumber拿不到对应的shortName", "productNumber=", productNumber);
            return;
        }
        // The short name must hold exactly one separator. For example, "Shelf<sep>Top" gives item
        // "Shelf" and value "Top", while zero or two separators fall to the else branch.
        String[] itemNameAndValueStringArray = TextUtils.fastSplit(MaLiUtils.getMaLiSplitChar(), productShortName);
        if(itemNameAndValueStringArray.length == 2)//如果是插入指标项
        {
            String itemName = TextUtils.valueOfNoNull(itemNameAndValueStringArray[0]);
            String itemValue = TextUtils.valueOfNoNull(itemNameAndValueStringArray[1]);
            // Repeated values for one item are joined with commas, e.g. "Top" then "Mid" gives
            // "Top,Mid". The duplicate test is a substring check, so a new value contained in the
            // existing text is not appended.
            String itemValue_old = result.getString(itemName);
            if(TextUtils.isEmptyOrOnlyWhiteSpace(itemValue_old))
            {
                result.putString(itemName, itemValue);
            }
            else
            {
                if(!itemValue_old.contains(itemValue))//如果识别出同一个的话，就不添加
                {
                    result.putString(itemName, itemValue_old + "," + itemValue);
                }
            }
            // Boxes are keyed by the display form of the name/value pair, so every entry with the
            // same pair shares one rectangle list.
            addBoxInfo2Map(boxNameAndRectMap, MaLiUtils.getMaLiString4Display(itemName, itemValue), obj);
        }
        else
        {
            // Any part count other than two is reported under the given key, with both the product
            // number and the short name in the message.
            LogEx.w(TAG, "通过ProductNumber拿到的shortName符合规范,理应为“指标项名称:值”", "productNumber=", productNumber, "shortName=", productShortName);
            result.addError(resultResultViewGuid, String.format("“%s”的短称不规范%s", productNumber, productShortName));
        }
    }

    /**
     * Wraps the rectangle overload by first reading the "location" object; a missing location adds
     * nothing.
     */
    private static void addBoxInfo2Map(Map<String, List<Rect>> boxNameAndRectMap, String productNumber, JSONObject obj)
    {
        Rect location = getRectFromRcrResult(obj);
        addBoxInfo2Map(boxNameAndRectMap, productNumber, location);
    }

    private static void addBoxInfo2Map(Map<String, List<Rect>> boxNameAndRectMap, String productNumber, Rect location)
    {
        // Existing lists are changed in place. A new list enters the map only once it has a
        // rectangle, so an entry without a location never creates an empty key.
        List<Rect> rectList = boxNameAndRectMap.get(productNumber);
        if(rectList == null){rectList = new ArrayList<>();}
        if(location != null)
        {
            rectList.add(location);
        }
        if(rectList.size() > 0)
        {
            boxNameAndRectMap.put(productNumber, rectList);
        }
    }

    /**
     * Returns the parsed response, including error-coded ones, or null on a local failure or
     * exception. On failure it sets the photo's error info and the VisitState exception text for
     * this UUID.
     */
    private JSONObject getOCRResultOnline(String pictureGuid)
    {
        String status_preUpload = mState.getPreUploadStateByImageUUID(pictureGuid);
        // Another thread is uploading this image. Poll every 500 ms until the state changes (there
        // is no other exit), then start again so the freshly cached response or error state is
        // used.
        if("DOING".equals(status_preUpload))
        {
            LogEx.d(TAG, "getOCRResultOnline", "之前的预上传进程 还在上传中时,尝试等待一段时间", "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension());
            int waitTotalMillisecond = 0;
            while (true)
            {
                Utils.sleepThreadQuietly(500L);
                waitTotalMillisecond += 500;
                if(!"DOING".equals(mState.getPreUploadStateByImageUUID(pictureGuid)))
                {
                    LogEx.d(TAG, "getOCRResultOnline", "状态终于不再是 上传中", "等待耗时(毫秒)=", waitTotalMillisecond, "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension());
                    return getOCRResultOnline(pictureGuid);
                }
            }
        }
        // Renames the thread for logging; finally restores the name on every path out of the try,
        // including the early null returns.
        String oldThreadName = Thread.currentThread().getName();
        Thread.currentThread().setName("AI-OCR-Get#" + Utils.getThreadSuffixName(4, mPhotoEntity.getOriginalFileNameWithoutExtension()));
        String threshold = null;
        try
        {
            //从这里再重新取一下结果，是因为之前可能等待了一会，此时有可能其它线程已经从服务端取回了数据，所以此处再取就能得到最新的结果
            String responseResult = mState.getPreResponseResultByImageUUID(pictureGuid);
            // An empty cache means this thread must upload. Otherwise the JSON another thread (or
            // a previous attempt) cached is parsed with no network call.
            final boolean isNeedUpload = TextUtils.isEmptyOrOnlyWhiteSpace(responseResult);
            if(isNeedUpload)
            {
                // Each pre-check marks the state ERROR so that waiting threads stop polling. It
                // records the message on the photo and in the VisitState and returns null, which
                // call() reports as an error.
                if(!FileUtils.exists(mPhotoEntity.getOriginalPath()))
                {
                    LogEx.w(TAG, "检测到图片已经不存在,可能是没有保存成功或者被意外删除了", mPhotoEntity.getOriginalFileNameWithoutExtension());
                    ToastEx.makeTextAndShowShort("图片不存在请删除后重试");
                    mState.setPreUploadStateByImageUUID(pictureGuid, "ERROR");
                    mPhotoEntity.setErrorInfo("图片不存在请删除后重试");
                    mState.setPreResponseExceptionByImageUUID(pictureGuid, String.valueOf(mPhotoEntity.getErrorInfo()));
                    return null;
                }
                else if(!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance()))
                {
                    LogEx.w(TAG, "检测到没有可用的网络连接 为了规避网络异常 主动停止");
                    ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
                    mState.setPreUploadStateByImageUUID(pictureGuid, "ERROR");
                    mPhotoEntity.setErrorInfo(TextUtils.getString(R.string.info_NoConnect));
                    mState.setPreResponseExceptionByImageUUID(pictureGuid, String.valueOf(mPhotoEntity.getErrorInfo()));
                    return null;
                }
                // The whole image file is read into memory and Base64-encoded into the request
                // body.
                String imgParam = Base64Util.encode(StreamUtils.readAllBytes(new FileInputStream(mPhotoEntity.getOriginalPath())));
                if(TextUtils.isEmptyOrOnlyWhiteSpace(imgParam))
                {
                    LogEx.w(TAG, "检测到图片存在,但是无法正常读取出有效的图片数据,转换出来的Base64字符串为空", mPhotoEntity.getOriginalFileNameWithoutExtension());
                    ToastEx.makeTextAndShowShort("图片读取失败请删除后重试");
                    mState.setPreUploadStateByImageUUID(pictureGuid, "ERROR");
                    mPhotoEntity.setErrorInfo("图片读取失败请删除后重试");
                    mState.setPreResponseExceptionByImageUUID(pictureGuid, String.valueOf(mPhotoEntity.getErrorInfo()));
                    return null;
                }
                // Marked "DOING" before any network call, so other threads reaching this method
                // for the same UUID wait instead of uploading the image again.
                mState.setPreUploadStateByImageUUID(pictureGuid, "DOING");
                mState.setPreUploadStartTime(pictureGuid, VSfaInnerClock.getCurrentDateTime4DB());
                // Clears any message left over from an earlier attempt, because the caller reads
                // this field when reporting errors.
                mPhotoEntity.setErrorInfo(null);
                String apiKey = BaiduOcrApiConfig.getApiKey(mType);
                // The access token is fetched synchronously for every upload, using the key chosen
                // by mType.
                String token = BaiduAccessTokenApi.getAccessTokenOnlineWithApiKeySync(apiKey);
                String url = String.format("%s?access_token=%s", BaiduOcrApiConfig.getApiUrl(mType), token);
                threshold = BaiduOcrApiConfig.getApiThreshold(mType);
                String imgParamData;
                // The threshold is sent only when it converts to a positive number; e.g. "0.6" is
                // included, while a value that converts to 0 or less is omitted.
                if(Utils.obj2double(threshold) > 0)
                {
                    imgParamData = String.format("{\"threshold\":\"%s\",\"image\":\"%s\"}", threshold, imgParam);
                }
                else
                {
                    imgParamData = String.format("{\"image\":\"%s\"}", imgParam);
                }
                LogEx.d(TAG, "请求参数信息", "PhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension(), "imgParam.length=", imgParam == null ? "null" : imgParam.length());
                // Spaces out concurrent uploads by the lessee setting AiConcurrentUploadInterval,
                // which is passed to obj2int together with 1000.
                MultiThreadRunWithIntervalHelper.waitWithInterval(Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("AiConcurrentUploadInterval"),1000));
                responseResult = NetUtils.postWithString(url, imgParamData, false, new String[]{"Content-Type", "application/json"}, new String[]{"accept","*/*"});
            }
            // Unparseable text, whether cached or fresh, throws into the catch block, which marks
            // the state ERROR.
            JSONObject responseJsonObject = new JSONObject(responseResult);
            // An error-coded response always sets the photo's error info. If the response came
            // from the cache, it is returned without touching the state, since the thread that
            // uploaded already set it.
            if (BaiduApiErrors.isHadCommonError(responseJsonObject))
            {
                mPhotoEntity.setErrorInfo(String.valueOf(BaiduApiErrors.getCommonErrorInfo(responseJsonObject)));
                mState.setPreResponseExceptionByImageUUID(pictureGuid, String.valueOf(mPhotoEntity.getErrorInfo()));
                LogEx.w(TAG, "getOCRResult获取识别结果", "识别结果 有错误信息", "PhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension(), "responseResultJson=", responseResult);
                if(isNeedUpload)
                {
                    // On a retryable error, up to three more uploads are made after a random
                    // delay. Setting ERROR before recursing keeps the recursive call from waiting,
                    // and because the cache is still empty it uploads again.
                    if(BaiduApiErrors.isNeedRetryUpload(responseJsonObject))
                    {
                        this.mRetryUploadTotalCount++;
                        if(this.mRetryUploadTotalCount <= 3)
                        {
                            int delayMillis = RandomUtils.getRandomIntRange(mRetryUploadTotalCount, 2000, 1000);
                            LogEx.w(TAG, "getOCRResult获取识别结果", "识别结果 有错误信息", "错误状态码为支持重新上传", "重传次数=", mRetryUploadTotalCount, "随机延迟毫秒=", delayMillis);
                            Utils.sleepThreadQuietly(delayMillis);
                            mState.setPreUploadStateByImageUUID(pictureGuid, "ERROR");
                            return getOCRResultOnline(pictureGuid);
                        }
                    }
                    // A non-retryable error, or a fourth failure, is cached together with ERROR,
                    // so later calls for this UUID reuse the error instead of uploading.
                    mState.setPreUploadStateByImageUUID(pictureGuid, "ERROR");
                    mState.setPreResponseResultByImageUUID(pictureGuid, responseResult);
                    LogEx.w(TAG, "getOCRResult获取识别结果", "识别结果 有错误信息", "错误状态码为禁止重新上传");
                    return responseJsonObject;
                }
                return responseJsonObject;
            }
            if(isNeedUpload)
            {
                // The response is cached before the state becomes SUCCESS. A thread leaving the
                // wait loop therefore always finds the response in the cache.
                mState.setPreUploadRequestResultEndTime(pictureGuid, VSfaInnerClock.getCurrentDateTime4DB());
                mState.setPreResponseResultByImageUUID(pictureGuid, responseResult);
                mState.setPreUploadStateByImageUUID(pictureGuid, "SUCCESS");
            }
            return responseJsonObject;
        }
        catch (Exception ex)
        {
            // Any exception marks ERROR so that waiting threads stop polling. Because the cache is
            // still empty, they then upload the image themselves.
            mState.setPreUploadStateByImageUUID(pictureGuid, "ERROR");
            if(!NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                @Override
                public void onHandledKnownNetworkException(Exception ex, CharSequence errorInfo, CharSequence netWorkDebugMsg) {
                    mPhotoEntity.setErrorInfo(String.valueOf(errorInfo));
                }}, ex))
            {
                LogEx.w(TAG, "getOCRResult获取识别结果", "出现未知异常", "耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime, "threshold=", threshold, "mPhotoEntity=", mPhotoEntity.getOriginalFileNameWithoutExtension());
                mPhotoEntity.setErrorInfo(ex.getMessage());
            }
            mState.setPreResponseExceptionByImageUUID(pictureGuid, String.valueOf(mPhotoEntity.getErrorInfo()));
            return null;
        }
        finally
        {
            Thread.currentThread().setName(oldThreadName);
        }
    }

    /**
     * 获取排面对应用户的实际分数
     * @param obj 识别的原始结果数据包JsonObject
     * @param productNumber 当前识别的结果对应的SKU产品Code
     * @param productCategoryKey 当前识别的结果对应的SKU产品Code的类别编码
     * @return 是否此识别的结果是低分的应该忽略的
     */
    private static boolean isCurrentProductCategoryKeyHadOtherScoreAndNeedIgnore(JSONObject obj, String productNumber, String productCategoryKey) throws JSONException
    {
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(productCategoryKey))//从用户下发的参数中获取对应用户类别的置信度,如果匹配度低于此值,则在调用此方法的时候直接忽略
        {
            // getDouble throws if "score" is missing, but only when a category key exists.
            // Example: with category key K, the setting "BDOcrCprScore_K" = 0.8 and a score of
            // 0.75, the entry is ignored; 0.85 keeps it.
            double score = obj.getDouble("score");
            double minScore = Utils.obj2double(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("BDOcrCprScore_" + productCategoryKey));
            if (score < minScore)
            {
                LogEx.w(TAG, "置信度低于要求的阀值,直接忽略掉", "productNumber=", productNumber, "阀值=", minScore, "当前=", score);
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike getProductCategoryKeyOfSku, this query has no IsDelete filter; callers treat the
     * entity's key as the short name and its value as the category key.
     */
    protected static KeyValueEntity getProductShortNameAndCategoryKey(String productNumber)
    {
        return DBHelper.getKeyValueEntity(DBHelper.getCursorByArgs("select ProductShortName,ProductCategoryKey from MS06_Product where ProductNumber=?1", new String[]{productNumber}));
    }

    /**
     * Adds the IsDelete and TID conditions and takes at most one row; a null product number is
     * passed as the value from valueOfNoNull.
     */
    protected static String getProductCategoryKeyOfSku(String productNumber)
    {
        return DBHelper.getStringByArgs("select ProductCategoryKey\n" +
                "from MS06_Product\n" +
                "where IsDelete = 0\n" +
                "  AND TID = SKU\n" +
                "  AND ProductNumber = ?1\n" +
                "LIMIT 1;", new String[]{TextUtils.valueOfNoNull(productNumber)});
    }

    /**
     * Converts left/top/width/height into a Rect; e.g. left 10, top 20, width 30, height 40 gives
     * Rect(10, 20, 40, 60). Missing fields read as 0.
     */
    private static Rect getRectFromRcrResult(JSONObject obj)
    {
        if(obj == null){return null;}
        if(!obj.has("location")){return null;}
        JSONObject locationObj = obj.optJSONObject("location");
        if(locationObj == null){return null;}
        int width = locationObj.optInt("width");
        int top = locationObj.optInt("top");
        int left = locationObj.optInt("left");
        int height = locationObj.optInt("height");
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Prefers "sku_code". Otherwise it maps the recognised "name" through the F39 column of
     * MS06_Product. If both fail it adds an error (only when result is non-null) and returns null.
     */
    protected static String getProductNumber(JSONObject obj, AI_OCR_Result result, String resultResultViewGuid)
    {
        String productNumber = obj.optString("sku_code");
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(productNumber))
        {
            return productNumber;
        }
        String baiduSkuName = obj.optString("name");
        productNumber = DBHelper.getStringByArgs("select ProductNumber from MS06_Product where F39=?1", new String[]{TextUtils.valueOfNoNull(baiduSkuName)});
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(productNumber))
        {
            return productNumber;
        }
        LogEx.w(TAG, "通过BaiduSkuName拿不到对应的ProductNumber", "baiduSkuName=", baiduSkuName);
        if(result != null)
        {
            result.addError(resultResultViewGuid, String.format("“%s”找不到对应编码", baiduSkuName));
        }
        return null;
    }

    /**
     * Parses a merged multi-image task response. It first writes facing counts and per-file boxes
     * from visual_bbox into the VisitState, then builds the result from bbox with the same
     * per-entry rules as a single image.
     */
    public static AI_OCR_Result getMergedTotalResult(AI_OCR_StateManager.VisitState visitState, int type, String ocrResult) throws JSONException
    {
        final AI_OCR_Result result = new AI_OCR_Result();
        JSONObject responseJsonObject = new JSONObject(ocrResult);
        JSONObject ocrTaskResult = responseJsonObject.optJSONObject("task_result");
        // All of error_msg, task_status and task_result.fail_msg must equal "success", and
        // task_result must be a non-empty object; otherwise one error with a null key is returned.
        if (!"success".equals(responseJsonObject.optString("error_msg")) || !"success".equals(responseJsonObject.optString("task_status")) || ocrTaskResult == null || ocrTaskResult.length() == 0 || !"success".equals(ocrTaskResult.optString("fail_msg")))
        {
            result.addError(null, "自动去除重复数据失败");
            LogEx.w(TAG, "getMergedTotalResult", "去重结果=失败", ocrResult);
            return result;
        }
        JSONArray allResultDataArray = ocrTaskResult.optJSONArray("bbox");
        JSONArray allSkuSummaryArray = ocrTaskResult.optJSONArray("sku_stat_info");
        JSONObject allVisualBoxObject = ocrTaskResult.optJSONObject("visual_bbox");
        // sku_stat_info must be non-empty to continue but is not read afterwards; visual_bbox is
        // optional.
        if (allResultDataArray == null || allResultDataArray.length() == 0 || allSkuSummaryArray == null || allSkuSummaryArray.length() == 0)
        {
            result.addError(null, "自动去除重复数据后返回结果为空");
            LogEx.w(TAG, "getMergedTotalResult", "去重后都是出现空bbox||sku_stat_info数据", allResultDataArray, allSkuSummaryArray, allVisualBoxObject, ocrResult);
            return result;
        }
        LogEx.i(TAG, "getMergedTotalResult", "去重结果","bbox数量=", allResultDataArray.length(), "sku_stat_info数量=", allSkuSummaryArray.length(), "visual_bbox=", allVisualBoxObject == null ? -1 : allVisualBoxObject.length() );
        getMergedTotalResult_whenIsOk_VisualBbox2PaiMian(visitState, allVisualBoxObject);
        return getMergedTotalResult_whenIsOk_SkuList2Result(visitState, type, result, allResultDataArray);
    }

    /**
     * Each visual_bbox key is a merged file name mapped to its detections. The four VisitState
     * maps are written only when there is at least one key, so an empty or missing object leaves
     * earlier values in place.
     */
    private static void getMergedTotalResult_whenIsOk_VisualBbox2PaiMian(AI_OCR_StateManager.VisitState visitState, JSONObject allVisualBoxObject)
    {
        if(allVisualBoxObject != null && allVisualBoxObject.length() != 0)
        {
            JSONArray allImageFileNameArray = allVisualBoxObject.names();
            if(allImageFileNameArray != null && allImageFileNameArray.length() > 0)
            {
                List<Rect> repetitionRectList = new ArrayList<>();
                Map<String, String> allOriginalFileNameAndMergedFileNameMap = new HashMap<>();
                Map<String, Integer> allCprNameAndCountMap = new HashMap<>();
                Map<String, Map<String, List<Rect>>> allMergedFileNameAndBoxNameAndRectListMap = new HashMap<>();
                // Merged images are looked up in this directory as "<name>.bmp".
                String visitMergeWorkDirPath = visitState.getBaiduCameraPhotomosaicTaskWorkDirPath();
                for (int i = 0; i < allImageFileNameArray.length(); i++)
                {
                    String mergedFileNameWithoutPath = allImageFileNameArray.optString(i);
                    if (mergedFileNameWithoutPath == null || mergedFileNameWithoutPath.length() == 0) {continue;}
                    JSONArray visualBboxArray = allVisualBoxObject.optJSONArray(mergedFileNameWithoutPath);
                    if(visualBboxArray != null && visualBboxArray.length() > 0)
                    {
                        String mergedFilePath = new File(visitMergeWorkDirPath, mergedFileNameWithoutPath + ".bmp").getAbsolutePath();//首先无论信息是否有效都应该先保存路径信息,而不管是此图片是否已经存在
                        allOriginalFileNameAndMergedFileNameMap.put(mergedFileNameWithoutPath, mergedFilePath);
                        Map<String, List<Rect>> currentMergedFileBoxMap = allMergedFileNameAndBoxNameAndRectListMap.get(mergedFileNameWithoutPath);//获取此连拍后的大图里面的所有识别结果
                        if(currentMergedFileBoxMap == null)
                        {
                            currentMergedFileBoxMap = new HashMap<>();
                            allMergedFileNameAndBoxNameAndRectListMap.put(mergedFileNameWithoutPath, currentMergedFileBoxMap);
                        }
                        //获取此连拍后的大图里面的所有识别结果
                        for (int j = 0; j < visualBboxArray.length(); j++)
                        {
                            final JSONObject obj = visualBboxArray.optJSONObject(j);
                            // Detections need a location and a resolvable product number to count.
                            // Passing a null result means unresolved names add no error on this
                            // path.
                            if(obj == null || obj.length() == 0){continue;}

                            Rect rect = getRectFromRcrResult(obj);
                            if (rect != null)
                            {
                                String productNumber = getProductNumber(obj, null, null);
                                if (TextUtils.isEmptyOrOnlyWhiteSpace(productNumber)) {continue;}
                                // Boxes here are keyed by the raw "name" field, not by product
                                // number or product name.
                                addBoxInfo2Map(currentMergedFileBoxMap, obj.optString("name"), rect);
                                if("true".equals(obj.optString("if_filter")))//筛选出数据被重复识别的在区域内
                                {
                                    repetitionRectList.add(rect);
                                }
                                else
                                {
                                    String currentProductCategoryKey;
                                    // The lessee setting chooses the lookup: the SKU-restricted
                                    // query, or the general query that also reads the short name.
                                    // A detection with no category key is boxed but not counted.
                                    if(CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("BaiduOcr.OnlySkuIsPaiMian"))
                                    {
                                        currentProductCategoryKey = getProductCategoryKeyOfSku(productNumber);
                                    }
                                    else
                                    {
                                        KeyValueEntity disPlayInfo = getProductShortNameAndCategoryKey(productNumber);
                                        currentProductCategoryKey = disPlayInfo != null ? disPlayInfo.getValue() : null;
                                    }
                                    if(!TextUtils.isEmptyOrOnlyWhiteSpace(currentProductCategoryKey))
                                    {
                                        //################## 以下是产品类别的向上累计，而不是最高类别的数量单独累计
                                        for(KeyValueEntity productCategoryDisPlayInfo_MaLi : SCM05_LesseeTreeKey.getSelfAndParentTotalKeyValueList("C401", currentProductCategoryKey))
                                        {
                                            // Counts go to the detection's category and to each
                                            // ancestor in tree C401. For example, one detection in
                                            // a child category under a parent adds 1 to both
                                            // "<child>排面" and "<parent>排面".
                                            String cprName = productCategoryDisPlayInfo_MaLi.getValue() + "排面";
                                            Integer cprCount = allCprNameAndCountMap.get(cprName);
                                            if(cprCount == null) {cprCount = 0;}
                                            allCprNameAndCountMap.put(cprName, cprCount + 1);
                                        }
                                    }
                                }
                            }
                        }
                        //################## 以上是此图片识别的结果归类
                    }
                }
                // Stores the file paths, box maps, facing counts and duplicate rectangles; the
                // last two setters' names say they are not committed here.
                visitState.setPaiMianVerNAndFilePathMap(allOriginalFileNameAndMergedFileNameMap);
                visitState.setPaiMianVerNAndBoxNameAndRectListMap(allMergedFileNameAndBoxNameAndRectListMap);
                visitState.setPaiMianCprNameAndCountMapAndNoCommit(allCprNameAndCountMap);
                visitState.setTheSameItemLocationRectListAndNoCommit(repetitionRectList);
            }
        }
    }

    /**
     * 处理结果只用来进行展示且不会再后续对此结果进行存储或者进一步的处理了,所以直接在调用方法中进行处理可以提高效率
     */
    @Deprecated
    private static AI_OCR_Result getMergedTotalResult_whenIsOk_SkuList2Result(AI_OCR_StateManager.VisitState visitState, int type, final AI_OCR_Result result, JSONArray allResultDataArray) throws JSONException {
        // Same dispatch as the per-image path, but errors get a null key and the boxes go into the
        // VisitState's merged map.
        Map<String, List<Rect>> allResultDataMap = new HashMap<>();
        for (int j = 0; j < allResultDataArray.length(); j++)
        {
            final JSONObject obj = allResultDataArray.getJSONObject(j);
            String productNumber = getProductNumber(obj, result, null);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(productNumber)) {continue;}
            KeyValueEntity disPlayInfo = getProductShortNameAndCategoryKey(productNumber);
            String productShortName = disPlayInfo != null ? disPlayInfo.getKey() : null;
            String productCategoryKey = disPlayInfo != null ? disPlayInfo.getValue() : null;

            if(isCurrentProductCategoryKeyHadOtherScoreAndNeedIgnore(obj, productNumber, productCategoryKey)) continue;
            switch (type)
            {
                case 2:
                    additiveMode(result, allResultDataMap, obj, productNumber);
                    break;
                case 6:
                    cprItemNameAndValueMode(result, allResultDataMap, obj, productNumber, productShortName, null);
                    break;
                default:
                    result.addError(null, "未知的识别场景无法正确识别:" + type);
                    break;
            }
        }
        // As in the per-image path, type 2 keys are converted from product numbers to product
        // names before storing.
        if(type != 2)
        {
            visitState.setBoxNameAndRectMapOfMerged(allResultDataMap);
        }
        else
        {
            visitState.setBoxNameAndRectMapOfMerged(converProductNumber2Name(allResultDataMap));
        }
        return result;
    }
}

/*
 * Looks up translated strings for the current language from the local database, keyed by method
 * code, and writes them into TextViews. The constructor runs one query for every code it is given
 * and keeps the results in allValues. getValue answers from that map; on a miss it queries the
 * single code and stores the result, so the same code is not queried again. Id-based setters find
 * views through the Activity or Fragment and keep them as weak references in mTextViewArray. An
 * instance made with the Application constructor has neither, so only getValue and the TextView
 * overloads work on it.
 */
package net.fentalio.vsfa.v001v.common;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;

public final class VSfaI18N {
    /**
     * Keyed by view id; weak references let a destroyed screen's views be collected, after which
     * getTextView looks them up again.
     */
    private final SparseArray<WeakReference<TextView>> mTextViewArray = new SparseArray<>();
    private final Activity mActivity;
    private final Fragment mFragment;
    private VSfaI18N(Activity activity, Fragment fragment, String... methodCodeArray) {
        mActivity = activity;
        mFragment = fragment;
        // For codes "A" and "B" this gives A','B, so the codes go into the query as one parameter
        // separated by quote-comma-quote.
        String methodCodeArrayAsSql = TextUtils.join("','", methodCodeArray);
        // Assigned here even though it is declared further down; being final, it must be set once
        // in this shared constructor.
        allValues = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_getI18NValue,
                VSfaConfig.getLanguageCode(),
                methodCodeArrayAsSql));
    }
    /**
     * The application argument is not stored, so both view sources are null and any id-based
     * setText call reaches the exception in getTextView.
     */
    public VSfaI18N(Application application,String... methodCodeArray){
        this(null,null,methodCodeArray);
    }
    public VSfaI18N(Activity activity,String... methodCodeArray){
        this(activity,null,methodCodeArray);
    }
    public VSfaI18N(Fragment fragment,String... methodCodeArray){
        this(null,fragment,methodCodeArray);
    }
    /**
     * With no codes, the constructor's query runs with an empty list and getValue then misses and
     * queries this one code, so each call costs two database reads and keeps nothing.
     */
    public static String getResTextWithNoCache(String methodCode,CharSequence defaultIfNull){
        return new VSfaI18N(VSfaApplication.getInstance())
                .getValue(methodCode, net.fentalio.framework.utils.TextUtils.valueOfNoNull(defaultIfNull));
    }

    private TextView getTextView(int id){
        WeakReference<TextView> textViewWeakReference = mTextViewArray.get(id);
        TextView textView = textViewWeakReference == null ? null : textViewWeakReference.get();
        // Null both when the id was never looked up and when the weak reference has been cleared.
        if(textView == null) {
            if(mActivity != null){
                textView = (TextView) mActivity.findViewById(id);
            }else if(mFragment != null){
                // Requires the fragment's view to exist; getView() is only called on this branch.
                textView = (TextView) mFragment.getView().findViewById(id);
            }else{
                // Reached only for instances built without an Activity or Fragment.
                throw new RuntimeException();
            }

            // The result of findViewById is stored even when null, so a missing id is searched
            // again on the next call.
            textViewWeakReference = new WeakReference<>(textView);

            mTextViewArray.put(id,textViewWeakReference);
        }

        return textView;
    }

    private final Map<String,String> allValues;

    public String getValue(String methodCode,int defaultIfNullId){
        return getValue(methodCode, net.fentalio.framework.utils.TextUtils.getString(defaultIfNullId));
    }
    public String getValue(String methodCode, String defaultIfNull) {
        // A blank stored value falls back to this call's default, not to a default given earlier.
        if(allValues.containsKey(methodCode)){
            String val = allValues.get(methodCode);
            if(!net.fentalio.framework.utils.TextUtils.isNotEmptyAndNotOnlyWhiteSpace(val)){
                val = defaultIfNull;
            }
            return val;
        }

        //在allValues中不存在，则再次尝试从数据库进行读取
        String val = defaultIfNull;
        // A second query for just this code, for codes that were not passed to the constructor.
        Map<String, String> stringMap = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_getI18NValue,
                VSfaConfig.getLanguageCode(),
                methodCode));
        if(stringMap.size()>0){
            val = stringMap.get(methodCode);
            if(!net.fentalio.framework.utils.TextUtils.isNotEmptyAndNotOnlyWhiteSpace(val)){
                val = defaultIfNull;
            }
        }
        // Stores the resolved value, default included, so later calls for this code get it back
        // even if they pass a different default.
        allValues.put(methodCode,val);
        return val;
    }
    public String getValue(String methodCode) {
        // A null default means an unknown code returns null.
        return getValue(methodCode,null);
    }

    public void setText(int id,String methodCode){
        final String text = getValue(methodCode);
        // A blank translation leaves the view's current text unchanged.
        if(net.fentalio.framework.utils.TextUtils.isEmptyOrOnlyWhiteSpace(text)){
            return;
        }
        getTextView(id).setText(text);
    }
    public void setText(TextView textView,String methodCode){
        final String text = getValue(methodCode);
        if(net.fentalio.framework.utils.TextUtils.isEmptyOrOnlyWhiteSpace(text)){
            return;
        }
        textView.setText(text);
    }

    public void setTextAndEndExtraText(int id,String text,String endExtraText){
        // The translation comes first and endExtraText is appended: translation "Qty" and ":"
        // shows "Qty:".
        setTextWithFormat(id, "%1$s%2$s", text, endExtraText);
    }
    public void setTextAndEndExtraText(TextView textView,String text,String endExtraText){
        setTextWithFormat(textView, "%1$s%2$s", text, endExtraText);
    }

    public void setTextAndExtraText(int id,String text,String startExtraText,String endExtraText){
        setTextWithFormat(id, "%2$s%1$s%3$s", text, startExtraText, endExtraText);
    }
    public void setTextAndExtraText(TextView textView,String text,String startExtraText,String endExtraText){
        setTextWithFormat(textView, "%2$s%1$s%3$s", text, startExtraText, endExtraText);
    }

    public void setTextAndStartExtraText(int id,String text,String startExtraText){
        setTextWithFormat(id, "%2$s%1$s", text, startExtraText);
    }
    public void setTextAndStartExtraText(TextView textView,String text,String startExtraText){
        setTextWithFormat(textView, "%2$s%1$s", text, startExtraText);
    }

    public void setTextWithFormat(int id,String format,String text,Object... extraTexts){
        setTextWithFormat(getTextView(id),format,text,extraTexts);
    }
    public void setTextWithFormat(TextView textView,String format,String text,Object... extraTexts){
        // The text argument is a method code; its translation becomes %1$s and extraTexts fill
        // %2$s onward. With "%2$s%1$s%3$s", startExtraText + translation + endExtraText is shown.
        text = getValue(text);
        if(net.fentalio.framework.utils.TextUtils.isEmptyOrOnlyWhiteSpace(text)){
            return;
        }
        // Sized for the translation plus each extra argument.
        final List<Object> args = new ArrayList<>(1 + (extraTexts == null ? 0 : extraTexts.length));
        args.add(text);
        if(extraTexts != null && extraTexts.length > 0) {
            args.addAll(Arrays.asList(extraTexts));
        }
        // format must only use positions that exist: %1$s and one position per extra text.
        textView.setText(String.format(format, args.toArray()));
    }
}

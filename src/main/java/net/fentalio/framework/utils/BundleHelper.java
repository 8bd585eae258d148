/*
 * Caches one Bundle per Activity or Fragment in a shared WeakHashMap. Each Bundle is seeded from
 * the intent extras or fragment arguments, or is a new empty Bundle when there are none. Repeated
 * calls return the same Bundle instance, so values put into it stay visible for that owner, and
 * entries drop out once the owner is garbage collected.
 */
package net.fentalio.framework.utils;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.WeakHashMap;

/**
 * Bundle参数，自己封装的，而不是使用getIntent()或getArguments()
 */
public class BundleHelper {
    private static WeakHashMap<Object,Bundle> mWeakHashMap = new WeakHashMap<>();
    public static Bundle getArgs(Activity activity){
        if(!mWeakHashMap.containsKey(activity) || mWeakHashMap.get(activity) == null)
        {
            Bundle bundle = activity.getIntent() == null?null:activity.getIntent().getExtras();
            if(bundle == null){
                bundle = new Bundle();
            }
            mWeakHashMap.put(activity,bundle);
        }
        return mWeakHashMap.get(activity);
    }
    public static Bundle getArgs(Fragment fragment){
        if(!mWeakHashMap.containsKey(fragment) || mWeakHashMap.get(fragment) == null)
        {
            Bundle bundle = fragment.getArguments();
            if(bundle == null){
                bundle = new Bundle();
            }
            mWeakHashMap.put(fragment,bundle);
        }
        return mWeakHashMap.get(fragment);
    }
}

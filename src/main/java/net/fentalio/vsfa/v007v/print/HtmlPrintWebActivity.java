/*
 * Declares a WebActivity with a static Print helper. Print parses a JSON array of version records
 * with Gson and returns early when the result is null or empty.
 */
package net.fentalio.vsfa.v007v.print;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v003v.component.WebActivity;

public class HtmlPrintWebActivity extends WebActivity {

    /**
     * Gson fills these fields by name, so they must match the JSON keys exactly.
     */
    class Version{
        double VersionCode;
        int RequiredAppVersionCode;
        String Remark;
    }

    public static void Print(Context context, String url, String jsonResponse) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<Version> type, so Gson
        // builds Version objects rather than maps.
        Type listType = new TypeToken<ArrayList<Version>>(){}.getType();

        List<Version> versions = JsonUtils.fromJson(jsonResponse, listType);
        if(versions == null || versions.isEmpty()){
            return;
        }

        Utils.getVersionCode(context);
        for(Version v :versions){
            int requiredAppVersionCode = v.RequiredAppVersionCode;
        }
    }


}

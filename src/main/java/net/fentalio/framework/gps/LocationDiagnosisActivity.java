/*
 * Diagnostic screen that runs a diagnostic-mode location request and lists each distinct fix,
 * newest first, with a repeat count for consecutive identical fixes. onCreate wires up the buttons
 * and the list, starts a background reachability test against two web endpoints, then begins
 * locating. Fixes arrive through onReceivedValidLocation, which updates the shared maps and list
 * that the adapter reads when redrawing. Saving writes every listed entry to the log and finishes
 * with RESULT_OK. Tapping an entry shows its point on a map; tapping the GPS label discards the
 * current request and starts a new one.
 */
package net.fentalio.framework.gps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.R;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MapUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;

public class LocationDiagnosisActivity extends BaseActivity implements LocationReceivedListener{
    private BaiduLocation mBaiduLocation;
    /**
     * Repeat counts keyed by list entry. An absent entry means it was seen once; a stored count is
     * always at least 2.
     */
    private final Map<KeyValueEntity,Integer> mLocationAndCountMap = new HashMap<KeyValueEntity, Integer>();
    /**
     * Maps an entry's formatted text to its fix, so a tapped row can recover its coordinates from
     * the entry key.
     */
    private final Map<String,LocationEx> mLocationInfoAndLocationMap = new HashMap<String, LocationEx>();
    private List<KeyValueEntity> mListViewAdapterData = new ArrayList<KeyValueEntity>();
    private InnerAdapter mInnerAdapter;
    /**
     * The entry added most recently. New fixes are compared only against it, so a fix that repeats
     * after a different one gets a new row.
     */
    private KeyValueEntity mLastInfo = null;
    private TextView tv_nowNetwork;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.location_diagnosis);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("定位异常诊断");



        getTextView(R.id.btnRight).setText("保存");
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogEx.d("定位异常诊断","保存诊断信息到日志");
                for(KeyValueEntity item : mListViewAdapterData){
                    // A missing count reads as 0, so only entries seen more than once get the
                    // repeat suffix.
                    int count = Utils.obj2int(mLocationAndCountMap.get(item),0);
                    if(count>1)
                        LogEx.d("定位异常诊断", String.format("%s%s\n重复定位到%d次", item.getValue(),item.getKey(), count));
                    else
                        LogEx.d("定位异常诊断", String.format("%s%s", item.getValue(),item.getKey()));
                }
                ToastEx.show("保存成功");
                setResult(RESULT_OK);
                finish();
            }
        });
        tv_nowNetwork = getTextView(R.id.tv_nowNetwork);

        TextView tv_GPSValue = getTextView(R.id.tv_GPSValue);
        tv_GPSValue.setText("(正在定位中)点击开始重新定位");
        tv_GPSValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old request is closed and cleared first, because beginGetLocation() returns
                // early while mBaiduLocation is non-null. Clearing mLastInfo makes the next fix
                // start a new row even if it matches the last one.
                BaiduLocation.closeSilently(mBaiduLocation);
                mBaiduLocation = null;
                beginGetLocation();
                mLastInfo = null;
            }
        });

        ListView listView = getListView(R.id.listView);
        mInnerAdapter = new InnerAdapter(this, mListViewAdapterData);

        listView.setAdapter(mInnerAdapter);
        listView.setOnItemClickListener(new OnItemClickListenerEx<KeyValueEntity>() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, KeyValueEntity entity) {
                LocationEx le = mLocationInfoAndLocationMap.get(entity.getKey());
                // Rows with no stored fix, such as the marker row added when locating starts, are
                // ignored.
                if(le==null) return;
                MapUtils.showOnePointOnMap(mContext,"",le.getLongitude(),le.getLatitude());
            }
        });

        checkNetworkRequest();
        beginGetLocation();
    }

    class InnerAdapter extends BaseAdapterEx3<KeyValueEntity> {

        public InnerAdapter(Context context, List<KeyValueEntity> list) {
            super(context, R.layout.location_diagnosis_list_item, list);
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder holderView, KeyValueEntity item) {
            // Uses the same count rule and text format as the save action, so the log matches what
            // the list shows.
            int count = Utils.obj2int(mLocationAndCountMap.get(item),0);
            if(count>1)
                holderView.getTextView(R.id.txvLocation).setText(String.format("%s%s\n重复定位到%d次", item.getValue(),item.getKey(),count));
            else
                holderView.getTextView(R.id.txvLocation).setText(String.format("%s%s", item.getValue(),item.getKey()));
        }
    }


    private void beginGetLocation(){
        // Prevents starting a second request while one is active.
        if(mBaiduLocation!=null) return;
        // When GPS is off, no request is made and the settings screen is opened instead; locating
        // starts again only when the GPS label is tapped or the screen is recreated.
        if(!LocationUtils.checkIfOpenGPS(this))
        {
            ToastEx.show(R.string.info_NeedOpenGPS);

            // 关闭了GPS功能，则弹出设置界面
            LocationUtils.openGpsSetting(this);
        }else
        {
            mBaiduLocation = new BaiduLocation(this);
            mBaiduLocation.setIsDiagnosticMode(true);
            mBaiduLocation.setEnableErrorToast(true);
            mBaiduLocation.setEnableGps(true);
            mBaiduLocation.setIsNeedAddress(true);
            mBaiduLocation.beginGetLocation(-1.0F,this);

            // A timestamped marker row goes at the top of the list, so separate locating runs can
            // be told apart.
            mListViewAdapterData.add(0,new KeyValueEntity("开始定位", InnerClock.getCurrentDateTime("MM月dd日 HH:mm:ss")));
            mInnerAdapter.refresh();
        }
    }

    private void checkNetworkRequest(){
        tv_nowNetwork.setText("测试网络中...");
        new Thread(new Runnable() {
            // Returns true only for HTTP 200. Any other status, or any exception, counts as
            // failure. The 60 s connect and read timeouts bound each attempt.
            private boolean getTestNetWork(String url) {

                boolean result = false;

                HttpURLConnection conn = null;
                try {
                    URL uri = new URL(url);
                    conn = (HttpURLConnection) uri.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(60000);

                    int code = conn.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == code) {
                        result = true;
                    } else {
                        result = false;
                    }

                } catch (Exception e) {
                    LogEx.w(LocationDiagnosisActivity.this.getClass().getSimpleName(), e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return result;
            }

            @Override
            public void run() {
                boolean result = getTestNetWork("https://www.baidu.com/");
                // The call sits before ||, so both endpoints are always tried; the network counts
                // as working if either returns 200.
                result = getTestNetWork("http://www.qq.com/") || result;
                final boolean isOk = result;
                // This code runs on a worker thread, so the label is updated through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isOk)
                        {
                            tv_nowNetwork.setText("当前网络正常");
                            tv_nowNetwork.setTextColor(Color.GREEN);
                        }   else
                        {
                            tv_nowNetwork.setText("当前网络失败");
                            tv_nowNetwork.setTextColor(Color.RED);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy(){
        // Releases the active request so it stops calling back into a destroyed activity.
        BaiduLocation.closeSilently(mBaiduLocation);
        mBaiduLocation = null;
        super.onDestroy();
    }
    @Override
    public void onReceivedValidLocation(Object sender, LocationEx locationEx) {
        // The displayed text doubles as the identity of a fix: two fixes with identical text count
        // as repeats.
        String key = "\n类型:" + locationEx.getLocationTypeName() + "\n" +
                "精度:" + locationEx.getAccuracy() + "\n" +
                "纬度:" + locationEx.getLatitude() + "\n" +
                "经度:" + locationEx.getLongitude() + "\n" +
                "地址:" + locationEx.getAddress() + "\n" +
                "" + locationEx.getDiagnosticMessage();
        // Example: the same fix three times in a row adds one row, then stores a count of 2, then
        // raises it to 3.
        if(mLastInfo!=null && mLastInfo.getKey().equalsIgnoreCase(key)){
            if(mLocationAndCountMap.containsKey(mLastInfo)){
                mLocationAndCountMap.put(mLastInfo,Utils.obj2int(mLocationAndCountMap.get(mLastInfo),0)+1);
            }else{
                mLocationAndCountMap.put(mLastInfo,2);
            }
        }
        else{
            // When the same text reappears after a different fix, this overwrites the stored fix,
            // so tapping either matching row shows the newer one.
            mLocationInfoAndLocationMap.put(key,locationEx);
            mLastInfo = new KeyValueEntity(key,InnerClock.getCurrentDateTime("MM月dd日 HH:mm:ss"));
            mListViewAdapterData.add(0,mLastInfo);
        }

        mInnerAdapter.refresh();
    }
}

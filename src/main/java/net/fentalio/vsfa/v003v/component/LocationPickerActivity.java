/*
 * Finds a location, shows it on a static map with nearby places from a reverse-geocoding query,
 * and returns the coordinates and address the user confirms as the activity result. onCreate reads
 * the mode from the intent. Three modes run a ValidLocationPicker configured from the stored GPS
 * settings; any other mode uses coordinates passed in the intent. Both paths call initView and
 * then start SyncTaskSearchPlace, which fills listData with the geocoded address followed by its
 * points of interest. Once the map view has a size, a worker thread downloads the map image and
 * posts it to the main-thread handler. onItemClick stores the tapped entry in the check fields,
 * and the right button packs them into the result intent.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.gps.ValidLocationPicker;
import net.fentalio.framework.gps.ValidLocationReceivedListener;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and list-item listener, so onClick handles the two title buttons
 * and onItemClick handles the place list.
 */
public class LocationPickerActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Intent extra keys for the reference longitude and latitude, read as doubles that default to
     * 0. Visit mode uses them as the centre of the distance check, and the fallback mode uses them
     * as the point to show.
     */
    public static final String EXTRAVISITKEYLON = "拜访时参考经坐标";
    public static final String EXTRAVISITKEYLAN = "拜访时参考伟坐标";
    /**
     * Key of the mode string extra. The values on the lines below pick the picker setup, and a
     * missing or other value takes the passed-coordinates path.
     */
    public static final String LOCATIONTYPEKEY = "定位显示位置的类型";
    /**
     * Result key for the accuracy, filled only when a fix came from the location picker.
     */
    public static final String LOCATIONTPRECISION = "定位精度";
    public static final String LOCATIONTTYPEAttendance = "考勤定位显示";
    public static final String LOCATIONTTYPEVISIT = "拜访定位显示";
    public static final String LOCATIONTTYPECustomerPrecision = "客户定位精度";

    /**
     * Result bundle keys for the chosen longitude, latitude and address.
     */
    public static final String EXTRACHECKLON = "lon";
    public static final String EXTRACHECKLAN = "lan";
    public static final String EXTRACHECKADDRESS = "address";

    /**
     * Result code passed to setResult when the user confirms.
     */
    public static final int INTINT_CHECK_POINT = 100;
    /**
     * Measured size of the map image view, written by the pre-draw listener and used as the pixel
     * size in the static map URL.
     */
    int height;
    int width;
    /**
     * Coordinates of the fix or of the passed point, kept as strings because they go straight into
     * both request URLs.
     */
    String lon;
    String lan;
    ImageView pointMap;
    public LocationEx mCurrentLocation;
    ListView listView;
    /**
     * Row view tapped last, so the next tap can reset its background.
     */
    View lastView;
    private Context mContext;
    ProgressDialog pd;
    List<LocationEntity> listData;
    Button btnRight;
    CustomerAdapter adapter;
    /**
     * -1 means no row is chosen. The adapter shows the marker icon only on the row at this index.
     */
    int checkPostion = -1;
    /**
     * 0.0 means nothing has been chosen yet, and onClick then falls back to lon and lan.
     */
    double checkLon = 0.0;
    double checkLan = 0.0;
    String checkAddress;
    GPSConfigEntity configEntity;
    GPSConfigEntity.DAO gpsConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gpsConfig = new GPSConfigEntity.DAO(this);
        configEntity = gpsConfig.getGPSConfig();
        // type is static, so it holds the mode of the most recent instance that was created.
        type = getIntent().getStringExtra(LOCATIONTYPEKEY);
        beginCollectValidDistenceLocation();
    }

    public static String type;

    private void beginCollectValidDistenceLocation() {
        // Without GPS settings, no timeout or accuracy can be configured, so the activity shows a
        // toast and closes before any picker starts.
        if (configEntity == null) {
            ToastEx.makeTextAndShowLong("缺少相关定位参数无法定位!");
            finish();
            return;
        }

        // Attendance mode: the picker cannot be cancelled, and its timeout and required accuracy
        // come from the attendance settings.
        if (LOCATIONTTYPEAttendance.equals(type)) {
            ValidLocationPicker validDistanceLocationPicker = new ValidLocationPicker(this);
            validDistanceLocationPicker.setLocationPickerListener(new LocationPickerActivity.VisitLocationReceivedListener());
            validDistanceLocationPicker.setIsNeedAddress(true);
            validDistanceLocationPicker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
            validDistanceLocationPicker.setIsForceNeedGps(false);
            validDistanceLocationPicker.setIsEnableCancel(false);
            validDistanceLocationPicker.setTimeOutInSeconds(configEntity.getAttendanceTimeout());
            validDistanceLocationPicker.setValidAccuracy(configEntity.getAttendancePrecision());
            validDistanceLocationPicker.show();
        } else if(LOCATIONTTYPECustomerPrecision.equals(type)){
            ValidLocationPicker validDistanceLocationPicker = new ValidLocationPicker(this);
            validDistanceLocationPicker.setLocationPickerListener(new LocationPickerActivity.VisitLocationReceivedListener());
            validDistanceLocationPicker.setIsNeedAddress(true);
            validDistanceLocationPicker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
            validDistanceLocationPicker.setIsForceNeedGps(false);
            validDistanceLocationPicker.setIsEnableCancel(true);
            validDistanceLocationPicker.setValidAccuracy(configEntity.getCustomerPrecision());
            validDistanceLocationPicker.show();
        }else {
            if (LOCATIONTTYPEVISIT.equals(type)) {
                // Reference point from the caller. An absent extra gives 0.
                double lastLongitude = getIntent().getDoubleExtra(LocationPickerActivity.EXTRAVISITKEYLON, 0),
                        lastLatitude = getIntent().getDoubleExtra(LocationPickerActivity.EXTRAVISITKEYLAN, 0);
                ValidLocationPicker validDistanceLocationPicker = new ValidLocationPicker(this);
                validDistanceLocationPicker.setLocationPickerListener(new LocationPickerActivity.VisitLocationReceivedListener());
                validDistanceLocationPicker.setIsNeedAddress(true);
                validDistanceLocationPicker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
                validDistanceLocationPicker.setIsForceNeedGps(false);
                validDistanceLocationPicker.setIsEnableCancel(false);
                validDistanceLocationPicker.setTimeOutInSeconds(configEntity.getVisitGpsTimeout());
                validDistanceLocationPicker.setValidAccuracy(configEntity.getVisitPrecision());
                // The fix is accepted only within the configured visit distance of the reference
                // point.
                validDistanceLocationPicker.setValidDistance(LocationUtils.newLocation(lastLongitude, lastLatitude), configEntity.getVisitValidDistance());
                validDistanceLocationPicker.show();
            } else {
                double lon = getIntent().getDoubleExtra(LocationPickerActivity.EXTRAVISITKEYLON, 0),
                        lan = getIntent().getDoubleExtra(LocationPickerActivity.EXTRAVISITKEYLAN, 0);
                // A zero in either coordinate closes the activity. For example, lon 116.4 with lan
                // 0 finishes without showing anything.
                if (lon != 0 && lan != 0) {
                    initView();
                    this.lon = String.valueOf(getIntent().getDoubleExtra(LocationPickerActivity.EXTRAVISITKEYLON, 0));
                    this.lan = String.valueOf(getIntent().getDoubleExtra(LocationPickerActivity.EXTRAVISITKEYLAN, 0));
                    // The API key is read from the app's meta-data through mContext, which
                    // initView has just set.
                    new SyncTaskSearchPlace().execute(this.lon, this.lan, Utils.getAppMetaData(mContext, "com.baidu.poi.API_KEY"));
                } else {
                    finish();
                }
            }
        }
    }


    /**
     * Called from both location paths before the geocoding task starts. It sets mContext, which
     * the key lookup after it depends on.
     */
    public void initView() {
        setContentView(R.layout.location_picker);
        pd = new ProgressDialog(this);
        mContext = this;
        pointMap = (ImageView) findViewById(R.id.pointMap);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.title_location_picker);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_done);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        listData = new ArrayList<LocationEntity>();
        adapter = new CustomerAdapter(this, R.layout.location_picker_item, listData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The view size is only known after layout, so it is read before drawing. hasMeasured
        // stops repeated downloads, because onPreDraw runs on every frame. Returning true lets the
        // frame draw.
        ViewTreeObserver vto = pointMap.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                height = pointMap.getMeasuredHeight();
                width = pointMap.getMeasuredWidth();
                if (!hasMeasured && width != 0 && height != 0) {
                    hasMeasured = true;
                    // Centre and marker are both at lon,lat with zoom 16, sized to the view. For
                    // example, 480x300 gives width=480&height=300.
                    String StringUrl = "http://api.map.baidu.com/staticimage?center=" + lon + "," + lan + "&width=" + width + "&height=" + height + "&zoom=16&markers=" + lon + "," + lan;
                    new ThreadDownMapPic(StringUrl, handle).start();
                }
                return true;
            }
        });
    }

    boolean hasMeasured = false;
    /**
     * Created in a field initializer while the activity is built on the main thread, so
     * handleMessage runs there and can set the image that the worker thread decoded.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Drawable drawable = (Drawable) msg.obj;
            pointMap.setImageDrawable(drawable);
        }
    };

    /**
     * 线程下载地图图片
     *
     */
    class ThreadDownMapPic extends Thread {
        private final Handler handler;
        private final String urlPath;

        public ThreadDownMapPic(String picPath, Handler handler) {
            this.urlPath = picPath;
            this.handler = handler;
        }

        /**
         * A message is sent only when decoding succeeded. On failure the image view is left
         * unchanged.
         */
        public void run() {
            Drawable drawable = LoadImageFromWebOperations(urlPath);
            if (drawable != null) {
                handler.obtainMessage(0, drawable).sendToTarget();
            }
        }
    }


    /**
     * Fetches the URL content as a stream and decodes it. Any exception returns null, and the
     * stream is closed in every case.
     */
    private Drawable LoadImageFromWebOperations(String url) {
        InputStream is = null;
        try {
            is = (InputStream) new URL(url).getContent();
            return Drawable.createFromStream(is, "name");
        } catch (Exception e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * Parameters are passed in the order longitude, latitude, API key. The task returns the JSON
     * text, or null.
     */
    class SyncTaskSearchPlace extends ParallelAsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String resultString = null;
            String lon = params[0];
            String lan = params[1];
            String ak = params[2];
            // The location parameter is written as latitude then longitude, the reverse of the
            // parameter order. The callback option makes the service wrap the JSON in a function
            // call.
            String stringQueryUrl = "http://api.map.baidu.com/geocoder/v2/?ak=" + ak + "&callback=renderReverse&location=" + lan + "," + lon + "&output=json&pois=1";
            try {
                byte[] result = NetUtils.get(stringQueryUrl);
                resultString = new String(result);
                // Strips the callback wrapper by keeping everything from after the first "("
                // through the last "}". For example, renderReverse({"status":0}) becomes
                // {"status":0}.
                resultString = resultString.substring(resultString.indexOf("(") + 1, resultString.lastIndexOf("}") + 1);
            } catch (Exception e) {
                // On any failure resultString stays null, or holds the unstripped text if only the
                // substring step threw.
                e.printStackTrace();
            }
            return resultString;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed whatever the result, and a null result leaves the list
            // empty.
            pd.dismiss();
            if(result == null)
                return;
            try {
                // The first row is the formatted address at the queried lon and lan. One row per
                // point of interest follows, taking its longitude from point.x and its latitude
                // from point.y.
                JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
                LocationEntity location = new LocationEntity();
                String formatted_address = jsonObject.getString("formatted_address");
                String business = jsonObject.getString("business");
                location.setAddress(formatted_address);
                location.setName(business);
                location.setLon(Utils.obj2double(lon, 0));
                location.setLan(Utils.obj2double(lan, 0));
                listData.add(location);
                JSONArray jsonArray = jsonObject.getJSONArray("pois");
                for (int i = 0; i < jsonArray.length(); i++) {
                    LocationEntity poiLocation = new LocationEntity();
                    JSONObject poi = jsonArray.getJSONObject(i);
                    String addr = poi.getString("addr");
                    String name = poi.getString("name");
                    JSONObject point = poi.getJSONObject("point");
                    double x = point.getDouble("x"), y = point.getDouble("y");
                    poiLocation.setAddress(addr);
                    poiLocation.setName(name);
                    poiLocation.setLon(x);
                    poiLocation.setLan(y);
                    listData.add(poiLocation);
                }
                // The adapter is refreshed once, after every row has been added.
                adapter.setOriginalItems(listData);
                adapter.refresh();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            pd.setMessage("正在搜索中...");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                // If no row was tapped, or either chosen coordinate is 0, the located or passed
                // point is used. For example, lon "116.40" becomes 116.40, and the address stays
                // null and is sent as "".
                if (checkLon == 0 || checkLan == 0) {
                    checkLon = Utils.obj2double(lon, 0);
                    checkLan = Utils.obj2double(lan, 0);
                }
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                // Only the picker paths set mCurrentLocation, so the passed-coordinates path
                // returns no accuracy.
                if (mCurrentLocation != null)
                    bundle.putString(LOCATIONTPRECISION, mCurrentLocation.getAccuracy() + "");
                bundle.putDouble(EXTRACHECKLON, checkLon);
                bundle.putDouble(EXTRACHECKLAN, checkLan);
                bundle.putString(EXTRACHECKADDRESS, TextUtils.isEmpty(checkAddress) ? "" : checkAddress);
                data.putExtras(bundle);
                // The result code is INTINT_CHECK_POINT rather than RESULT_OK, so callers must
                // compare against this constant.
                setResult(INTINT_CHECK_POINT, data);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(lastView != null)
            lastView.setBackgroundResource(android.R.color.white);
        view.setBackgroundResource(android.R.color.white);
        ImageView imageView = ((ImageView) view.findViewById(R.id.im_location));
        imageView.setVisibility(View.VISIBLE);
        lastView = view;
        checkPostion = position;
        // Selecting a row overwrites all three check fields, including the address, which may be
        // empty for a place.
        LocationEntity entity = (LocationEntity) view.getTag();
        checkLon = entity.getLon();
        checkLan = entity.getLan();
        checkAddress = entity.getAddress();
        adapter.refresh();
    }
    /**
     * Receives the picker outcome for all three picker modes.
     */
    class VisitLocationReceivedListener implements ValidLocationReceivedListener{

        @Override
        public void onLocateFaild(LocationEx location) {
            // A failed fix closes the activity with a toast, so no UI is ever built.
            ToastEx.makeTextAndShowLong("没有定位到相关信息!");
            finish();
        }
        @Override
        public void onLocateSuccess(LocationEx location) {
            // The layout is built only after a fix. initView must run before execute because it
            // sets mContext for the key lookup.
            initView();
            mCurrentLocation = location;
            lon = String.valueOf(location.getLongitude());
            lan = String.valueOf(location.getLatitude());
            new SyncTaskSearchPlace().execute(lon, lan,  Utils.getAppMetaData(mContext, "com.baidu.poi.API_KEY"));
        }
    }

    /**
     * Binds LocationEntity rows to the name, address and marker views. It also stores each entity
     * as the row's tag for onItemClick.
     */
    class CustomerAdapter extends BaseAdapterEx<LocationEntity> {

        public CustomerAdapter(Context context, int resource, List<LocationEntity> objects) {
            super(context, resource, objects);
        }

        @Override
        protected List<LocationEntity> performFiltering(List<LocationEntity> originalItems, CharSequence constraint, Object... filterParams) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, LocationEntity byAdapterData) {
            TextView txvName = (TextView) convertView.findViewById(R.id.txvLocationName);
            TextView txvAddress = (TextView) convertView.findViewById(R.id.txvLocationAddress);
            ImageView imageView = ((ImageView) convertView.findViewById(R.id.im_location));
            txvName.setText(byAdapterData.getName());
            txvAddress.setText(byAdapterData.getAddress());
            if(checkPostion == position){
                convertView.setBackgroundResource(android.R.color.white);
                imageView.setVisibility(View.VISIBLE);
            }else{
                convertView.setBackgroundResource(android.R.color.white);
                // INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout
                // whether or not they are chosen.
                imageView.setVisibility(View.INVISIBLE);
            }
            convertView.setTag(byAdapterData);
            return convertView;
        }

    }
}

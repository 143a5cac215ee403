/*
 * Wraps two location SDKs behind one process-wide singleton. The Baidu client, set for high
 * accuracy in gcj02 coordinates with address and POI data, is started by start. Its receiver
 * stores the fix and address in static fields, stops the client after the first result, notifies
 * the listener, reports the position to the server and sets the city as a push tag. The AMap
 * client is set for a single latest fix, is started by startAmapLocation, and its result is only
 * cached for getAmapLocation. Results arrive through callbacks, so the getters return null until a
 * fix has come in.
 */
package com.talvidex.lenwave.core.location;

import android.content.Context;
import android.content.ContextWrapper;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.util.SportPrefs;
import com.talvidex.lenwave.presenter.LocationPresenter;
import com.talvidex.lenwave.utils.Validator;

import java.util.HashSet;
import java.util.Set;

/**
 * 封装百度的定位服务
 */
public class LocationService2 extends ContextWrapper implements AMapLocationListener {
    private static LocationService2 instance;
    private static BDLocation location;
    private static AMapLocation aMapLocation;
    private static Address address;
    private AMapLocationClientOption amapOption;

    /**
     * Synchronized so that only one instance is created. The context from the first call is the
     * one kept, and later arguments are ignored.
     */
    public static synchronized LocationService2 getInstance(Context base) {
        if (instance == null) {
            instance = new LocationService2(base);
        }
        return instance;
    }

    private LocationClient baiduClient = null;
    private AMapLocationClient amapClient = null;

    private BDLocationListener baiduListener = new BaiduLocationReceiver();

    public class BaiduLocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null) {
                return;
            }

            address = bdLocation.getAddress();
            location = bdLocation;

            // Stopping after the first non-null fix turns the 1000 ms periodic scan configured
            // below into a single delivered fix per start.
            baiduClient.stop();

            if (listener != null) {
                listener.onLocation(location);
            }

            // Both the server report and the tag registration read the fix just stored, so the
            // static location must be set first.
            reportLocation(location);
            registerCityTag();
        }
    }

    //向服务器报告当前的位置
    private void reportLocation(BDLocation location) {
        LocationPresenter presenter = new LocationPresenter(getApplicationContext());
        presenter.reportLocation(
                location.getLongitude(),
                location.getLatitude(),
                location.getCountry(),
                location.getProvince(),
                location.getCity(),
                location.getAddrStr());
    }

    //以用户所在的城市设置推送标签
    private void registerCityTag() {
        String cityname = location.getCity();
        // Skipped when the city is empty. Otherwise the push alias is the current username, the
        // tag set holds only the city, and that set is also saved as the last tags.
        if (!Validator.isEmpty(cityname)) {
            Set<String> tags = new HashSet<String>();
            tags.add(cityname);
            JPushInterface.setAliasAndTags(getApplicationContext(), AuthSession.getUsername(), tags, null);
            SportPrefs.setLastTags(tags);
        }
    }

    private LocationService2(Context base) {
        super(base);

        baiduClient = new LocationClient(getApplicationContext());

        setupBaiduOption();
        setupAmapClient();

        // The listener is registered only after both clients are configured, and nothing is
        // requested until start is called.
        baiduClient.registerLocationListener(baiduListener);
    }

    //初始化定位SDK
    private void setupBaiduOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");//返回的定位结果坐标系
        option.setScanSpan(1000);//发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//GPS有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);//是否收集CRASH信息
        option.setEnableSimulateGps(false);//是否需要GPS仿真结果

        baiduClient.setLocOption(option);
    }

    public void start() {
        // Stopping a running client first makes each call begin a fresh request cycle.
        if (baiduClient.isStarted()) {
            baiduClient.stop();
        }

        baiduClient.start();
        baiduClient.requestLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        aMapLocation = amapLocation;
        // The AMap fix is only cached and its client stopped. Unlike the Baidu path, it triggers
        // no listener, report or tag.
        amapClient.stopLocation();
    }

    public Address getAddress() {
        return address;
    }

    public BDLocation getLocation() {
        return location;
    }

    public interface LocationListener {
        void onLocation(BDLocation location);
    }

    private LocationListener listener;

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    private void setupAmapClient() {
        amapClient = new AMapLocationClient(getApplicationContext());
        amapOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        amapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 优先返回GPS定位结果
        amapOption.setGpsFirst(true);
        // 启用定位缓存，并需要地址信息
        amapOption.setLocationCacheEnable(true);
        amapOption.setNeedAddress(true);
        // Once mode together with the latest-fix setting yields one result per startLocation call.
        amapOption.setOnceLocation(true);
        amapOption.setOnceLocationLatest(true);
        amapClient.setLocationListener(this);
        amapClient.setLocationOption(amapOption);
    }

    public AMapLocation getAmapLocation() {
        return aMapLocation;
    }

    public void startAmapLocation() {
        if (amapClient.isStarted()) {
            amapClient.stopLocation();
        }

        amapClient.startLocation();
    }
}

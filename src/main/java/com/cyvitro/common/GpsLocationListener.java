/*
 * Receives location fixes from both the GPS and network providers and stores each fix's latitude,
 * longitude and bearing in Common. Once Common.IsMapOk is true, each fix is also sent to the map
 * page through its AppToWeb_showLocation JavaScript function, together with the logged-in phone
 * number. requestLocationUpdates records in Common which providers are on. The listener to
 * register or remove is passed in, so the same object must be given to both calls.
 */
package com.cyvitro.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 定位监听：记录最近一次定位，地图网页就绪后把位置传给网页
 */
public class GpsLocationListener implements LocationListener {

    private LocationManager locationManager;
    private WebView webView;

    public GpsLocationListener(Context context, WebView webView) {
        this.webView = webView;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationListener listener) {
        // Provider state is read only at registration; the enable and disable callbacks leave
        // these flags unchanged.
        Common.IsGpsOK = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Common.IsNetworkOk = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Both providers report about every 2 seconds with no minimum distance, so their fixes
        // arrive interleaved.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, listener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, listener);
    }

    public void removeUpdates(LocationListener listener) {
        locationManager.removeUpdates(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        Common.firstLat = location.getLatitude();
        Common.firstLng = location.getLongitude();
        Common.firstBearing = location.getBearing();
        // Fixes that arrive before the page is ready are only stored. For example, lat 30.5, lng
        // 114.3, bearing 0 and phone 13800000001 load
        // javascript:AppToWeb_showLocation(30.5,114.3,0.0,'13800000001').
        if (Common.IsMapOk) {
            webView.loadUrl("javascript:AppToWeb_showLocation(" + Common.firstLat + ","
                    + Common.firstLng + "," + Common.firstBearing + ",'"
                    + Common.sTelephone + "')");
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

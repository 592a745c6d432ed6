/*
 * Holds one process-wide geofence client for the JS layer and turns fence broadcasts into JS
 * events. The first getInstance call builds the client and registers a broadcast receiver, and
 * later calls reuse both because init skips its work once the client exists. Fences come in as one
 * JSON object with an optional activateAction and a geoFences array, and each entry is dispatched
 * to a client overload by its type. When a fence fires, the client's broadcast reaches the
 * receiver, which passes status, customId and fenceId to the callback that setGeoFenceListener
 * stored last. The static point converters are also used by the module.
 */
package com.velrotor.amaptrack.loc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.DPoint;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

public class GaodeLocFenceManager implements GeoFenceListener {

    /**
     * Shared by the client's pending intent and the receiver's filter; if the two differ, fence
     * events never reach onReceive.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";

    /**
     * Created on the first getInstance call and never cleared.
     */
    private static GaodeLocFenceManager instance;

    /**
     * Created by init on the first getInstance call and kept for the life of the singleton.
     */
    private GeoFenceClient mGeoFenceClient = null;

    /**
     * Each setGeoFenceListener call replaces the earlier callback rather than adding one; while it
     * is null, fence events are dropped.
     */
    private UniJSCallback mGeoFenceCallback = null;

    private GaodeLocFenceManager() {
    }

    /**
     * Creation is double-checked under the class lock, and init runs on every call. Because init
     * does nothing after the first call, the client and receiver stay bound to the Context passed
     * first.
     */
    public static GaodeLocFenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GaodeLocFenceManager.class) {
                if (instance == null) {
                    instance = new GaodeLocFenceManager();
                }
            }
        }
        instance.init(context);
        return instance;
    }

    /**
     * Runs only once, when no client exists yet. The default actions are enter, exit and stay. The
     * client sends its fence events as the fence broadcast action. The receiver listens for both
     * the connectivity action and that action, so onReceive has to filter by action.
     */
    private void init(Context context) {
        if (mGeoFenceClient == null) {
            mGeoFenceClient = new GeoFenceClient(context);
            // 设置geoFence回调
            mGeoFenceClient.setGeoFenceListener(this);
            // 设置触发围栏行为
            mGeoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_OUT
                    | GeoFenceClient.GEOFENCE_STAYED);
            // 创建触发围栏后发送的广播
            mGeoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
            IntentFilter filter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(GEOFENCE_BROADCAST_ACTION);
            //注册广播，用来接收围栏信息
            context.registerReceiver(mGeoFenceReceiver, filter);
        }
    }

    public void setGeoFenceListener(UniJSCallback listener) {
        this.mGeoFenceCallback = listener;
    }

    public GeoFenceClient getGeoFenceClient() {
        return mGeoFenceClient;
    }

    /**
     * There is no null check here; the argument sets which fence transitions the client reports,
     * using the same bit flags init combines.
     */
    public void setActivateAction(int activateAction) {
        mGeoFenceClient.setActivateAction(activateAction);
    }

    /**
     * An optional activateAction is applied before any fence is added, then each object in
     * geoFences is added in order. Null params, a missing key or an empty array add nothing. For
     * example,
     * {"activateAction":1,"geoFences":[{"type":"round","point":{"latitude":30,"longitude":120},"radius":100,"customId":"a"}]}
     * sets the action to 1 and adds one circle tagged "a".
     */
    public void addGeoFence(Context context, JSONObject params) {
        if (params != null) {
            if (params.containsKey("activateAction")) {
                int activateAction = params.getIntValue("activateAction");
                mGeoFenceClient.setActivateAction(activateAction);
            }
            if (params.containsKey("geoFences")) {
                JSONArray geoFences = params.getJSONArray("geoFences");
                if (geoFences != null && geoFences.size() > 0) {
                    for (int i = 0; i < geoFences.size(); i++) {
                        addGeoFence(geoFences.getJSONObject(i));
                    }
                }
            }
        }
    }

    /**
     * Removes every fence on the client; the receiver and the JS callback stay in place.
     */
    public void removeGeoFence() {
        if (mGeoFenceClient != null) {
            mGeoFenceClient.removeGeoFence();
        }
    }


    /**
     * Android throws IllegalArgumentException if the receiver is not registered on this context.
     * Because the client is kept, a later getInstance does not register the receiver again.
     */
    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(mGeoFenceReceiver);
    }

    /**
     * Picks the client overload by the type string, ignoring case, and adds nothing for a missing
     * or unknown type. Missing numeric fields are read as 0 by fastjson's value getters.
     */
    private void addGeoFence(JSONObject geoFence) {
        if (geoFence == null) {
            return;
        }
        if (mGeoFenceClient != null) {
            String fenceType = geoFence.getString("type");
            String customId = geoFence.getString("customId");
            // nearby searches by keyword and POI type inside a city, capped at size results.
            if ("nearby".equalsIgnoreCase(fenceType)) {
                String keyword = geoFence.getString("keyword");
                String poiType = geoFence.getString("poiType");
                String city = geoFence.getString("city");
                int size = geoFence.getIntValue("size");
                mGeoFenceClient.addGeoFence(keyword, poiType, city, size, customId);
            } else if ("keyword".equalsIgnoreCase(fenceType)) {
                String keyword = geoFence.getString("keyword");
                String poiType = geoFence.getString("poiType");
                int size = geoFence.getIntValue("size");
                JSONObject point = geoFence.getJSONObject("point");
                float aroundRadius = geoFence.getFloatValue("radius");
                mGeoFenceClient.addGeoFence(keyword, poiType, convertToDPoint(point), aroundRadius, size, customId);
            } else if ("district".equalsIgnoreCase(fenceType)) {
                String keyword = geoFence.getString("keyword");
                mGeoFenceClient.addGeoFence(keyword, customId);
            } else if ("round".equalsIgnoreCase(fenceType)) {
                JSONObject point = geoFence.getJSONObject("point");
                float radius = geoFence.getFloatValue("radius");
                mGeoFenceClient.addGeoFence(convertToDPoint(point), radius, customId);
            } else if ("polygon".equalsIgnoreCase(fenceType)) {
                List<DPoint> pointList = convertToDPoints(geoFence.getJSONArray("points"));
                mGeoFenceClient.addGeoFence(pointList, customId);
            }
        }
    }

    /**
     * 接收触发围栏后的广播
     */
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        // Connectivity broadcasts also arrive here, so only the fence action is handled. Bundles
        // with no extras are ignored. The event goes on to the JS listener, if one is set.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GEOFENCE_BROADCAST_ACTION.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    //获取围栏行为：
                    int status = bundle.getInt(GeoFence.BUNDLE_KEY_FENCESTATUS);
                    //获取自定义的围栏标识：
                    String customId = bundle.getString(GeoFence.BUNDLE_KEY_CUSTOMID);
                    //获取围栏ID:
                    String fenceId = bundle.getString(GeoFence.BUNDLE_KEY_FENCEID);
                    //获取当前有触发的围栏对象：
                    GeoFence fence = bundle.getParcelable(GeoFence.BUNDLE_KEY_FENCE);
                    // The event carries the transition status from the bundle. invokeAndKeepAlive
                    // keeps the JS callback alive, so each later event fires it again.
                    if (mGeoFenceCallback != null) {
                        JSONObject event = new JSONObject();
                        event.put("status", status);
                        event.put("customId", customId);
                        event.put("fenceId", fenceId);
                        mGeoFenceCallback.invokeAndKeepAlive(event);
                    }
                }
            }
        }
    };

    /**
     * Creation results and error codes are not passed on to JS.
     */
    @Override
    public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {

    }

    /**
     * Builds one DPoint per element, in order. Null or empty input gives an empty list, and a null
     * element becomes a DPoint with no coordinates set rather than being skipped. For example,
     * [{"latitude":30.1,"longitude":120.2}] gives one point at (30.1, 120.2).
     */
    public static List<DPoint> convertToDPoints(JSONArray array) {
        List<DPoint> points = new ArrayList<>();
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject point = array.getJSONObject(i);
                points.add(convertToDPoint(point));
            }
        }
        return points;
    }

    /**
     * For a null object the setters are skipped; a missing key is read as 0.
     */
    public static DPoint convertToDPoint(JSONObject point) {
        DPoint dPoint = new DPoint();
        if (point != null) {
            dPoint.setLatitude(point.getDoubleValue("latitude"));
            dPoint.setLongitude(point.getDoubleValue("longitude"));
        }
        return dPoint;
    }

}

/*
 * Exposes fence operations to uni-app JS: one method per fence shape, plus setters for the
 * listener and the activate action. Each call gets the shared manager with the instance's context,
 * so the first call of any method creates the client and registers the receiver, and later calls
 * reuse them. Methods that take a point or a point list make no call when it is null, so no fence
 * is added at unset coordinates.
 */
package com.velrotor.amaptrack.loc;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.fence.GeoFenceClient;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class GaodeLocFenceModule extends UniModule {

    /**
     * The callback fires for every later fence event until another call replaces it.
     */
    @UniJSMethod
    public void setGeoFenceListener(UniJSCallback listener) {
        GaodeLocFenceManager manager = GaodeLocFenceManager.getInstance(mUniSDKInstance.getContext());
        manager.setGeoFenceListener(listener);
    }

    @UniJSMethod
    public void setActivateAction(int activateAction) {
        GaodeLocFenceManager manager = GaodeLocFenceManager.getInstance(mUniSDKInstance.getContext());
        GeoFenceClient geoFenceClient = manager.getGeoFenceClient();
        if (geoFenceClient != null) {
            geoFenceClient.setActivateAction(activateAction);
        }
    }

    /**
     * Despite its name, this calls the same city-based overload the manager uses for the nearby
     * type.
     */
    @UniJSMethod
    public void addKeywordFence(String keyword, String poiType, String city, int size, String customId) {
        GaodeLocFenceManager manager = GaodeLocFenceManager.getInstance(mUniSDKInstance.getContext());
        GeoFenceClient geoFenceClient = manager.getGeoFenceClient();
        if (geoFenceClient != null) {
            geoFenceClient.addGeoFence(keyword, poiType, city, size, customId);
        }
    }

    /**
     * Searches for keyword and POI matches within radius of point, capped at size results,
     * matching the manager's keyword type.
     */
    @UniJSMethod
    public void addAroundFence(String keyword, String poiType, JSONObject point, float radius, int size, String customId) {
        GaodeLocFenceManager manager = GaodeLocFenceManager.getInstance(mUniSDKInstance.getContext());
        GeoFenceClient geoFenceClient = manager.getGeoFenceClient();
        if (geoFenceClient != null && point != null) {
            geoFenceClient.addGeoFence(keyword, poiType, GaodeLocFenceManager.convertToDPoint(point), radius, size, customId);
        }
    }

    @UniJSMethod
    public void addDistrictFence(String keyword, String customId) {
        GaodeLocFenceManager manager = GaodeLocFenceManager.getInstance(mUniSDKInstance.getContext());
        GeoFenceClient geoFenceClient = manager.getGeoFenceClient();
        if (geoFenceClient != null) {
            geoFenceClient.addGeoFence(keyword, customId);
        }
    }

    /**
     * The point is {"latitude","longitude"}; for example, {"latitude":39.9,"longitude":116.4} with
     * radius 500 adds a circle of radius 500 tagged customId.
     */
    @UniJSMethod
    public void addCircleFence(JSONObject point, float radius, String customId) {
        GaodeLocFenceManager manager = GaodeLocFenceManager.getInstance(mUniSDKInstance.getContext());
        GeoFenceClient geoFenceClient = manager.getGeoFenceClient();
        if (geoFenceClient != null && point != null) {
            geoFenceClient.addGeoFence(GaodeLocFenceManager.convertToDPoint(point), radius, customId);
        }
    }

    /**
     * An empty array still reaches the client, as an empty vertex list.
     */
    @UniJSMethod
    public void addPolygonFence(JSONArray points, String customId) {
        GaodeLocFenceManager manager = GaodeLocFenceManager.getInstance(mUniSDKInstance.getContext());
        GeoFenceClient geoFenceClient = manager.getGeoFenceClient();
        if (geoFenceClient != null && points != null) {
            geoFenceClient.addGeoFence(GaodeLocFenceManager.convertToDPoints(points), customId);
        }
    }
}

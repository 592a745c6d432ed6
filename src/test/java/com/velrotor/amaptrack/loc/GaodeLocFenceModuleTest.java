/*
 * Tests the "AMap-Fence" module the way JS reaches it: each test takes the class that the proxy
 * registered, builds it by reflection and calls its methods directly. Results come from the
 * manager's GeoFenceClient and the create callbacks that the base class records; fence events are
 * faked with broadcasts and collected in events.
 */
package com.velrotor.amaptrack.loc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.fence.GeoFence;
import com.velrotor.amaptrack.AMapTrackAppProxy;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GaodeLocFenceModuleTest extends FenceTestBase {
    private static final JSONObject POINT = JSONObject.parseObject("{\"latitude\":39.9,\"longitude\":116.4}");

    private GaodeLocFenceModule module;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void createModule() throws Exception {
        // JUnit runs the base class's @Before first, so application and manager are already set
        // here.
        new AMapTrackAppProxy().onCreate(application);
        module = (GaodeLocFenceModule) UniSDKEngine.getModuleClass("AMap-Fence").getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = new UniSDKInstance(application);
    }

    @Test
    public void circleAndPolygonFencesReachTheClient() throws Exception {
        module.addCircleFence(POINT, 300f, "circle");
        module.addPolygonFence(JSONArray.parseArray("[{\"latitude\":39.91,\"longitude\":116.39},"
                + "{\"latitude\":39.92,\"longitude\":116.40},{\"latitude\":39.90,\"longitude\":116.41}]"), "polygon");
        // Both adds finish asynchronously; this waits until the client holds two fences.
        await(() -> manager.getGeoFenceClient().getAllGeoFence().size() == 2);

        GeoFence circle = fence("circle");
        assertEquals(GeoFence.TYPE_ROUND, circle.getType());
        assertEquals(300f, circle.getRadius(), 0f);
        assertEquals(39.9, circle.getCenter().getLatitude(), 1e-9);
        assertEquals(116.4, circle.getCenter().getLongitude(), 1e-9);
        GeoFence polygon = fence("polygon");
        assertEquals(GeoFence.TYPE_POLYGON, polygon.getType());
        // getPointList() holds one list per ring; the polygon keeps its three points in input
        // order, as the longitude at index 1 shows.
        assertEquals(3, polygon.getPointList().get(0).size());
        assertEquals(116.40, polygon.getPointList().get(0).get(1).getLongitude(), 1e-9);
    }

    @Test
    public void nullPointOrPointsAddNothing() throws Exception {
        module.addCircleFence(null, 300f, "circle");
        module.addPolygonFence(null, "polygon");
        module.addAroundFence("school", "", null, 1000f, 10, "around");
        // A valid fence added last marks the end: once its callback arrives, the three calls
        // before it have had their chance to report.
        module.addCircleFence(POINT, 300f, "last");
        await(() -> created.contains("last"));

        // Only the marker was created, so a null point or point list yields no fence and no
        // callback.
        assertEquals(Arrays.asList("last"), created);
        assertEquals(1, manager.getGeoFenceClient().getAllGeoFence().size());
    }

    /** They need AMap's web service, which no machine here reaches: the SDK answers with an error. */
    @Test
    public void keywordAroundAndDistrictFencesReachTheSdk() throws Exception {
        module.addKeywordFence("school", "", "beijing", 10, "keyword");
        module.addAroundFence("school", "", POINT, 1000f, 10, "around");
        module.addDistrictFence("haidian", "district");
        // Even failing requests report through the create callback, so all three customIds arrive,
        // in call order.
        await(() -> created.size() == 3);

        assertEquals(Arrays.asList("keyword", "around", "district"), created);
    }

    @Test
    public void fenceBroadcastsReachTheListener() throws Exception {
        // A method reference stands in for the JS callback and appends each event's data to
        // events.
        module.setGeoFenceListener(events::add);
        module.addCircleFence(POINT, 300f, "home");
        await(() -> fence("home") != null);
        // The fence carries the manager's broadcast action, the same action the test sends below.
        assertEquals(GaodeLocFenceManager.GEOFENCE_BROADCAST_ACTION, fence("home").getPendingIntentAction());

        // The fenceId "100" is not a real fence id; only its passing through to the event is
        // checked.
        broadcast(GeoFence.STATUS_IN, "home", "100");
        broadcast(GeoFence.STATUS_OUT, "home", "100");

        // One event per broadcast, each a JSONObject with status, customId and fenceId.
        assertEquals(2, events.size());
        JSONObject first = (JSONObject) events.get(0);
        assertEquals(GeoFence.STATUS_IN, first.getIntValue("status"));
        assertEquals("home", first.getString("customId"));
        assertEquals("100", first.getString("fenceId"));
        assertEquals(GeoFence.STATUS_OUT, ((JSONObject) events.get(1)).getIntValue("status"));
    }

    @Test
    public void connectivityAndBareBroadcastsAreIgnored() {
        module.setGeoFenceListener(events::add);

        // Another action yields no event even with a customId extra, and the fence action without
        // extras yields none either.
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(GeoFence.BUNDLE_KEY_CUSTOMID, "home"));
        application.sendBroadcast(new Intent(GaodeLocFenceManager.GEOFENCE_BROADCAST_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals(0, events.size());
    }

    private void broadcast(int status, String customId, String fenceId) {
        application.sendBroadcast(new Intent(GaodeLocFenceManager.GEOFENCE_BROADCAST_ACTION)
                .putExtra(GeoFence.BUNDLE_KEY_FENCESTATUS, status)
                .putExtra(GeoFence.BUNDLE_KEY_CUSTOMID, customId)
                .putExtra(GeoFence.BUNDLE_KEY_FENCEID, fenceId));
        // Idling at once delivers each broadcast before the next is sent, so events keep send
        // order.
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Tests GaodeLocFenceManager directly: addGeoFence reading a JSON config of fences, removeGeoFence
 * emptying the client, and the static JSON-to-DPoint converters. The asynchronous cases wait
 * through the base class's await on the customIds that the create callback records.
 */
package com.velrotor.amaptrack.loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;

import org.junit.Test;

import java.util.Arrays;

public class GaodeLocFenceManagerTest extends FenceTestBase {

    @Test
    public void addGeoFenceAddsEachKnownTypeWithTheActivateAction() throws Exception {
        // The config mixes case (ROUND, polygon) and holds an unknown type and a null entry; only
        // the five valid fences are expected, so those two are skipped without ending the loop.
        manager.addGeoFence(application, JSONObject.parseObject("{\"activateAction\":" + GeoFenceClient.GEOFENCE_IN
                + ",\"geoFences\":["
                + "{\"type\":\"ROUND\",\"customId\":\"round\",\"point\":{\"latitude\":39.9,\"longitude\":116.4},\"radius\":200},"
                + "{\"type\":\"polygon\",\"customId\":\"polygon\",\"points\":[{\"latitude\":39.91,\"longitude\":116.39},"
                + "{\"latitude\":39.92,\"longitude\":116.40},{\"latitude\":39.90,\"longitude\":116.41}]},"
                + "{\"type\":\"square\",\"customId\":\"unknown\"},"
                + "null,"
                + "{\"type\":\"nearby\",\"customId\":\"nearby\",\"keyword\":\"school\",\"city\":\"beijing\",\"size\":5},"
                + "{\"type\":\"keyword\",\"customId\":\"keyword\",\"keyword\":\"school\",\"radius\":500,\"size\":5},"
                + "{\"type\":\"district\",\"customId\":\"district\",\"keyword\":\"haidian\"}]}"));
        await(() -> created.size() == 5);

        // Callbacks are expected in the order of the geoFences array.
        assertEquals(Arrays.asList("round", "polygon", "nearby", "keyword", "district"), created);
        assertEquals(GeoFence.TYPE_ROUND, fence("round").getType());
        assertEquals(200f, fence("round").getRadius(), 0f);
        assertEquals(GeoFence.TYPE_POLYGON, fence("polygon").getType());
        // The top-level activateAction is expected on each fence; only the round one is checked.
        assertEquals(GeoFenceClient.GEOFENCE_IN, fence("round").getActivatesAction());
    }

    @Test
    public void removeGeoFenceEmptiesTheClient() throws Exception {
        manager.addGeoFence(application, JSONObject.parseObject("{\"geoFences\":[{\"type\":\"round\",\"customId\":\"round\","
                + "\"point\":{\"latitude\":39.9,\"longitude\":116.4},\"radius\":200}]}"));
        await(() -> fence("round") != null);

        manager.removeGeoFence();
        // Removal is asynchronous too, so the test waits until the client's list is empty.
        await(() -> manager.getGeoFenceClient().getAllGeoFence().isEmpty());
    }

    @Test
    public void convertRules() {
        // A null point converts to (0, 0), not to null.
        DPoint fromNull = GaodeLocFenceManager.convertToDPoint(null);
        assertEquals(0.0, fromNull.getLatitude(), 0.0);
        assertEquals(0.0, fromNull.getLongitude(), 0.0);
        // A missing coordinate defaults to 0.
        DPoint latitudeOnly = GaodeLocFenceManager.convertToDPoint(JSONObject.parseObject("{\"latitude\":30}"));
        assertEquals(30.0, latitudeOnly.getLatitude(), 0.0);
        assertEquals(0.0, latitudeOnly.getLongitude(), 0.0);
        // A null list gives an empty list, not null.
        assertTrue(GaodeLocFenceManager.convertToDPoints(null).isEmpty());
    }
}

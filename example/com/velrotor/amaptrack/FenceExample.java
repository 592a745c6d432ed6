/*
 * Runs the fence module end to end under Robolectric, acting as the uni-app host: it registers the
 * modules, builds "AMap-Fence" by reflection and calls its JS methods through call(). It then
 * prints the fences in the manager's GeoFenceClient and sends a fake enter-fence broadcast so the
 * JS listener prints an event; nothing is asserted.
 */
package com.velrotor.amaptrack;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.fence.GeoFence;
import com.velrotor.amaptrack.loc.GaodeLocFenceManager;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

/**
 * Does the uni-app runtime's part: starts the plugin on Robolectric's Application, then calls the
 * "AMap-Fence" module as JS would. Run it with: mvn -q test -Dtest=FenceExample
 */
@RunWith(RobolectricTestRunner.class)
public class FenceExample {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        new AMapTrackAppProxy().onCreate(application);
        // getModuleClass returns null for an unregistered name, so this throws unless onCreate
        // above registered the module; newInstance needs a public no-argument constructor.
        UniModule fence = UniSDKEngine.getModuleClass("AMap-Fence").getDeclaredConstructor().newInstance();
        // The host sets mUniSDKInstance before any JS call; it carries the Application as the
        // module's Context.
        fence.mUniSDKInstance = new UniSDKInstance(application);

        // UniJSCallback has one abstract method, so a lambda serves as the JS function and prints
        // whatever each invokeAndKeepAlive passes.
        UniJSCallback listener = data -> System.out.println("event: " + data);
        call(fence, "setGeoFenceListener", listener);
        call(fence, "addCircleFence", JSONObject.parseObject("{\"latitude\":39.908692,\"longitude\":116.397477}"),
                500f, "home");
        call(fence, "addPolygonFence", JSONArray.parseArray("[{\"latitude\":39.91,\"longitude\":116.39},"
                + "{\"latitude\":39.92,\"longitude\":116.40},{\"latitude\":39.90,\"longitude\":116.41}]"), "office");

        GaodeLocFenceManager manager = GaodeLocFenceManager.getInstance(application);
        // Waits at most 50 rounds of 100 ms, about 5 s, for both fences; it never fails, so a slow
        // SDK just means fewer fences printed.
        for (int i = 0; i < 50 && manager.getGeoFenceClient().getAllGeoFence().size() < 2; i++) {
            Thread.sleep(100);
            // Runs tasks queued on Robolectric's main looper, which otherwise stay pending, so
            // answers posted there can land.
            ShadowLooper.idleMainLooper();
        }
        for (GeoFence geoFence : manager.getGeoFenceClient().getAllGeoFence()) {
            System.out.println("fence: customId=" + geoFence.getCustomId() + " type=" + geoFence.getType()
                    + " fenceId=" + geoFence.getFenceId());
        }

        // No device moves here: send the broadcast that the SDK sends when the device enters a fence.
        Intent intent = new Intent(GaodeLocFenceManager.GEOFENCE_BROADCAST_ACTION);
        intent.putExtra(GeoFence.BUNDLE_KEY_FENCESTATUS, GeoFence.STATUS_IN);
        intent.putExtra(GeoFence.BUNDLE_KEY_CUSTOMID, "home");
        // get(0) throws if no fence was created during the wait.
        intent.putExtra(GeoFence.BUNDLE_KEY_FENCEID, manager.getGeoFenceClient().getAllGeoFence().get(0).getFenceId());
        application.sendBroadcast(intent);
        // Idling delivers the broadcast to receivers registered for its action before the test
        // ends.
        ShadowLooper.idleMainLooper();
    }

    /** Calls the module's @UniJSMethod method of that name, as the runtime does for JS. */
    private static void call(UniModule module, String name, Object... args) throws Exception {
        // getMethods lists public methods, inherited ones included; the first one with this name
        // and @UniJSMethod runs, and args must fit its parameters after unboxing or invoke throws.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                method.invoke(module, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }
}

package com.velrotor.amaptrack.loc;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Gives each test a new manager on its own Application, since Robolectric keeps static fields
 * between tests, and records the customIds that the SDK's create callback reports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FenceTestBase implements GeoFenceListener {
    protected Application application;
    protected GaodeLocFenceManager manager;
    protected final List<String> created = new ArrayList<>();

    @Before
    public void newManager() {
        // This is cleared before getInstance, so the call builds a new manager and client instead
        // of returning the previous test's.
        ReflectionHelpers.setStaticField(GaodeLocFenceManager.class, "instance", null);
        application = RuntimeEnvironment.getApplication();
        manager = GaodeLocFenceManager.getInstance(application);
        manager.getGeoFenceClient().setGeoFenceListener(this);
    }

    @Override
    public void onGeoFenceCreateFinished(List<GeoFence> list, int code, String customId) {
        // This records every create callback in arrival order, including ones that report an error
        // code.
        created.add(customId);
    }

    /** The SDK works on its own thread and answers on the main looper. */
    protected void await(BooleanSupplier done) throws InterruptedException {
        // Waits at most 100 × 50 ms = 5 s, then fails if the condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    protected GeoFence fence(String customId) {
        for (GeoFence geoFence : manager.getGeoFenceClient().getAllGeoFence()) {
            if (customId.equals(geoFence.getCustomId())) {
                return geoFence;
            }
        }
        // Gives null when no fence has the customId, and the first match when several share it.
        return null;
    }
}

/*
 * Checks that the app proxy's onCreate maps each of the three JS module names to the expected
 * module class in UniSDKEngine's static registry.
 */
package com.velrotor.amaptrack;

import static org.junit.Assert.assertEquals;

import com.velrotor.amaptrack.loc.GaodeLocFenceModule;
import com.velrotor.amaptrack.loc.GaodeLocModule;
import com.velrotor.amaptrack.track.GaodeTrackModule;

import io.dcloud.feature.uniapp.UniSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AMapTrackAppProxyTest {

    @Test
    public void onCreateRegistersTheThreeModules() {
        new AMapTrackAppProxy().onCreate(RuntimeEnvironment.getApplication());

        // getModuleClass returns null for a missing name, and put replaces an earlier class under
        // the same name, so each line checks the final mapping.
        assertEquals(GaodeLocModule.class, UniSDKEngine.getModuleClass("AMap-Loc"));
        assertEquals(GaodeLocFenceModule.class, UniSDKEngine.getModuleClass("AMap-Fence"));
        assertEquals(GaodeTrackModule.class, UniSDKEngine.getModuleClass("AMap-Track"));
    }
}

/*
 * Registers the location, fence and track modules with the uni-app engine under the names JS code
 * uses to load them; sub-process start does nothing.
 */
package com.velrotor.amaptrack;

import android.app.Application;

import com.velrotor.amaptrack.loc.GaodeLocFenceModule;
import com.velrotor.amaptrack.loc.GaodeLocModule;
import com.velrotor.amaptrack.track.GaodeTrackModule;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class AMapTrackAppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        // A failing registration is only printed, so app start goes on, but modules after the
        // failing one are not registered.
        try {
            UniSDKEngine.registerUniModule("AMap-Loc", GaodeLocModule.class);
            UniSDKEngine.registerUniModule("AMap-Fence", GaodeLocFenceModule.class);
            UniSDKEngine.registerUniModule("AMap-Track", GaodeTrackModule.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}

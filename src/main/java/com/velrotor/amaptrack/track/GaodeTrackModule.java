package com.velrotor.amaptrack.track;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The "AMap-Track" JS module.
 */
public class GaodeTrackModule extends UniModule {
}

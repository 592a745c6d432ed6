package com.velrotor.amaptrack.loc;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The "AMap-Loc" JS module.
 */
public class GaodeLocModule extends UniModule {
}

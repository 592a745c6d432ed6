// Stand-in for the uni-app runtime (DCloud), which no registry serves: the base class of a JS
// module; the host sets the instance it runs in.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}

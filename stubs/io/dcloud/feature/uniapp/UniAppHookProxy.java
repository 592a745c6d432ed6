// Stand-in for the uni-app runtime (DCloud), which no registry serves: the hook that the runtime
// calls when the app's process starts.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}

// Stand-in for the uni-app runtime (DCloud), which no registry serves: the page instance that
// hands its Context to the modules it creates.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

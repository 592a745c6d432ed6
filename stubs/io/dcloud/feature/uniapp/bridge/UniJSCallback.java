// Stand-in for the uni-app runtime (DCloud), which no registry serves: a JS callback function.
package io.dcloud.feature.uniapp.bridge;

/**
 * Unlike the uni-app interface, which also declares invoke, this stub has a single method, so a
 * lambda can stand for it.
 */
public interface UniJSCallback {
    /** Calls the JS function and keeps it for later calls. */
    void invokeAndKeepAlive(Object data);
}

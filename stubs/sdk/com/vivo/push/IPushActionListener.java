// Stand-in for the vivo push SDK, which is not served: the listener that PushClient answers each request through, with its result state.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}

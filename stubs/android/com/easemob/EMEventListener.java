// Stand-in for the Easemob chat SDK's EMEventListener (stubs/android): receives the SDK's events.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}

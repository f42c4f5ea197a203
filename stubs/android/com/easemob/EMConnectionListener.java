// Stand-in for the Easemob chat SDK's EMConnectionListener (stubs/android): told when the link to the
// chat relay comes up or goes down.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}

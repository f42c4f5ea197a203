// Stand-in for the Umeng update SDK's UmengDialogButtonListener (stubs/android): onClick(status) tells
// the user's choice in the update dialog (UpdateStatus.Update or UpdateStatus.NotNow).
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}

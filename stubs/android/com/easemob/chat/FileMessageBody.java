// Stand-in for the Easemob chat SDK's FileMessageBody (stubs/android): the body of a file-carrying message.
// The relay carries no files, so a download that the callback would follow never starts.
package com.easemob.chat;

import com.easemob.EMCallBack;

public abstract class FileMessageBody extends MessageBody {
    EMCallBack downloadCallback;

    public void setDownloadCallback(EMCallBack callback) {
        this.downloadCallback = callback;
    }
}

// Stand-in for the Umeng update SDK's UpdateStatus (stubs/android): the choices the update dialog reports.
package com.umeng.update;

public class UpdateStatus {
    public static final int Update = 5;
    public static final int NotNow = 6;
}

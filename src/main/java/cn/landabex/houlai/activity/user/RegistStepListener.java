/*
 * Declares callbacks only and holds no state; getUserRetInfo is the one that returns data, and the
 * rest act on the host.
 */
package cn.landabex.houlai.activity.user;

import cn.landabex.houlai.entity.json.user.UserRetInfo;

/**
 * Steps of the registration wizard talk to their host activity through this interface.
 */
public interface RegistStepListener {

    void exit();

    void showSelectSex();

    void showSelectAge();

    void showSelectWorks();

    void registComplete();

    UserRetInfo getUserRetInfo();

    void saveUserInfoToDB();
}

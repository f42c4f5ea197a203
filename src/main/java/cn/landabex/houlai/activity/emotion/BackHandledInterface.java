/*
 * A fragment passes itself to the host when it should take back presses, and again when it must be
 * popped.
 */
package cn.landabex.houlai.activity.emotion;

import cn.landabex.houlai.base.BaseFragment;

/**
 * The host activity of BaseFragments: a started fragment registers itself to receive back presses
 * and a stopped one leaves.
 */
public interface BackHandledInterface {
    void setSelectedFragment(BaseFragment selectedFragment);

    void popBackStack(BaseFragment fragment);
}

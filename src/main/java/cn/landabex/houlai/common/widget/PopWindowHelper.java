package cn.landabex.houlai.common.widget;

import org.androidannotations.annotations.EBean;

/**
 * The word-selection screen's pop-up window helper bean (the screen holds it; nothing calls it yet).
 */
@EBean
public class PopWindowHelper {
}

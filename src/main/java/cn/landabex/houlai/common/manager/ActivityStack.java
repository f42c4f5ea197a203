/*
 * Tracks activities in one process-wide list of weak references, in the order they were added. An
 * activity can be looked up by its exact class, finished singly or all together, or dropped from
 * the list without finishing it. Entries whose activity was collected stay in the list and are
 * skipped by the lookups until a finish-all call clears it.
 */
package cn.landabex.houlai.common.manager;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用程序Activity管理类
 * 
 */
public class ActivityStack {
    private static ActivityStack instance;

    // 以弱引用保存的Activity列表
    private List<WeakReference<Activity>> activities;

    /**
     * 获取单例
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public static void setInstance(ActivityStack obj) {
        instance = obj;
    }

    private ActivityStack() {
        activities = new ArrayList<WeakReference<Activity>>();
    }

    // 添加Activity到堆栈
    public void addActivity(Activity activity) {

        Log.i("add", "add:" + activity.getClass().getName());
        // A weak reference lets a destroyed activity be collected even if removeActivity is never
        // called for it.
        activities.add(new WeakReference<Activity>(activity));

    }

    // 查看activity是否入栈
    public boolean hasActivity(Class<?> cls) {
        boolean ret = false;

        // Matches the exact runtime class only; a subclass of cls does not count. Collected
        // entries are skipped.
        for (WeakReference<Activity> rf : activities) {
            if (rf.get() != null && rf.get().getClass().equals(cls)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /*
     * 获取某个activity对象
     */
    public Activity getActivity(Class<?> cls) {
        Activity found = null;
        for (WeakReference<Activity> rf : activities) {
            // Returns the first live entry of exactly cls, or null when there is none.
            if (rf.get() != null && rf.get().getClass().equals(cls)) {
                found = rf.get();
                break;
            }
        }

        return found;
    }

    // 结束所有Activity
    public void finishAll() {
        for (WeakReference rf : activities) {
            if (rf.get() != null) {
                Log.i("add", "remove:" + ((Activity) rf.get()).getClass().getName());
                ((Activity) rf.get()).finish();
            }
        }
        activities.clear();
    }

    /**
     * 除了特殊Activity，结束所有Activity
     */
    public void finishAllExcept(Class cls) {
        for (WeakReference rf : activities) {
            if (rf.get() != null && !((Activity) rf.get()).getClass().equals(cls)) {
                Log.i("add", "remove:" + ((Activity) rf.get()).getClass().getName());
                ((Activity) rf.get()).finish();
            }
        }
        // The excepted activity is also dropped from the list, so later lookups no longer find it.
        activities.clear();
    }

    /**
     * 移除Activity,不finish()
     */
    public void removeActivity(Activity activity) {
        // A null activity throws inside the try, and the swallowed exception leaves the list
        // unchanged.
        try {
            Iterator<WeakReference<Activity>> it = activities.iterator();
            WeakReference<Activity> rf = null;
            while (it.hasNext()) {
                rf = it.next();

                // A collected entry's null referent never equals the activity. Because rf is reset
                // to null after each non-match, a full pass without a match removes nothing.
                if (activity.equals(rf.get())) {
                    break;
                }

                rf = null;
            }

            if (rf != null) {
                activities.remove(rf);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 结束指定Activity
     */
    public void finishActivity(Class cls) {
        try {
            Iterator<WeakReference<Activity>> it = activities.iterator();
            WeakReference<Activity> rf = null;
            while (it.hasNext()) {
                rf = it.next();

                if (rf.get() != null && rf.get().getClass().equals(cls)) {
                    break;
                }

                rf = null;
            }

            if (rf != null) {
                // Only the first live entry of exactly cls is finished and removed; other
                // instances of that class stay.
                rf.get().finish();
                activities.remove(rf);
            }
        } catch (Exception e) {
        }
    }

    /*
     * 获取最先入栈的Activity
     */
    public Activity getOldestActivity() {
        // Returns null for an empty list, and also when the first-added activity was collected,
        // even if later entries are live.
        return activities.size() > 0 ? activities.get(0).get() : null;
    }
}

/*
 * Keeps one shared list of open activities so all of them can be finished in one call;
 * TransStatusbarActivity adds each instance in onCreate and removes it in onDestroy. Both the list
 * and the single instance are static fields created when the class loads.
 */
package com.smart.plus.base;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 描述：全局的activity堆栈管理类
 */
public class ActivityStack {

    private static ArrayList<Activity> activities = new ArrayList<>();
    private static ActivityStack instance = new ActivityStack();//单例
    private static Object lock = new Object();

    //构造函数私有化
    private ActivityStack() {

    }

    //单例
    public static ActivityStack getInstance() {

        if (instance == null) {
            synchronized (lock){
                if (instance == null){
                    //创建instance对象
                    instance = new ActivityStack();
                }
            }
        }
        return instance;

    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 移除全部的Activity
     */
    public void finishAll() {
        if (activities != null) {
            // Walks from the end so removing index i never shifts an entry not yet visited. Each
            // entry is removed right after finish is requested, so the later onDestroy remove call
            // finds nothing to drop.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                activity.finish();
                activities.remove(i);
            }
        }
    }
}

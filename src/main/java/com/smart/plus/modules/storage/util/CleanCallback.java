/*
 * Receives results from the five junk scan categories and turns them into subclass hooks plus one
 * completion signal. Each public onXxxProgress call resets the sizes of the given items, passes
 * the list to the matching abstract hook, then ticks a countdown shared by all categories. A
 * progress of 100 or more counts as one category finishing. When the fifth such report arrives
 * onFinished runs, and any later one runs it again because the countdown keeps falling.
 */
package com.smart.plus.modules.storage.util;

import java.util.List;

import com.smart.plus.modules.storage.data.BaseItem;

public abstract class CleanCallback {
    /**
     * Completion reports still expected before onFinished; it starts at 5, one per category, and
     * nothing here resets it.
     */
    private int threshold = 5;

    /**
     * call when item scanned
     *
     * @param id package name or path being scanned
     */
    protected abstract void onItemScanned(String id);

    protected abstract void onCacheUpdate(int progress, List<BaseItem> items);

    protected abstract void onPathUpdate(int progress, List<BaseItem> items);

    protected abstract void onApkUpdate(int progress, List<BaseItem> items);

    protected abstract void onResidualUpdate(int progress, List<BaseItem> items);

    protected abstract void onProcessUpdate(int progress, List<BaseItem> items);

    /**
     * Progress under 100 is an intermediate update and leaves the countdown alone; for example
     * five calls with 100 take it from 5 to 0, and the fifth calls onFinished.
     */
    protected void onTick(int progress) {
        if (progress >= 100) {
            threshold--;
            if (threshold <= 0) {
                onFinished();
            }
        }
    }

    protected abstract void onFinished();

    /**
     * 更新缓存数据
     */
    public void onCacheProgress(int progress, List<BaseItem> items) {
        // Sizes are reset before the hook sees the list, and the tick runs after the hook, so
        // onFinished follows the hook's handling of the final list.
        resetItems(items);
        onCacheUpdate(progress, items);
        onTick(progress);
    }

    /**
     * 更新自定义路径数据
     */
    public void onPathProgress(int progress, List<BaseItem> items) {
        resetItems(items);
        onPathUpdate(progress, items);
        onTick(progress);
    }

    /**
     * 更新apk文件数据
     */
    public void onApkProgress(int progress, List<BaseItem> items) {
        resetItems(items);
        onApkUpdate(progress, items);
        onTick(progress);
    }

    /**
     * 更新残留数据
     */
    public void onResidualProgress(int progress, List<BaseItem> items) {
        resetItems(items);
        onResidualUpdate(progress, items);
        onTick(progress);
    }

    /**
     * 更新进程数据
     */
    public void onProcessProgress(int progress, List<BaseItem> items) {
        resetItems(items);
        onProcessUpdate(progress, items);
        onTick(progress);
    }

    /**
     * 计算文件列表大小
     */
    protected long totalSize(List<BaseItem> items) {
        // Sums getSize over the list; an empty list gives 0.
        long size = 0;
        for (BaseItem item : items) {
            size += item.getSize();
        }

        return size;
    }

    /**
     * 重置size
     */
    private void resetItems(List<BaseItem> items) {
        for (BaseItem item : items) {
            item.resetSize();
        }
    }
}

/*
 * Prefetches the category list through the CategoryManager singleton, calling
 * loadCategories(false).
 */
package com.dalvavex.video.startup;

import com.dalvavex.video.datamanager.category.CategoryManager;

/**
 * SDK 初始化完成后的启动任务：预取频道列表
 */
public class StartupTask {
    public static void run() {
        CategoryManager.getInstance().loadCategories(false);
    }
}

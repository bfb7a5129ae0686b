/*
 * Callback that CategoryManager invokes on the main thread with whether any categories loaded and
 * the list.
 */
package com.dalvavex.video.datamanager.category;

import com.dalvavex.video.sdk.CategoryInfoBase;

import java.util.List;

public interface CategoryQueryNotify {
    void onCategoryQueryFinish(boolean isSucceed, List<CategoryInfoBase> categoryInfos);
}

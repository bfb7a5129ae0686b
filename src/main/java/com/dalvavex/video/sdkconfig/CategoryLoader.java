/*
 * Adapts the shared CategoryManager singleton to the NullDataLoader load-state model and keeps a
 * reference to the manager's category list. Init registers this object as the manager's query
 * listener and stores a target for forwarded results. loadData marks the state as loading and asks
 * the manager to load. onCategoryQueryFinish then refreshes the list, sets a normal or failed
 * state and relays the result.
 */
package com.dalvavex.video.sdkconfig;

import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.category.CategoryManager;
import com.dalvavex.video.datamanager.category.CategoryQueryNotify;
import com.dalvavex.video.sdk.CategoryInfoBase;
import com.dalvavex.video.video.NullDataLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryLoader extends NullDataLoader implements CategoryQueryNotify {
    private List<CategoryInfo> categoryInfos = new ArrayList<>();
    private CategoryQueryNotify mNotity;

    @Override
    public boolean isEmpty() {
        return categoryInfos.isEmpty();
    }

    @Override
    public void loadData() {
        setLoadState(LOAD_STATE_LOADING);
        CategoryManager.getInstance().loadCategories(false);
    }

    /**
     * Call this before loadData, or the finish callback never reaches this loader. If the manager
     * has already loaded, the state is set at once, and an empty list counts as failed.
     */
    public void Init(CategoryQueryNotify listener){
        mNotity = listener;
        CategoryManager.getInstance().addQueryListener(this);
        if (CategoryManager.getInstance().isLoaded()){
            categoryInfos = CategoryManager.getInstance().getCategories();
            setLoadState(categoryInfos.isEmpty() ? LOAD_STATE_FAILED : LOAD_STATE_NORMAL);
        }
    }

    /**
     * Re-reads the list from the manager instead of using the passed list, which is only
     * forwarded.
     */
    @Override
    public void onCategoryQueryFinish(boolean isSuccess, List<CategoryInfoBase> list) {
        categoryInfos = CategoryManager.getInstance().getCategories();
        setLoadState(isSuccess ? LOAD_STATE_NORMAL : LOAD_STATE_FAILED);
        if (mNotity != null){
            mNotity.onCategoryQueryFinish(isSuccess,list);
        }
    }

    public List<CategoryInfo> getCategoryInfos(){
        return categoryInfos;
    }

    /**
     * Unlike isEmpty, this also tolerates a null list.
     */
    public boolean HasData(){
        return categoryInfos != null && !categoryInfos.isEmpty();
    }
}

/*
 * CategoryLoader subclass whose overrides of Init, loadData, getCategoryInfos, isEmpty and HasData
 * each just call the superclass, so it behaves exactly like CategoryLoader.
 */
package com.dalvavex.video.sdk;

import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.category.CategoryQueryNotify;
import com.dalvavex.video.sdkconfig.CategoryLoader;

import java.util.List;

public class VideoTypesLoader extends CategoryLoader {
    @Override
    public void Init(CategoryQueryNotify mNotify) {
        super.Init(mNotify);
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public List<CategoryInfo> getCategoryInfos() {
        return super.getCategoryInfos();
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public boolean HasData() {
        return super.HasData();
    }
}

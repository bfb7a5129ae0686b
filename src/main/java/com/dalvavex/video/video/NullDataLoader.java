/*
 * A DataLoader that does nothing: loads, cancels and reloads are ignored, it never reports empty,
 * and it has no URL.
 */
package com.dalvavex.video.video;

import com.dalvavex.video.base.dataloader.DataLoader;

public class NullDataLoader extends DataLoader{
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void reload() {

    }

    @Override
    public String getUrl() {
        return null;
    }
}

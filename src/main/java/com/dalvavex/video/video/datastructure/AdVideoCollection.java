/*
 * Lets callers set a list's ad entries and read back its ad and video counts.
 */
package com.dalvavex.video.video.datastructure;

import java.util.List;

/**
 * 保存广告和视频的数据结构接口，可分别拿到广告和视频的数量
 *
 */
public interface AdVideoCollection<T> {
    public void setAdList(List<T> adList);
    public int getAdCount();
    public int getVideoCount();
}

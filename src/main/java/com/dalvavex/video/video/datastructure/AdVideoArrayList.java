/*
 * An ArrayList that also keeps an ad count and a video count, meant for a list whose ads sit at
 * the front. setAdList appends ads and sets the ad count. Inserts at a position update whichever
 * counter's range covers that index, and removal, clear and the counters are kept in step with the
 * underlying list.
 */
package com.dalvavex.video.video.datastructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 保存广告信息和视频信息的具体List实现类
 *
 */
public class AdVideoArrayList<T> extends ArrayList<T> implements AdVideoCollection<T> {

    private int adCount;     //广告的数量
    private int videoCount;  //视频的数量

    public AdVideoArrayList() {
        super();
        adCount = 0;
        videoCount = 0;
    }

    @Override
    public void setAdList(List<T> adList) {
        if (adList != null) {
            // The count is replaced rather than added to, so calling this twice keeps only the
            // last list's size while both lists stay in the data.
            adCount = adList.size();
            this.addAll(adList);
        }
    }

    @Override
    public int getAdCount() {
        return adCount;
    }

    @Override
    public int getVideoCount() {
        return videoCount;
    }

    public boolean isAdIndex(int index) {
        // An index counts as an ad slot when it lies in 0..adCount-1; with adCount 0 no index
        // qualifies.
        return (index >= 0 && index <= adCount - 1);
    }

    public boolean isVideoIndex(int index) {
        return (index >= 0 && index <= videoCount - 1);
    }

    @Override
    public void add(int index, T object) {

        // Only inserts inside the ad range grow the count: with 2 ads, index 1 gives 3 ads, but
        // index 2 lands just after them and counts as nothing.
        if (isAdIndex(index)) {
            adCount++;
        }

        super.add(index, object);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        int size = size();
        boolean ret = super.addAll(collection);
        clampRange(size, size());
        return ret;
    }



    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {

        // A null or empty collection returns false before any counter changes.
        if ((null == collection) || (collection.size() <= 0)) {
            return false;
        }

        if (isAdIndex(index)) {
            adCount += collection.size();
        }

        if (isVideoIndex(index)) {
            videoCount += collection.size();
        }

        return super.addAll(index, collection);
    }

    @Override
    public void clear() {
        // Both counters reset along with the contents.
        super.clear();
        adCount = 0;
        videoCount = 0;
    }

    @Override
    public boolean remove(Object object) {

        if (object == null) {
            return false;
        }

        // An absent object gives -1, which fails the ad-range check.
        int index = indexOf(object);

        if (isAdIndex(index)) {
            adCount--;
        }

        if (index == videoCount - 1) {
            clampRange(0, videoCount - 1);
        } else if (isVideoIndex(index)) {
            videoCount--;
        }

        return super.remove(object);
    }

    /**
     * 计算此次操作在list范围内的实际范围
     */
    private void clampRange(int startIndex, int endIndex) {
        int newStartIndex = startIndex <= 0 ? 1 : startIndex;
        int newEndIndex = Math.min(endIndex, size());

        if (newEndIndex <= newStartIndex) {
            return;
        }
    }
}

package com.dalvavex.video.income.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvavex.video.income.pool.QueueIncomePool;
import com.dalvavex.video.sdk.VideoAkAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NativeIncomeLoaderTest {
    @Test
    public void adSlotWithNoFillStaysEmpty() {
        VideoAkAD.Init(RuntimeEnvironment.getApplication(), false, false);
        NativeIncomeLoader loader = new NativeIncomeLoader("videolist_slot", 2);
        loader.setPool(new QueueIncomePool());
        loader.loadAds(2);
        ShadowLooper.idleMainLooper();
        assertEquals(0, loader.Size());
        assertNull(loader.getAdItem(true));
        ShadowLooper.idleMainLooper();
        assertEquals(0, loader.Size());
    }
}

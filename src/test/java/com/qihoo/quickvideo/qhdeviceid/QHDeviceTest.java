/*
 * Checks that QHDevice gives stable device identifiers: the M2 id must be 32 lowercase hex
 * characters and come back unchanged on a second call. The AndroidID value must also repeat
 * unchanged, whatever its form.
 */
package com.qihoo.quickvideo.qhdeviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QHDeviceTest {
    @Test
    public void deviceIdIsStableAcrossCalls() {
        Context context = RuntimeEnvironment.getApplication();
        String m2 = QHDevice.getDeviceId(context, QHDevice.DataType.M2);
        // Only the M2 id's format is checked; for AndroidID only its repeatability is.
        assertTrue(m2.matches("[0-9a-f]{32}"));
        assertEquals(m2, QHDevice.getDeviceId(context, QHDevice.DataType.M2));
        String androidId = QHDevice.getDeviceId(context, QHDevice.DataType.AndroidID);
        assertEquals(androidId, QHDevice.getDeviceId(context, QHDevice.DataType.AndroidID));
    }
}

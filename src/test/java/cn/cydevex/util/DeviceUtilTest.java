/*
 * Checks LocaleUtil's vibration helpers against Robolectric's ShadowVibrator. An empty pattern
 * with repeat index 0 ends up as the pattern 0, 800, 800 repeating from index 0. cancelVibrate
 * then stops the vibration.
 */
package cn.cydevex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Vibrator;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    @Test
    public void emptyPatternVibratesTheDefaultRingAndStopCancels() {
        Context context = RuntimeEnvironment.getApplication();
        // The system vibrator service is cast to Vibrator and wrapped in its shadow, which records
        // the pattern and repeat index passed to it.
        ShadowVibrator vibrator = Shadows.shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        vibrator.setHasVibrator(true);

        LocaleUtil.vibrate(new long[]{}, 0, context);
        assertTrue(vibrator.isVibrating());
        assertArrayEquals(new long[]{0, 800, 800}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());

        LocaleUtil.cancelVibrate(context);
        assertTrue(!vibrator.isVibrating());
    }
}

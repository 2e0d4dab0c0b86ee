/*
 * Runs WheelView under Robolectric from value setup through measuring, drawing, spinning and
 * reset. Each assertion comes straight after its call, so the spin's listener must already have
 * fired when spinCircle returns.
 */
package com.zalrebex.pinngle.wheeloffortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalrebex.pinngle.wheeloffortune.custom.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** WheelView draws its values and turns to one of them. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void drawsOneSectorPerValueAndSpinsToTheValue() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setWheelValues(Arrays.asList(7));
        // One value does not set the wheel up, but eight do.
        assertFalse(wheel.isWheelInited());
        wheel.setWheelValues(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8));
        assertTrue(wheel.isWheelInited());
        wheel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // The 600-pixel height offered comes back as 400, matching the width, so the wheel is
        // measured square.
        assertEquals(400, wheel.getMeasuredHeight());
        wheel.layout(0, 0, 400, 400);
        Map<String, Integer> labels = Host.draw(wheel);
        // The keys are compared in iteration order, so the map from Host.draw must keep the order
        // in which the labels were drawn.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8"), Arrays.asList(labels.keySet().toArray()));

        final int[] finished = {0, 0};
        wheel.addAnimationListener((winPoints, color) -> {
            finished[0] = winPoints;
            finished[1] = color;
        });
        wheel.spinCircle(3, false);
        assertEquals(3, finished[0]);
        // The color passed to the listener must be the one that sector "3" was drawn with.
        assertEquals((int) labels.get("3"), finished[1]);
        // Sector 2 ends at 112.5 degrees: five turns, that, and 1 to 43 degrees more.
        float beyond = -wheel.getRotation() - 1800f - 112.5f;
        assertTrue("rotation " + wheel.getRotation(), beyond >= 1 && beyond <= 43);

        wheel.spinCircle(8, true);
        assertEquals(0f, wheel.getRotation(), 0f);
        // With true, the rotation stays at 0 and the animation keeps its end state.
        assertTrue(wheel.getAnimation().getFillAfter());
        wheel.spinCircle(3, false);
        assertNull(wheel.getAnimation());
        wheel.resetView();
        assertEquals(0f, wheel.getRotation(), 0f);
        // After resetView, the rotation is back at 0 and the animation no longer holds its end
        // state.
        assertFalse(wheel.getAnimation().getFillAfter());
    }
}

package net.fentalio.framework.utils;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ThrottleHelperTest {
    @Test
    public void runsOncePerWindowAndAgainAfterIt() {
        AtomicInteger runs = new AtomicInteger();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ThrottleHelper.invoke("save", "1", 1000, runs::incrementAndGet);
        ShadowSystemClock.advanceBy(Duration.ofMillis(800));
        ThrottleHelper.invoke("save", "1", 1000, runs::incrementAndGet);
        assertEquals(1, runs.get());
        ThrottleHelper.invoke("save", "2", 1000, runs::incrementAndGet);
        assertEquals("another id has its own window", 2, runs.get());
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        ThrottleHelper.invoke("save", "1", 1000, runs::incrementAndGet);
        assertEquals(3, runs.get());
    }
}

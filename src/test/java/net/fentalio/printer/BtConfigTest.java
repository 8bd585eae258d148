package net.fentalio.printer;

import android.content.Context;
import android.content.SharedPreferences;

import net.fentalio.printer.test.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BtConfigTest {
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BtConfig", Context.MODE_PRIVATE);
    }

    @Test
    public void legacyQuotedModelIsMovedToTheDeviceKey() {
        prefs().edit().putString("Model", "\"JQ_EXP341\"").commit();

        assertEquals("EXP342", new BtConfig().getModel().getDeviceName());
        assertNull(prefs().getString("Model", null));
        assertEquals("JQ_EXP341", prefs().getString("ModelDeviceKey", null));
    }

    @Test
    public void unknownLegacyModelIsLeftInPlace() {
        prefs().edit().putString("Model", "NoSuchModel").commit();

        assertNull(new BtConfig().getModel());
        assertEquals("NoSuchModel", prefs().getString("Model", null));
    }
}

package net.fentalio.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class UtilsViewTextTest {
    @Test
    public void fieldsAreReadByTheirText() {
        EditText edtCount = new EditText(RuntimeEnvironment.getApplication());
        edtCount.setText(" 12 ");
        TextView txvDate = new TextView(RuntimeEnvironment.getApplication());
        txvDate.setText("  ");

        assertEquals(12, Utils.obj2int(edtCount, 0));
        assertEquals(new BigDecimal("12"), Utils.obj2BigDecimal(edtCount, 0d));
        assertTrue(TextUtils.isEmptyOrOnlyWhiteSpace(txvDate));
        assertFalse(TextUtils.isEmptyOrOnlyWhiteSpace(edtCount));
        assertEquals(-1d, Utils.obj2double(txvDate, -1d), 0);
    }
}

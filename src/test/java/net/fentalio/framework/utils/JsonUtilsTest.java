package net.fentalio.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.fentalio.framework.db.KeyValueEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    @Test
    public void serverRowsBecomeEntitiesAndBack() throws Exception {
        // Rows as the server sends them: numbers and nulls become the column texts a cursor gives.
        List<KeyValueEntity> rows = JsonUtils.fromJSONArray("[{\"KEY\":\"01\",\"VALUE\":\"物品\"},{\"KEY\":2,\"VALUE\":null}]", KeyValueEntity.class);
        assertEquals("01", rows.get(0).getKey());
        assertEquals("物品", rows.get(0).getValue());
        assertEquals("2", rows.get(1).getKey());
        assertEquals("", rows.get(1).getValue());
        assertNull(rows.get(1).getValues().get("VALUE"));

        KeyValueEntity again = JsonUtils.fromJson(JsonUtils.toJson(rows.get(0)), new KeyValueEntity());
        assertEquals(rows.get(0).getValues(), again.getValues());
        assertEquals("x", JsonUtils.fromJson("", new KeyValueEntity("x", "y")).getKey());
    }
}

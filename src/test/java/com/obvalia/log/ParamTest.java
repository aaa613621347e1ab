/*
 * Robolectric tests of Param's typed getters and its JSON round trip. The first builds a Param by
 * chained put calls and reads each key back as another type or a default; the second nests a
 * Param, converts it to JSONObject and back, then builds Params from a Map and from a JSON string.
 */
package com.obvalia.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParamTest {

    @Test
    public void gettersConvertTextNumbersAndFlags() {
        Param p = new Param().put("id", "42").put("rate", 2.5).put("on", "1").put("off", 0);
        assertEquals(42L, p.getLong("id"));
        // A stored 2.5 reads back as int 2.
        assertEquals(2, p.getInt("rate"));
        assertTrue(p.getBoolean("on"));
        assertFalse(p.getBoolean("off", true));
        assertEquals(-1L, p.getLong("missing", -1L));
        // Text that is not a number gives the default 7.
        assertEquals(7, new Param("bad", "x").getInt("bad", 7));
    }

    @Test
    public void jsonRoundTripKeepsNestedValues() throws Exception {
        Param inner = new Param("k", "v");
        Param p = new Param().put("inner", inner).put("n", 3);
        JSONObject json = p.toJSONObject();
        assertEquals("v", json.getJSONObject("inner").getString("k"));
        Param back = Param.fromJson(new JSONObject(json.toString()));
        assertEquals(3, back.getInt("n"));
        assertEquals(Param.from(Map.of("a", 1)).getInt("a"), 1);
        assertEquals("{\"x\":1}", Param.from("{\"x\":1}").toString());
    }
}

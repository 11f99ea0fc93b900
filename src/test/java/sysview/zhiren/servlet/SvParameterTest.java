/*
 * Checks SvParameter's typed getters on a real request. The handler reads each parameter inside
 * Jetty and stores the results in got, and the asserts run after the server stops. A getter with a
 * default returns that default when a value is absent or does not parse, and a failed number parse
 * leaves a message naming NumberFormatException.
 */
package sysview.zhiren.servlet;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SvParameterTest {
    @Test
    void typedParametersWithDefaults() throws Exception {
        JettyServer jetty = new JettyServer();
        // Arrays let the lambda store results, because a lambda can capture only effectively final
        // locals.
        SvParameter[] p = new SvParameter[1];
        Object[] got = new Object[14];
        JettyServer.handler = req -> {
            SvParameter sp = p[0] = new SvParameter(req);
            got[0] = sp.getString("s");
            got[1] = sp.getInt("i");
            got[2] = sp.getLong("l");
            got[3] = sp.getDouble("d");
            got[4] = sp.getBoolean("b");
            got[5] = sp.getChar("c");
            got[6] = sp.getString("none", "dflt");
            got[7] = sp.getInt("none", 7);
            got[8] = sp.getInt("bad", 8);
            got[9] = sp.getDouble("bad", 9.5);
            // "abc" has more than one character, so getChar falls back to 'q'.
            got[10] = sp.getChar("s", 'q');
            // This is read after getInt("bad", 8) and getDouble("bad", 9.5) have both failed to
            // parse "zz", so it holds their error.
            got[11] = sp.getErrorMsg();
            got[12] = sp.getBoolean("none", true);
            // "zz" is neither true nor false, and the test expects the default true back.
            got[13] = sp.getBoolean("bad", true);
        };
        try {
            assertEquals(200, jetty.send("s=abc&i=12&l=12345678901&d=1.5&b=true&c=x&bad=zz", null, null));
        } finally {
            jetty.stop();
        }
        assertArrayEquals(new Object[] {"abc", 12, 12345678901L, 1.5, true, 'x', "dflt", 7, 8, 9.5, 'q'},
                java.util.Arrays.copyOf(got, 11));
        assertTrue(((String) got[11]).contains("NumberFormatException"));
        assertEquals(true, got[12]);
        assertEquals(true, got[13]);
    }
}

/*
 * Robolectric tests for Util, Render, ScreenSize and UuidDto. postApi is run against
 * GameServerStub, which hands back the decrypted parameters. The other helpers are checked with
 * fixed inputs and their exact expected outputs.
 */
package com.ralnovik.akuma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;

import com.ralnovik.akuma.ScreenSize;
import com.ralnovik.akuma.UuidDto;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private static final String URL = "https://api.game-server.example/native/api.php";

    @Test
    public void postApiSendsEncryptedParams() throws Exception {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("uuid", "u1");
        params.put("name", "悪魔");
        GameServerStub server = new GameServerStub();
        HashMap<String, String> result;
        try {
            result = Util.postApi(URL, params);
        } finally {
            server.stop();
        }

        // Non-ASCII values survive the JSON, encryption and URL-encoding round trip unchanged.
        assertEquals("{\"uuid\":\"u1\",\"name\":\"悪魔\"}", server.param(0));
        assertEquals("{\"result\":\"1\"}", result.get("json_result_key"));
        // After the server stops, postApi reports the failure in the map under
        // connection_error_key instead of throwing.
        assertEquals("connection_error", Util.postApi(URL, params).get("connection_error_key"));
    }

    /**
     * Calling getTag through this helper checks that it names the caller one frame further up, so
     * the tag starts with utilHelpers rather than tag.
     */
    private static String tag() {
        return Util.getTag();
    }

    @Test
    public void utilHelpers() {
        assertEquals("ok", Util.getResultJson("{\"check\":\"ok\"}"));
        assertNull(Util.getResultJson("not json"));
        // Empty or non-JSON input gives null instead of an exception.
        assertNull(Util.getResultJson(""));

        ApplicationData appData = new ApplicationData();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(ApplicationData.TAG_NAME_ENVIRONMENT, ApplicationData.VALUE_ENVIRONMENT_REAL);
        appData.setAppDataMap(map);
        // The map-based overload returns a String, while the no-argument overload returns an int.
        assertEquals("1", Util.getEnvironment(appData.getAppDataMap()));
        assertNull(Util.getEnvironment(null));
        assertEquals(2, Util.getEnvironment());

        assertEquals("app.server.example", Util.getAccessUrl("u", "1.0", "ja", "k", 1, RuntimeEnvironment.getApplication()));
        assertEquals("https://app.server.example", Util.getRootURL());
        Calendar cal = Calendar.getInstance();
        cal.set(2012, Calendar.MARCH, 4, 5, 6, 7);
        // The format is year, month, day, hour, minute and second, each separated by dots, with
        // two-digit fields zero-padded.
        assertEquals("2012.03.04.05.06.07", Util.getDotSeparateTime(cal.getTimeInMillis()));
        assertTrue(tag().startsWith("UtilTest.utilHelpers:"));
    }

    @Test
    @Config(qualifiers = "xlarge-xhdpi")
    public void screenHelpers() {
        Context ctx = RuntimeEnvironment.getApplication();
        // xhdpi has density 2, so 10.4 dp is 20.8 px; dp2px rounds that to 21, while dp2px2 keeps
        // the float.
        assertEquals(21, Render.dp2px(ctx.getResources(), 10.4f));
        assertEquals(20.8f, Render.dp2px2(ctx.getResources(), 10.4f), 0.001f);
        assertEquals(1f, ((LinearLayout.LayoutParams) Render.marginView(ctx).getLayoutParams()).weight, 0f);
        assertEquals(ScreenSize.XLARGE, ScreenSize.get(ctx));
        RuntimeEnvironment.setQualifiers("small");
        // A small-screen device is reported as NORMAL.
        assertEquals(ScreenSize.NORMAL, ScreenSize.get(ctx));
    }

    @Test
    public void uuidDtoToString() {
        UuidDto dto = new UuidDto();
        dto.id = 1;
        dto.status = 2;
        dto.key = "k";
        dto.udId = "u";
        dto.hint = "h";
        dto.uuId = "x";
        dto.renewDateStr = "r";
        dto.message = "m";
        dto.code = 3;
        // toString is "code:" plus id, a comma, then status, udId, hint, uuId, renewDateStr,
        // message and code run together; key is not included.
        assertEquals("code:1,2uhxrm3", dto.toString());
    }
}

/*
 * Drives the plug-in's account methods through a widget opened against the test server and checks
 * the callback answers and the kept accessToken. Each test opens a fresh widget in openWidget;
 * call parses a callback's text as JSON, and accessToken reads the token the plug-in keeps. The
 * last test stops the server to check the answers the plug-in gives on its own.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestServer {

    private EUExEMM emm;

    @Before
    public void openWidget() {
        // The widget is opened with appId "demo", the key under which tokens are stored.
        emm = host.open("demo", "demokey", 0, "1.0", "web");
    }

    private JSONObject call(String method, String callback, String... params) throws Exception {
        // The callback's text must be JSON; calls whose callback gives "" cannot go through here.
        return new JSONObject(get(emm, method, callback, params));
    }

    private String accessToken(String... appId) throws Exception {
        // No appId means the current widget's token, which EMMAgent keeps under "demo".
        return get(emm, "getAccessToken", "uexEMM.cbGetAccessToken", appId);
    }

    @Test
    public void registLoginChangePasswordSsoLoginLogout() throws Exception {
        assertEquals("ok", call("regist", "uexEMM.cbRegist", "{\"userName\":\"ann\",\"password\":\"pw1\"}").get("status"));
        // A wrong password must fail, and the token from the next login is the one stored.
        assertEquals("fail", call("login", "uexEMM.cbLogin", "{\"userName\":\"ann\",\"password\":\"pw\"}").get("status"));
        JSONObject login = call("login", "uexEMM.cbLogin", "{\"userName\":\"ann\",\"password\":\"pw1\"}");
        // The stored token equals the one in the login answer, because request saves
        // info.accessToken on success.
        assertEquals(login.getJSONObject("info").getString("accessToken"), accessToken());

        // No token is passed: request adds the stored one to the form.
        assertEquals("ok", call("changePassword", "uexEMM.cbChangePassword",
                "{\"oldPassword\":\"pw1\",\"newPassword\":\"pw2\"}").get("status"));
        String token = call("login", "uexEMM.cbLogin", "{\"userName\":\"ann\",\"password\":\"pw2\"}")
                .getJSONObject("info").getString("accessToken");
        String ssoToken = call("ssoLogin", "uexEMM.cbSsoLogin", "{}").getJSONObject("info").getString("accessToken");
        // ssoLogin gives a new token, which replaces the stored one under "demo".
        assertNotEquals(token, ssoToken);
        assertEquals(ssoToken, accessToken("demo"));

        assertEquals("ok", call("logout", "uexEMM.cbLogout").get("status"));
        // Logout succeeds without a new token, so the stored one is removed.
        assertEquals("", accessToken());
        call("login", "uexEMM.cbLogin", "{\"userName\":\"ann\",\"password\":\"pw2\"}");
        // After logging in again, removeAccessToken clears the token as well.
        host.call(emm, "removeAccessToken");
        assertEquals("", accessToken());
    }

    @Test
    public void codesBindingInfoAndLoginProperty() throws Exception {
        String png = call("getVerificationImage", "uexEMM.cbGetVerificationImage").getString("info");
        // Bytes 1 to 3 of a PNG file are "PNG", so the decoded image must start that way.
        assertEquals("PNG", new String(Base64.decode(png, Base64.DEFAULT), 1, 3, "US-ASCII"));
        // The code is what follows the last ": " in the server's log line; appending "0" below
        // gives a wrong code.
        String code = awaitLine("verification code for device example-device").replaceAll(".*: ", "");
        assertEquals("fail", call("validateCode", "uexEMM.cbValidateCode", "{\"code\":\"" + code + "0\"}").get("status"));
        assertEquals("ok", call("validateCode", "uexEMM.cbValidateCode", "{\"code\":\"" + code + "\"}").get("status"));

        call("regist", "uexEMM.cbRegist", "{\"userName\":\"bob\",\"password\":\"pw\"}");
        call("login", "uexEMM.cbLogin", "{\"userName\":\"bob\",\"password\":\"pw\"}");
        assertEquals("ok", call("bindUserRelation", "uexEMM.cbBindUserRelation", "{\"phone\":\"555\"}").get("status"));
        // The bind code is the last word of the server's SMS line.
        String bindCode = awaitLine("SMS to 555").replaceAll(".* ", "");
        assertEquals("ok", call("validateBindCode", "uexEMM.cbValidateBindCode",
                "{\"phone\":\"555\",\"code\":\"" + bindCode + "\"}").get("status"));

        call("boundOtherInfo", "uexEMM.cbBoundOtherInfo", "{\"email\":\"bob@example.org\"}");
        // The second call adds qq while keeping the email from the first, so the info holds both.
        JSONObject info = call("boundOtherInfo", "uexEMM.cbBoundOtherInfo", "{\"qq\":\"123\"}").getJSONObject("info");
        assertEquals("bob@example.org", info.getString("email"));
        assertEquals("123", info.getString("qq"));

        JSONObject property = call("getLoginProperty", "uexEMM.cbGetLoginProperty").getJSONObject("info");
        assertEquals("password", property.getString("loginType"));
    }

    @Test
    public void serverDownGivesThePluginsOwnAnswers() throws Exception {
        // With the server down, sendPostData gives "" and the plug-in answers on its own.
        stop();
        try {
            JSONObject login = call("login", "uexEMM.cbLogin", "{\"userName\":\"ann\",\"password\":\"pw1\"}");
            assertEquals("fail", login.get("status"));
            // The plug-in's own text, EResources.display_mamfail_msg.
            assertEquals("无法连接至服务器，请检查网络", login.get("info"));
            // getLoginProperty passes the empty answer through as "".
            assertEquals("", get(emm, "getLoginProperty", "uexEMM.cbGetLoginProperty"));
        } finally {
            // Restarted in finally, so later tests find the server up even when an assertion
            // fails.
            start();
        }
    }
}

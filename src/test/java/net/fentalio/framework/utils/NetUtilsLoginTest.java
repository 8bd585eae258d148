package net.fentalio.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.fentalio.framework.TestFrameworkApplication;

import stubs.server.StandInServer;

/** Login POST through the app's NetUtils against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestFrameworkApplication.class)
public class NetUtilsLoginTest {

    /** The login reply fields this test reads (the app's LoginEntity keys). */
    public static class LoginReply {
        public int statusCode;
        public String accountID;
        public String syncUrl;
    }

    private int port;

    @Before
    public void setUp() throws Exception {
        port = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private LoginReply login(String password) throws Exception {
        Map<String, String> req = new LinkedHashMap<>();
        req.put("DomainCode", "JML");
        req.put("AccountName", "xs01");
        req.put("Password", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8")))));
        req.put("Platform", "01");
        return NetUtils.postWithObjByJson("http://127.0.0.1:" + port + "/API/Api/Login.ashx", req, LoginReply.class, false);
    }

    @Test
    public void loginAnswersIdsForTheRightPasswordAndCode2ForAWrongOne() throws Exception {
        LoginReply ok = login("123456");
        assertEquals(0, ok.statusCode);
        assertTrue(ok.accountID.length() > 0);
        assertTrue(ok.syncUrl.startsWith("http://127.0.0.1:" + port + "/"));
        assertEquals(2, login("654321").statusCode);
    }
}

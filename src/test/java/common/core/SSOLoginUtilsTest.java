/*
 * Drives SSOLoginUtils against an in-process SsoStub under Robolectric. Each test starts a fresh
 * stub and uses a listener that appends start, result or fail to an event list; await pumps the
 * main looper until a result or failure appears. assertAccepted checks the returned ids and asks
 * the stub whether the token and signature are ones it issued. The last two tests cover the
 * general request parameters and the failure path when the server is stopped.
 */
package common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Looper;

import common.util.PhoneStateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import stubs.SsoStub;

/**
 * Robolectric supplies Build, Looper and the application context that PhoneStateUtil.init needs.
 */
@RunWith(RobolectricTestRunner.class)
public class SSOLoginUtilsTest {

    private SsoStub stub;
    private final List<String> events = new ArrayList<>();
    /**
     * Filled by authResult as appId, userId, token, signature in that order and read by
     * assertAccepted.
     */
    private String[] result;

    private final SSOLoginUtils.OnAuthResultListener listener = new SSOLoginUtils.OnAuthResultListener() {
        public void onStart() {
            events.add("start");
        }

        public void authResult(String appId, String userId, String token, String signature) {
            result = new String[]{appId, userId, token, signature};
            events.add("result");
        }

        public void onFail() {
            events.add("fail");
        }
    };

    @Before
    public void setUp() throws Exception {
        stub = new SsoStub();
        // The stub binds port 0, so its port changes every run and is read back here.
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        PhoneStateUtil.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** 主线程空转,直到监听器得到结果或失败,返回收到的事件 */
    private List<String> await() throws InterruptedException {
        // Waits at most 15 seconds; on timeout the returned list holds whatever arrived, so the
        // equality assertions fail instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!events.contains("result") && !events.contains("fail") && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Copies before clearing so the next call in the same test starts with an empty list.
        List<String> got = new ArrayList<>(events);
        events.clear();
        return got;
    }

    private void assertAccepted(String appId, String userId) {
        // Joining both ids into one string makes a failure show appId and userId together.
        assertEquals(appId + " " + userId, result[0] + " " + result[1]);
        assertTrue(stub.verify(result[0], result[1], result[2], result[3]));
    }

    @Test
    public void authToYBG() throws Exception {
        SSOLoginUtils.authToYBG("alice", listener);
        // Unlike auth, no start event is expected here.
        assertEquals(List.of("result"), await());
        assertAccepted(SsoStub.PORTAL_APP_ID, "alice");
        SSOLoginUtils.authToYBG("", listener);
        assertEquals(List.of("fail"), await());
        SSOLoginUtils.AuthToYBGTask task = new SSOLoginUtils.AuthToYBGTask();
        task.setAuthResultListener(listener);
        // Called directly on the test thread, so events is checked at once without await; a
        // non-JSON body is expected to end in fail.
        task.onPostExecute("<html>error</html>");
        assertEquals(List.of("fail"), events);
    }

    @Test
    public void auth() throws Exception {
        SSOLoginUtils.auth("bob", listener);
        assertEquals(List.of("start", "result"), await());
        assertAccepted(SSOLoginUtils.APPID, "bob");
    }

    @Test
    public void getAuth() throws Exception {
        // The stub registers this token for APPID, so only this token and timestamp can pass its
        // verify.
        Map<String, Object> issued = stub.issue(SSOLoginUtils.APPID);
        long time = (Long) issued.get("timestamp");
        SSOLoginUtils.getAuth("carol", (String) issued.get("token"), time, listener);
        assertEquals(List.of("result"), await());
        assertAccepted(SSOLoginUtils.APPID, "carol");
        SSOLoginUtils.getAuth("carol", "never-issued", time, listener);
        assertEquals(List.of("fail"), await());
    }

    @Test
    public void sessionKeyOnlyInLoginModeOne() {
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Pixel 7 Pro");
        SessionManager.newInstance().setSessionKey("key-1");
        SessionManager.newInstance().setLoginMode(0);
        Map<String, String> params = SSOLoginUtils.AuthToYBGTask.getGeneralParams();
        // Expects the spaces in the model name to be replaced by underscores.
        assertEquals("Pixel_7_Pro", params.get("model"));
        assertFalse(params.containsKey("session_key"));
        SessionManager.newInstance().setLoginMode(1);
        assertEquals("key-1", SSOLoginUtils.AuthToYBGTask.getGeneralParams().get("session_key"));
    }

    @Test
    public void authFailsWhenServerIsDown() throws Exception {
        // Stopped before the call so the request cannot reach the stub and the listener is
        // expected to get start then fail.
        stub.stop();
        SSOLoginUtils.auth("dave", listener);
        assertEquals(List.of("start", "fail"), await());
    }
}

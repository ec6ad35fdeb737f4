/*
 * Keeps the login mode and session key in one process-wide instance.
 */
package common.core;

/**
 * 应用的会话:登录模式和 session_key,由应用登录后设置
 */
public class SessionManager {

    /**
     * Created eagerly, so newInstance never builds a second object despite its name.
     */
    private static final SessionManager INSTANCE = new SessionManager();

    private int loginMode;
    /**
     * Stays null, and loginMode stays 0, until the setters run.
     */
    private String sessionKey;

    public static SessionManager newInstance() {
        return INSTANCE;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}

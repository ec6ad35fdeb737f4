/*
 * Holds a response code and a nested Data record with app id, user id, token and signature,
 * readable through public fields or getters.
 */
package common.core;

public class AuthResult {
    public String code;
    public Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * A static nested class, so it can be created without an enclosing AuthResult.
     */
    public static class Data {
        public String appId;
        public String userId;
        public String token;
        public String signature;

        public String getAppId() {
            return appId;
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        public String getSignature() {
            return signature;
        }
    }
}

/*
 * Holds a response code and a nested Data record with a token and its numeric timestamp.
 */
package common.core;

public class TokenResult {
    public String code;
    public Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        public String token;
        /**
         * A long, so millisecond epoch values fit without overflow.
         */
        public long timestamp;

        public String getToken() {
            return token;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}

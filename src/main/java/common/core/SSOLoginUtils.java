/*
 * Single sign-on helpers that fetch login parameters on background AsyncTasks and report them
 * through OnAuthResultListener. authToYBG sends device details plus a user name in one POST and
 * passes the four values from the reply straight to the listener. auth chains two requests:
 * SSOGetTokenTask fetches a token and timestamp, then getAuth starts AuthTask, which signs app id,
 * user id, token and timestamp with SHA-1, posts them, and reports the returned user id with that
 * local signature. Each call builds new task objects, and results arrive in onPostExecute on the
 * main thread.
 */
package common.core;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import common.util.PhoneStateUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * SSO单点登录类
 */
public class SSOLoginUtils {

    /**
     * Used in the token query string, in the auth form, as the first part of the signed text, and
     * as the app id handed to authResult on the two-step path.
     */
    public static final String APPID = "YOUR_APP_ID";

    /**
     * 通过用户名获取单点登录参数
     */
    public static void authToYBG(String loginName, OnAuthResultListener authResultListener) {
        // A new task is built per call because an AsyncTask instance can only be executed once.
        AuthToYBGTask authToYBGTask = new AuthToYBGTask();
        authToYBGTask.setAuthResultListener(authResultListener);
        authToYBGTask.execute(loginName);
    }

    /**
     * Only the two-step auth path calls onStart; authToYBG goes straight to authResult or onFail.
     */
    public interface OnAuthResultListener {
        void onStart();
        void authResult(String appId,String userId,String token,String signature);
        void onFail();
    }

    /**
     * 调取合作方登录授权接口
     * @param userid
     * @param onAuthResultListener
     */
    public static void auth(final String userid, final OnAuthResultListener onAuthResultListener) {
        // Called synchronously on the caller's thread, before any network request starts.
        onAuthResultListener.onStart();
        SSOGetTokenTask task = new SSOGetTokenTask();
        task.setListener(new SSOGetTokenTask.OnSSOGetTokenListener() {
            @Override
            public void ssoGetToken(String token, long createTime) {
                // Chains the second request only after the token arrives, so the token and its
                // timestamp feed the signature.
                getAuth(userid, token, createTime, onAuthResultListener);
            }
            @Override
            public void onFail() {
                onAuthResultListener.onFail();
            }
        });
        task.execute();
    }

    /**
     * The user id is sent to the server; the reported user id is the one the server returns, and
     * the token passed in is echoed back unchanged.
     */
    public static void getAuth(String userid, final String token, long createTime, final OnAuthResultListener onAuthResultListener) {
        AuthTask authTask = new AuthTask();
        authTask.setListener(new AuthTask.OnAuthListener() {
            @Override
            public void auth(String userId, String signature) {
                onAuthResultListener.authResult(APPID,userId,token,signature);
            }
            @Override
            public void onFail() {
                onAuthResultListener.onFail();
            }
        });
        // Parameter order matters: doInBackground reads index 0 as user id, 1 as token and 2 as
        // the timestamp text.
        authTask.execute(userid, token, String.valueOf(createTime));
    }

    static class AuthToYBGTask extends AsyncTask<String, Void, String> {
        static final String URL = "http://sso-portal.example/mobileapi/public/ssoYbg3/getParams.do";
        private OnAuthResultListener authResultListener;

        public void setAuthResultListener(OnAuthResultListener authResultListener) {
            this.authResultListener = authResultListener;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> keys = getGeneralParams();
            // The user name is added on top of the shared device fields, so it overrides nothing
            // in them.
            keys.put("userName", params[0]);
            return NetUtils.post(URL,keys);
        }

        public static Map<String,String> getGeneralParams(){
            Map<String, String> keys = new HashMap<String, String>();
            // Spaces in the model are replaced with underscores, e.g. "Pixel 7" becomes "Pixel_7".
            keys.put("model", PhoneStateUtil.getPhoneModel().replace(" ","_"));
            keys.put("equipmentSystem", String.valueOf(PhoneStateUtil.getOsVersion()));
            keys.put("version", String.valueOf(PhoneStateUtil.getAppVersion()));
            keys.put("imei", String.valueOf(PhoneStateUtil.IMEI));
            keys.put("ip", String.valueOf(PhoneStateUtil.getLocalIpAddress()));
            keys.put("sblx", "android");
            // 登录模式为 1 时附带 session_key
            if(SessionManager.newInstance().getLoginMode() == 1){
                keys.put("session_key", String.valueOf(SessionManager.newInstance().getSessionKey()));
            }
            return keys;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if(!TextUtils.isEmpty(result)){
                    if(authResultListener != null){
                        // A parse error or a null data block throws and is handled by the catch
                        // below as a failure.
                        AuthResult authResult = JSON.parseObject(result, AuthResult.class);
                        // Code "0" is the only success value; a null parse result or any other
                        // code reports failure.
                        if(authResult != null && authResult.getCode().equals("0")){
                            authResultListener.authResult(authResult.getData().getAppId(),authResult.getData().getUserId(),authResult.getData().getToken(),authResult.getData().getSignature());
                        }else{
                            authResultListener.onFail();
                        }
                    }
                }else{
                    // An empty or null reply counts as a failure.
                    if(authResultListener != null){
                        authResultListener.onFail();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(authResultListener != null){
                    authResultListener.onFail();
                }
            }
        }
    }

    static class SSOGetTokenTask extends AsyncTask<Void, Void, String> {
        static final String URL = "http://203.0.113.10/mobileapi/open/appsso/token";

        public interface OnSSOGetTokenListener{
            void ssoGetToken(String token,long timestamp);
            void onFail();
        }

        private OnSSOGetTokenListener listener;

        public void setListener(OnSSOGetTokenListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            return NetUtils.get(URL + "?appId=" + APPID);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Logs only the reply length, reporting 0 when the reply is null.
                Log.e("输出接口返回的内容", "length=" + (result == null ? 0 : result.length()));

                if(!TextUtils.isEmpty(result)){
                    TokenResult tokenResult = JSON.parseObject(result, TokenResult.class);
                    // A successful reply must carry data with a token and a numeric timestamp,
                    // which the caller uses in the signature.
                    if (tokenResult.getCode().equals("0")) {
                        if (listener != null) {
                            listener.ssoGetToken(tokenResult.getData().getToken(), tokenResult.getData().getTimestamp());
                        }
                    }else {
                        listener.onFail();
                    }
                }else{
                    if (listener != null) {
                        listener.onFail();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFail();
                }
            }
            super.onPostExecute(result);
        }

    }

    static class AuthTask extends AsyncTask<String, Void, String> {
        private static final String URL = "http://203.0.113.10/mobileapi/open/appsso/auth";
        private OnAuthListener listener;
        /**
         * Set in doInBackground and read again in onPostExecute, so the signature reported on
         * success is the one that was sent.
         */
        private String signature;

        public interface OnAuthListener{
            void auth(String userId,String signature);
            void onFail();
        }

        public void setListener(OnAuthListener listener) {
            this.listener = listener;
        }

        /**
         * Emits two lowercase hex characters per byte, high nibble first, so a 20-byte SHA-1
         * digest becomes 40 characters.
         */
        private static String convertToHex(byte[] data) {
            StringBuilder buf = new StringBuilder();
            for (byte aData : data) {
                // The unsigned shift plus mask gives the high nibble even for negative bytes: byte
                // 0xAF (-81) yields 0xA here.
                int halfbyte = (aData >>> 4) & 0x0F;
                int two_halfs = 0;
                do {
                    // Nibbles 0-9 map to '0'-'9' and 10-15 to 'a'-'f'; for 0xAF the loop appends
                    // 'a', then 'f'.
                    buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                    halfbyte = aData & 0x0F;
                } while (two_halfs++ < 1);
            }
            return buf.toString();
        }

        public String sha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // The text is encoded as UTF-8 before hashing, so non-ASCII ids hash by their UTF-8
            // bytes.
            byte[] textBytes = text.getBytes("UTF-8");
            md.update(textBytes, 0, textBytes.length);
            return convertToHex(md.digest());
        }


        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("appId", APPID);
            map.put("userId", params[0]);
            map.put("token", params[1]);

            try {
                // Joins the parts with no separator, e.g. app id "A", user "u1", token "t9", time
                // 123 hash the text "Au1t9123". If hashing throws, signature keeps its earlier
                // value.
                signature = sha1(APPID + params[0] + params[1] + params[2]);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            map.put("signature", signature);
            // Logs only the parameter names, not their values.
            Log.e("打印auth参数", JSON.toJSONString(map.keySet()));
            return NetUtils.post(URL, map);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Appending "" turns a null reply into the text "null" for logging.
                Log.e("输出auth接口返回的内容", result + "");

                if(!TextUtils.isEmpty(result)){
                    Auth auth = JSON.parseObject(result, Auth.class);
                    if (auth.code.equals("0")) {
                        if (listener != null) {
                            // data holds the user id string returned by the server.
                            listener.auth(auth.data, signature);
                        }
                    }else {
                        listener.onFail();
                    }
                }else{
                    if (listener != null) {
                        listener.onFail();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFail();
                }
            }
            super.onPostExecute(result);
        }
    }
}

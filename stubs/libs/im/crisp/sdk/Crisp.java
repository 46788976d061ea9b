/*
 * STAND-IN for the Crisp chat SDK (im.crisp.sdk.Crisp with its Session and User parts), which no
 * registry here serves. Not the vendor's code: it keeps the website id and the chat user's details
 * in memory, opens no connection, and ends the session (forgets the user) when asked.
 */
package im.crisp.sdk;

import android.content.Context;

public class Crisp {

    private static Crisp instance;

    private Context context;
    private String websiteId;

    private Crisp(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new Crisp(context.getApplicationContext());
        }
    }

    /**
     * Null until initialize has been called.
     */
    public static synchronized Crisp getInstance() {
        return instance;
    }

    /**
     * Only stored and never read; the library uses the id to reach that website's chat.
     */
    public synchronized void setWebsiteId(String websiteId) {
        this.websiteId = websiteId;
    }

    public static class Session {

        /**
         * Ends the current chat session: the user's details are forgotten.
         */
        public static void reset() {
            User.clear();
        }
    }

    public static class User {

        /**
         * Kept in memory only and never sent, unlike the library, which hands them to the chat
         * session.
         */
        private static String nickname;
        private static String phone;
        private static String email;

        public static synchronized void setNickname(String value) {
            nickname = value;
        }

        public static synchronized void setPhone(String value) {
            phone = value;
        }

        public static synchronized void setEmail(String value) {
            email = value;
        }

        static synchronized void clear() {
            nickname = null;
            phone = null;
            email = null;
        }
    }
}

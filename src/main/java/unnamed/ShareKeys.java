/*
 * String keys for share and mail parameters, read through static getters on a nested singleton
 * that is also reachable as ShareKeys.KEYS.
 */
package unnamed;

public interface ShareKeys {
    final class ShareKeyConstants{
        static final ShareKeyConstants INSTANCE = new ShareKeyConstants();
        /**
         * The host, port and user keys have no getters, so only this nested class can read them.
         */
        private static final String hostKey = "host";
        private static final String portKey = "port";
        private static final String userKey = "user";
        private ShareKeyConstants(){}
        /**
         * Unlike the three keys above, these are not final; each getter returns the field's
         * current value.
         */
        private static String fromKey = "from";
        private static String subjectKey = "subject";
        private static String htmlKey = "html";
        private static String textKey = "text";
        private static String toKey = "to";
        private static String ccKey = "cc";
        private static String bccKey = "bcc";
        private static String attachmentsKey = "attachments";
        private static String tokenKey = "token";

        public static String getFromKey() {
            return fromKey;
        }
        public static String getSubjectKey() {
            return subjectKey;
        }
        public static String getHtmlKey() {
            return htmlKey;
        }
        public static String getTextKey() {
            return textKey;
        }
        public static String getToKey() {
            return toKey;
        }
        public static String getCcKey() {
            return ccKey;
        }
        public static String getBccKey() {
            return bccKey;
        }
        public static String getAttachmentsKey() {
            return attachmentsKey;
        }
        public static String getTokenKey() {
            return tokenKey;
        }
    }

    /**
     * Interface fields are implicitly public static final, so every caller shares this one
     * instance. Because the getters are static, it is only another way to reach them.
     */
    ShareKeyConstants KEYS = ShareKeys.ShareKeyConstants.INSTANCE;

}

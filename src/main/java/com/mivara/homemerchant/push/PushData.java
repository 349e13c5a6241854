/*
 * Plain holder of one push message, read by walking getBody, getCustom, getExtras and
 * getPushContent in turn, or getExtra at the top. A level whose key was never filled in stays
 * null, so each step needs a null check before the next.
 */
package com.mivara.homemerchant.push;

/**
 * 推送消息（PushService 转交的 JSON）：
 * {"body":{"custom":{"extras":{"pushType":1,"pushContent":{...},"download_link":"..."}}},"extra":{...}}
 * A message without body.custom carries an upgrade's download_link in extra.
 */
public class PushData {

    private PushBody body;
    private PushExtra extra;

    public PushBody getBody() {
        return body;
    }

    public PushExtra getExtra() {
        return extra;
    }

    public static class PushBody {
        private PushCustom custom;

        public PushCustom getCustom() {
            return custom;
        }
    }

    public static class PushCustom {
        /**
         * The inner extras share the PushExtra type with the top-level extra, so both are read
         * through the same getters.
         */
        private PushExtra extras;

        public PushExtra getExtras() {
            return extras;
        }
    }

    /**
     * pushType is one of PushMessageReceiver.TYPE_*.
     */
    public static class PushExtra {
        private int pushType;
        private PushContent pushContent;
        private String download_link;

        public int getPushType() {
            return pushType;
        }

        /**
         * pushType and download_link are the only fields with setters, so code can fill in an
         * extra by hand as well as read one.
         */
        public void setPushType(int pushType) {
            this.pushType = pushType;
        }

        public PushContent getPushContent() {
            return pushContent;
        }

        public String getDownload_link() {
            return download_link;
        }

        public void setDownload_link(String download_link) {
            this.download_link = download_link;
        }
    }

    /**
     * title reads "<sender>: <message>"; roleid and uid name the chat partner, announceid the
     * announcement.
     */
    public static class PushContent {
        /**
         * All content fields are kept as strings, ids included.
         */
        private String announceid;
        private String roleid;
        private String uid;
        private String title;

        public String getAnnounceid() {
            return announceid;
        }

        public String getRoleid() {
            return roleid;
        }

        public String getUid() {
            return uid;
        }

        public String getTitle() {
            return title;
        }
    }
}

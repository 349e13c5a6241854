/*
 * Wraps one private SharedPreferences file with typed getters and setters for login state, version
 * data, device and push settings, cached JSON objects and one-shot refresh flags. Most keys are
 * scoped to the current user by appending roleId, "_" and uid, read fresh on every call. setRoleId
 * and setUid must therefore run before per-user values are written or read. With role "2" and uid
 * "105", "Chat_isrefresh" becomes "Chat_isrefresh2_105"; with neither set it is "Chat_isrefresh_".
 * One Editor lasts for the object's life. Each setter flushes it with commit, which writes
 * synchronously, or apply, which writes in the background.
 */
package com.mivara.homemerchant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserPrefs {
    /**
     * Every UserPrefs instance opens this same file name, so all instances share one set of
     * values.
     */
    private String prefsName = "DEYIJIA";
    private SharedPreferences prefs;
    /**
     * Every setter reuses this editor. A change staged on it is sent by whichever method calls
     * commit or apply next.
     */
    private SharedPreferences.Editor editor;

    public UserPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, which limits the file to this app.
        this.prefs = context.getSharedPreferences(this.prefsName, 0);
        this.editor = this.prefs.edit();
    }

    /**
     * Wipes every key in the file, login state and all users' data included.
     */
    public void clearAll() {
        this.editor.clear();
        this.editor.commit();
    }

    /**
     * Reads the key exactly as given, with no user suffix, and returns null when it is absent.
     */
    public String getRawValue(String key) {
        return this.prefs.getString(key, null);
    }

    /**
     * Stored as a string; needsUpdate parses it back as a number.
     */
    public void setVersionCode(String version) {
        this.editor.putString("version_code", version);
        this.editor.commit();
    }

    public String getVersionCode() {
        return this.prefs.getString("version_code", null);
    }

    public void setVersionName(String version) {
        this.editor.putString("version_name", version);
        this.editor.apply();
    }

    public String getVersionName() {
        return this.prefs.getString("version_name", null);
    }

    /**
     * Each mark method sets a per-user flag to true. The matching consume method reads the flag
     * and resets it to false in one call, so each mark is seen by at most one consumer.
     */
    public void markFundRefresh() {
        this.editor.putBoolean("Fund_isrefresh" + getRoleId() + "_" + getUid(), true);
        this.editor.commit();
    }

    public void markMesgRefresh() {
        this.editor.putBoolean("Mesg_isrefresh" + getRoleId() + "_" + getUid(), true);
        this.editor.commit();
    }

    public void markChatRefresh() {
        this.editor.putBoolean("Chat_isrefresh" + getRoleId() + "_" + getUid(), true);
        this.editor.commit();
    }

    /**
     * Reads before resetting, so the flag is returned as it was and a second call right after
     * returns false.
     */
    public boolean consumeChatRefresh() {
        boolean flag = this.prefs.getBoolean("Chat_isrefresh" + getRoleId() + "_" + getUid(), false);
        this.editor.putBoolean("Chat_isrefresh" + getRoleId() + "_" + getUid(), false);
        this.editor.commit();
        return flag;
    }

    public boolean consumeMesgRefresh() {
        boolean flag = this.prefs.getBoolean("Mesg_isrefresh" + getRoleId() + "_" + getUid(), false);
        this.editor.putBoolean("Mesg_isrefresh" + getRoleId() + "_" + getUid(), false);
        this.editor.commit();
        return flag;
    }

    public boolean consumeFundRefresh() {
        boolean flag2 = this.prefs.getBoolean("Fund_isrefresh" + getRoleId() + "_" + getUid(), false);
        this.editor.putBoolean("Fund_isrefresh" + getRoleId() + "_" + getUid(), false);
        this.editor.commit();
        return flag2;
    }

    public boolean consumeMainRefresh() {
        boolean flag = prefs.getBoolean("Main_isrefresh" + getRoleId() + "_" + getUid(), false);
        editor.putBoolean("Main_isrefresh" + getRoleId() + "_" + getUid(), false);
        editor.commit();
        return flag;
    }

    public void markMainRefresh() {
        editor.putBoolean("Main_isrefresh" + getRoleId() + "_" + getUid(), true);
        editor.commit();
    }

    public void markDetailRefresh() {
        editor.putBoolean("Detail_isrefresh" + getRoleId() + "_" + getUid(), true);
        editor.commit();
    }

    public boolean consumeDetailRefresh() {
        boolean flag = prefs.getBoolean("Detail_isrefresh" + getRoleId() + "_" + getUid(), false);
        editor.putBoolean("Detail_isrefresh" + getRoleId() + "_" + getUid(), false);
        editor.commit();
        return flag;
    }

    /**
     * Reads the detail flag without clearing it, unlike consumeDetailRefresh.
     */
    public boolean peekDetailRefresh() {
        return prefs.getBoolean("Detail_isrefresh" + getRoleId() + "_" + getUid(), false);
    }

    public void markReportRefresh() {
        editor.putBoolean("Report_isrefresh" + getRoleId() + "_" + getUid(), true);
        editor.commit();
    }

    public boolean consumeReportRefresh() {
        boolean flag = prefs.getBoolean("Report_isrefresh" + getRoleId() + "_" + getUid(), false);
        editor.putBoolean("Report_isrefresh" + getRoleId() + "_" + getUid(), false);
        editor.commit();
        return flag;
    }

    public void markReportOtherRefresh() {
        editor.putBoolean("Report_isrefreshOther" + getRoleId() + "_" + getUid(), true);
        editor.commit();
    }

    public boolean consumeReportOtherRefresh() {
        boolean flag = prefs.getBoolean("Report_isrefreshOther" + getRoleId() + "_" + getUid(), false);
        editor.putBoolean("Report_isrefreshOther" + getRoleId() + "_" + getUid(), false);
        editor.commit();
        return flag;
    }

    /**
     * Holds an int rather than a flag; -1 is the reset value, meaning nothing is pending.
     */
    public void setReportDelRefresh(int type) {
        editor.putInt("report_del_isrefresh" + getRoleId() + "_" + getUid(), type);
        editor.commit();
    }

    /**
     * Returns the stored type once, then -1 until setReportDelRefresh runs again.
     */
    public int consumeReportDelRefresh() {
        int flag = prefs.getInt("report_del_isrefresh" + getRoleId() + "_" + getUid(), -1);
        editor.putInt("report_del_isrefresh" + getRoleId() + "_" + getUid(), -1);
        editor.commit();
        return flag;
    }

    /**
     * Defaults to true until setFirst20 writes a value. This key is not user-scoped.
     */
    public boolean isFirst20() {
        return prefs.getBoolean("first20", true);
    }

    public void setFirst20(boolean flag) {
        editor.putBoolean("first20", flag);
        editor.commit();
    }

    public String getDeviceToken() {
        return prefs.getString("device_token" + getRoleId() + "_" + getUid(), null);
    }

    public void setDeviceToken(String deviceToken) {
        editor.putString("device_token" + getRoleId() + "_" + getUid(), deviceToken);
        editor.commit();
    }

    private void putUserValue(String key, String value) {
        editor.putString(key + getRoleId() + "_" + getUid(), value);
        editor.commit();
    }

    public void saveUserString(String key, String value) {
        editor.putString(key + getRoleId() + "_" + getUid(), value);
        editor.commit();
    }

    /**
     * Gson serializes the object with the given type, so generic types such as lists keep their
     * element type. getUserObject reads the JSON back from the user-scoped key.
     */
    public void saveUserObject(String key, Object object, Type type) {
        String objectString = new Gson().toJson(object, type);
        editor.putString(key + getRoleId() + "_" + getUid(), objectString);
        editor.commit();
    }

    /**
     * Stores under the bare key, shared by all users. clearCache removes any key starting with
     * "http", whichever method wrote it.
     */
    public void saveObject(String key, Object object, Type type) {
        String objectString = new Gson().toJson(object, type);
        editor.putString(key, objectString);
        editor.commit();
    }

    private String getUserValue(String key) {
        return prefs.getString(key + getRoleId() + "_" + getUid(), null);
    }

    /**
     * Returns the user-scoped value and then removes it, because putString with null acts as
     * remove in SharedPreferences.Editor.
     */
    public String consumeUserValue(String key) {
        String v = prefs.getString(key + getRoleId() + "_" + getUid(), null);
        saveUserString(key, null);
        return v;
    }

    /**
     * Returns null when nothing is stored, since Gson.fromJson gives null for null input. The
     * caller casts the result to the type it passed.
     */
    public Object getUserObject(String key, Type type) {
        return new Gson().fromJson(getUserValue(key), type);
    }

    public Object getObject(String key, Type type) {
        return new Gson().fromJson(getRawValue(key), type);
    }

    /**
     * Keeps a most-recent-first list of names for each otherid, not for each user, as a JSON array
     * under "names_" + otherid. A name already present leaves the list as it is. A new name goes
     * in front: ["a","b"] plus "c" becomes ["c","a","b"].
     */
    public void addName(String username, String otherid) {
        String[] names = getNames(otherid);
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(username)) {
                    return;
                }
            }
        }
        Gson jsonParser = new Gson();
        // The raw-string check chooses between starting a one-element array and growing the stored
        // one.
        if (this.prefs.getString("names_" + otherid, null) == null) {
            this.editor.putString("names_" + otherid, jsonParser.toJson(new String[]{username}));
        } else {
            names = getNames(otherid);
            String[] newNames = new String[(names.length + 1)];
            newNames[0] = username;
            for (int i2 = 0; i2 < names.length; i2++) {
                newNames[i2 + 1] = names[i2];
            }
            this.editor.putString("names_" + otherid, jsonParser.toJson(newNames));
        }
        this.editor.commit();
    }

    /**
     * Returns null when nothing is stored for otherid. The TypeToken gives Gson the array type to
     * build.
     */
    public String[] getNames(String otherid) {
        Gson jsonparser = new Gson();
        Type type = new TypeToken<String[]>() {
        }.getType();
        String value = this.prefs.getString("names_" + otherid, null);
        if (value == null) {
            return null;
        }
        return (String[])jsonparser.fromJson(value, type);
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    public void setUsername(String username) {
        editor.putString("username", username);
        editor.commit();
    }

    public String getRoleId() {
        return prefs.getString("roleid", "");
    }

    public void setRoleId(String roleid) {
        editor.putString("roleid", roleid);
        editor.commit();
    }

    public String getUuid() {
        return prefs.getString("UUID", "");
    }

    /**
     * Written with apply, so this process sees the value at once and the disk write happens later.
     */
    public void setUuid(String uuid) {
        editor.putString("UUID", uuid);
        editor.apply();
    }

    public String getUid() {
        return prefs.getString("uid", "");
    }

    public void setUid(String uid) {
        editor.putString("uid", uid);
        editor.commit();
    }

    public String getCompanyName() {
        return prefs.getString("CompanyName", "");
    }

    public void setCompanyName(String CompanyName) {
        editor.putString("CompanyName", CompanyName);
        editor.commit();
    }

    /**
     * isFirstStart defaults to true and stays true until this stores false.
     */
    public void setFirstStartDone() {
        editor.putBoolean("is_first_start", false);
        editor.commit();
    }

    public boolean isServiceShown() {
        return prefs.getBoolean("showservice", false);
    }

    public void setServiceShown(boolean isshowservice) {
        editor.putBoolean("showservice", isshowservice);
        editor.apply();
    }

    public boolean isFirstStart() {
        return prefs.getBoolean("is_first_start", true);
    }

    /**
     * True when no version code is stored. Otherwise true only if AppUtil.getVersionCode
     * reports a larger number: stored "12" with app code 13 gives true, and 13 gives false. A
     * stored string that is not numeric makes Double.valueOf throw NumberFormatException.
     */
    public boolean needsUpdate(Context ctx) {
        String vcode = getVersionCode();
        if (vcode == null) {
            return true;
        }
        double cur = Double.valueOf(vcode).doubleValue();
        double appv = AppUtil.getVersionCode(ctx);
        if (!(appv > cur)) {
            return false;
        }
        return true;
    }

    /**
     * With nothing stored, the versionCode is compared against -1.
     */
    public boolean isIgnoredVersion(int versionCode) {
        return versionCode == prefs.getInt("IgnoreVersion", -1);
    }

    public void setIgnoreVersion(int versionCode) {
        editor.putInt("IgnoreVersion", versionCode);
        editor.apply();
    }

    public void setPushEnabled(boolean flag) {
        editor.putBoolean("is_push" + getRoleId() + "_" + getUid(), flag);
        editor.commit();
    }

    /**
     * Push is on by default for each user until setPushEnabled stores false.
     */
    public boolean isPushEnabled() {
        return prefs.getBoolean("is_push" + getRoleId() + "_" + getUid(), true);
    }

    public void markReadFlag() {
        editor.putBoolean("is_read_b" + getRoleId() + "_" + getUid(), true);
        editor.commit();
    }

    public boolean consumeReadFlag() {
        boolean flag = prefs.getBoolean("is_read_b" + getRoleId() + "_" + getUid(), false);
        editor.putBoolean("is_read_b" + getRoleId() + "_" + getUid(), false);
        editor.commit();
        return flag;
    }

    /**
     * Joins role and uid as "role_uid" on both sides, so both ids must exactly match the stored
     * ones.
     */
    public boolean isSameUser(String uid, String roleid) {
        return new StringBuffer(roleid + "_" + uid).toString().equals(new StringBuffer(getRoleId() + "_" + getUid()).toString());
    }

    public void setLogoUrl(String logo) {
        editor.putString("logoUrl" + getRoleId() + "_" + getUid(), logo);
        editor.commit();
    }

    public String getLogoUrl() {
        return prefs.getString("logoUrl" + getRoleId() + "_" + getUid(), null);
    }

    public void setTrendsFresh(boolean isflag) {
        editor.putBoolean("isTrendsFresh_" + getRoleId() + "_" + getUid(), isflag);
        editor.apply();
    }

    /**
     * Unlike the consume methods, reading this flag does not clear it.
     */
    public boolean isTrendsFresh() {
        return prefs.getBoolean("isTrendsFresh_" + getRoleId() + "_" + getUid(), false);
    }

    /**
     * Stored under one fixed key, shared by all users.
     */
    public void setHead(String head) {
        editor.putString("head_", head);
        editor.apply();
    }

    public String getHead() {
        return prefs.getString("head_", null);
    }

    public void setChannelId(String channelId) {
        editor.putString("channelId_" + getRoleId() + "_" + getUid(), channelId);
        editor.commit();
    }

    public String getChannelId() {
        return prefs.getString("channelId_" + getRoleId() + "_" + getUid(), null);
    }

    public void setDeviceTags(String tags) {
        editor.putString("device_tags", tags);
        editor.apply();
    }

    public String getDeviceTags() {
        return prefs.getString("device_tags", null);
    }

    public void setDownloadReference(long reference) {
        editor.putLong("MyDownloadReference", reference);
        editor.apply();
    }

    /**
     * -1 means no reference has been stored.
     */
    public long getDownloadReference() {
        return prefs.getLong("MyDownloadReference", -1);
    }

    /**
     * Exposes the underlying store, so callers can read keys or listen for changes directly,
     * without the user suffix.
     */
    public SharedPreferences getPrefs() {
        return prefs;
    }

    public void setStage(String number) {
        editor.putString("stage" + getRoleId() + "_" + getUid(), number);
        editor.commit();
    }

    /**
     * Reads the stage, then removes it through setStage(null): a read-once value like
     * consumeUserValue.
     */
    public String consumeStage() {
        String flag = prefs.getString("stage" + getRoleId() + "_" + getUid(), null);
        setStage(null);
        return flag;
    }


    public void setOrderId(String number) {
        editor.putString("order_id" + getRoleId() + "_" + getUid(), number);
        editor.commit();
    }

    /**
     * Same read-once pattern as consumeStage.
     */
    public String consumeOrderId() {
        String flag = prefs.getString("order_id" + getRoleId() + "_" + getUid(), null);
        setOrderId(null);
        return flag;
    }

    /**
     * Login needs the islogin flag plus a non-empty uid and roleId; the flag alone is not enough.
     */
    public boolean isLoggedIn() {
        return prefs.getBoolean("islogin", false) && !TextUtils.isEmpty(getUid()) && !TextUtils.isEmpty(getRoleId());
    }

    public void unbind() {
        editor.putBoolean("is_bind_" + getRoleId() + "_" + getUid(), false);
        editor.commit();
    }

    /**
     * Binding state is per user, so isBound must use the same ids that bind or unbind wrote under.
     */
    public void bind() {
        editor.putBoolean("is_bind_" + getRoleId() + "_" + getUid(), true);
        editor.commit();
    }

    /**
     * islogin is global, not user-scoped; isLoggedIn combines it with the ids.
     */
    public void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean("islogin", isLoggedIn);
        editor.commit();
    }

    public boolean isBound() {
        return prefs.getBoolean("is_bind_" + getRoleId() + "_" + getUid(), false);
    }

    public boolean isLogoutPending() {
        return prefs.getBoolean("logout_pending", false);
    }

    public void setLogoutPending(boolean flag) {
        editor.putBoolean("logout_pending", flag);
        editor.commit();
    }

    public boolean isMessageOn() {
        return prefs.getBoolean("is_message" + getRoleId() + "_" + getUid(), false);
    }

    /**
     * Reads the current value, false when unset, and stores the opposite, so the first toggle
     * turns it on.
     */
    public void toggleMessageState() {
        editor.putBoolean("is_message" + getRoleId() + "_" + getUid(), !isMessageOn());
        editor.commit();
    }

    public void setSessionStatus(int status) {
        editor.putInt("session_status" + getRoleId() + "_" + getUid(), status);
        editor.commit();
    }

    /**
     * Removes the cached responses of every user. They are the keys saveUserObject stores under a
     * request URL; login state and the other settings stay.
     */
    public void clearCache() {
        // Removals are staged on the editor and applied only by the commit after the loop, so the
        // map being iterated does not change during the loop.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("http")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}

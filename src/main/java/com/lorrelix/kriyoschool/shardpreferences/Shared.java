/*
 * Stores the app's small pieces of state in the private SharedPreferences file School_STORAGE.
 * This covers login and access flags, the device push token, the signed-in user and current
 * school, contact and credential strings, the chosen driver, a favourites list, and demo and
 * tutorial flags. Shared has no instance fields, so every instance reads and writes the same data,
 * and callers can create one per use. Each setter opens the file and writes one key, mostly with
 * apply, which updates memory at once and writes to disk in the background; each getter returns a
 * fixed default when its key is absent. Objects and lists are kept as Gson JSON strings and
 * rebuilt on read. The first-time flag lives in a second file, Storage.
 */
package com.lorrelix.kriyoschool.shardpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.models.CheckAttemptsModel;
import com.lorrelix.kriyoschool.models.DriverModel;
import com.lorrelix.kriyoschool.models.Userdata;

import java.util.ArrayList;

public class Shared {
    /**
     * Name of the preferences file used by every method except the first-time flag pair; renaming
     * it makes values already saved unreachable.
     */
    public static final String PREFS_NAME = "School_STORAGE";


    /**
     * Writes the login flag; getKey reads it back and returns false until a value is saved or
     * after clearSharedPreferences runs.
     */
    public void saveKey(Context ctx, Boolean loginStatus) {

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("loginStatus", loginStatus);
        editor.apply();
    }

    public Boolean getKey(Context context) {
        SharedPreferences sharedPref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return (sharedPref.getBoolean("loginStatus", false));
    }

    /**
     * Removes every key in School_STORAGE, including login, user, school, token and flags, but
     * leaves the first-time flag in the Storage file untouched.
     */
    public void clearSharedPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public void saveDeviceId(Context ctx, String deviceId) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // The key is spelled devideid; getDeviceId reads the same spelling, and changing only one
        // of them loses the saved token.
        editor.putString("devideid", deviceId);
        editor.apply();
    }

    public String getDeviceId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Returns null until a token has been saved; MyFirebaseMessagingService.onNewToken is
        // where a new push token is written.
        return (sharedPref.getString("devideid", null));
    }

    /**
     * Stores the given string as it is, without parsing; getuserData expects it to be JSON that
     * Gson can map onto Userdata.
     */
    public void saveUser(Context ctx, String userModel) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("userdata", userModel);
        editor.apply();
    }

    public Userdata getuserData(Context context) {
        SharedPreferences sharedPref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json1 = sharedPref.getString("userdata", null);
        // Gson returns null for a null string, so this yields null when no user is stored; text
        // that is not valid JSON makes Gson throw.
        return gson.fromJson(json1, new TypeToken<Userdata>() {
        }.getType());
    }


    public void saveCurentSchool(Context ctx, Userdata.Details details) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // The school details are serialized to JSON with Gson and read back by getCurrentSchool,
        // which returns null when nothing is saved.
        editor.putString("schoolCurrent", new Gson().toJson(details));
        editor.apply();
    }

    public Userdata.Details getCurrentSchool(Context context) {
        SharedPreferences sharedPref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json1 = sharedPref.getString("schoolCurrent", null);
        return gson.fromJson(json1, new TypeToken<Userdata.Details>() {
        }.getType());
    }


    public void removeUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Only the user JSON is removed; the current school, login flag and other keys stay until
        // they are overwritten or cleared.
        editor.remove("userdata").apply();
    }

    public void setStarType(Context context, String postList) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // startype, time, type and stype are separate string keys, each with its own setter, a
        // getter that returns null when the key is absent, and a remover.
        editor.putString("startype", postList);
        editor.apply();
    }

    public String getStarType(Context context, String key) {

        SharedPreferences projectsKey = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return projectsKey.getString("startype", null);

    }

    public void removeStarType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("startype").apply();
    }


    public void saveActivityTime(Context context, String postList) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("time", postList);
        editor.apply();
    }

    public String getActivityTime(Context context, String key) {

        SharedPreferences projectsKey = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return projectsKey.getString("time", null);

    }

    public void removeActivityTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("time").apply();
    }

    //phone number

    public void savemobilenumber(Context ctx, String email) {

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // The argument is written under mobile, a key distinct from the userMobile key used by
        // saveUserMobile; getmobilenumber reads this one.
        editor.putString("mobile", email);
        editor.apply();
    }

    public String getmobilenumber(Context context, String key) {

        SharedPreferences projectsKey = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return projectsKey.getString("mobile", null);

    }

    //save password
    public void savepassword(Context ctx, String password) {

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Written under password exactly as given; getpassword returns it or null, and only
        // clearSharedPreferences removes it.
        editor.putString("password", password);
        editor.apply();
    }

    public String getpassword(Context context, String key) {

        SharedPreferences projectsKey = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return projectsKey.getString("password", null);

    }

    public void setactivity(Context context, String postList) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // type and stype are independent keys, so removing one with its remover leaves the other
        // in place.
        editor.putString("type", postList);
        editor.apply();
    }

    public String getactivity(Context context) {

        SharedPreferences projectsKey = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return projectsKey.getString("type", null);

    }

    public void removesetactivity(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("type").apply();
    }


    public void setsubactivity(Context context, String postList) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("stype", postList);
        editor.apply();
    }

    public String getsubactivity(Context context) {

        SharedPreferences projectsKey = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return projectsKey.getString("stype", null);

    }

    public void removesetsubactivity(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("stype").apply();
    }

    public void saveUserMobile(Context ctx, String mobile) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // userMobile and ccp are stored separately; getUserMobile and getCcp each return null
        // until their own value is saved.
        editor.putString("userMobile", mobile);
        editor.apply();
    }


    public void saveCcp(Context ctx, String mobile) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("ccp", mobile);
        editor.apply();
    }

    public String getCcp(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return (sharedPref.getString("ccp", null));
    }

    public String getUserMobile(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return (sharedPref.getString("userMobile", null));
    }

    public void saveDataToCheckAttempts(Context ctx, String data) {

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("data", data);
        // commit writes to disk synchronously before it returns, unlike the apply used elsewhere,
        // so the attempts data is on disk once this call ends.
        editor.commit();
    }


    public CheckAttemptsModel getDataToCheckAttempts(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json1 = sharedPref.getString("data", null);
        // Maps the JSON with the class object rather than a TypeToken, which is enough for a
        // non-generic type; returns null when nothing is saved.
        return gson.fromJson(json1, CheckAttemptsModel.class);
    }


    //SELECTED DRIVER

    public void selectedDriver(Context context, DriverModel postList) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // The driver is kept as Gson JSON under selectedDriver; getdriverdetails rebuilds a
        // DriverModel from it, and removedriverdetails deletes only this key.
        editor.putString("selectedDriver", new Gson().toJson(postList));
        editor.apply();
    }


    public DriverModel getdriverdetails(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json1 = sharedPref.getString("selectedDriver", null);
        return gson.fromJson(json1, new TypeToken<DriverModel>() {
        }.getType());


    }

    public void removedriverdetails(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("selectedDriver").apply();
    }

    public void setOpenColor(Context context, String postList) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Any string is accepted; getOpenColor returns it unchanged, or null if none was saved.
        editor.putString("openColor", postList);
        editor.apply();
    }

    public String getOpenColor(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return (sharedPref.getString("openColor", null));
    }

    public void saveAccessStatus(Context context, Boolean loginStatus) {

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Written to accessStatus, a key distinct from the loginStatus key of saveKey;
        // getAccessStatus defaults to false.
        editor.putBoolean("accessStatus", loginStatus);
        editor.apply();
    }

    public Boolean getAccessStatus(Context context) {
        SharedPreferences sharedPref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return (sharedPref.getBoolean("accessStatus", false));
    }


    //sms access and app version
    public void saveSMSAccess(boolean showSMS, Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Written to smsAccess; getSMSAccess returns false until true has been saved.
        editor.putBoolean("smsAccess", showSMS);
        editor.apply();

    }

    public Boolean getSMSAccess(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return (sharedPref.getBoolean("smsAccess", false));
    }

    public void savePlayStoreVer(Context ctx, String ver) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // The version is stored as plain text under version; getPlayStoreVer returns null until
        // one is saved, so callers that compare it must handle null.
        editor.putString("version", ver);
        editor.apply();
    }

    public String getPlayStoreVer(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return (sharedPref.getString("version", null));
    }

    // FRESH CHAT

    public void saveFreshChatRestoreID(Context ctx, String restoreID) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // The Freshchat restore ID is stored as given; getFreshChatRestoreID returns null until
        // one has been saved.
        editor.putString("restoreID", restoreID);
        editor.apply();

    }

    public String getFreshChatRestoreID(Context context) {
        SharedPreferences sharedPref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return (sharedPref.getString("restoreID", null));
    }

    public void saveFavList(Context context, ArrayList<String> favList) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // The list is kept as a JSON array string: a list holding a and b is stored as ["a","b"]
        // and read back by getFavList with a TypeToken for ArrayList of String.
        editor.putString("FavList", new Gson().toJson(favList));
        editor.apply();
    }

    public ArrayList<String> getFavList(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json1 = sharedPref.getString("FavList", null);
        // Returns null, not an empty list, when nothing has been saved, so callers must check
        // before adding to it.
        return gson.fromJson(json1, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public void removeFavList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("FavList").apply();
    }

    public void saveDemoUrl(Context ctx, String demoUrl) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // demoUrl is a plain string; getDemoUrl returns null when none has been saved.
        editor.putString("demoUrl", demoUrl);
        editor.apply();
    }

    public String getDemoUrl(Context context) {
        SharedPreferences sharedPref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return (sharedPref.getString("demoUrl", null));
    }

    public void saveDemoShowFlag(Context context, Boolean key) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("demoFlag", key);
        editor.apply();
    }

    public Boolean getDemoShowFlag(Context context) {
        SharedPreferences sharedPref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Defaults to true, so the demo counts as still to be shown until false is saved.
        return (sharedPref.getBoolean("demoFlag", true));
    }

    public void saveShowCaseFlag(Context context, Boolean key) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("showcased", key);
        editor.apply();
    }

    public Boolean getShowCaseFlag(Context context) {
        SharedPreferences sharedPref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Defaults to false, unlike the demo flag, so the showcase counts as not yet done until
        // true is saved.
        return (sharedPref.getBoolean("showcased", false));
    }


    public void saveFirstTimeFlag(Context ctx, Boolean isFirst) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        // Uses the Storage file rather than PREFS_NAME, so clearSharedPreferences does not reset
        // this flag.
        settings = ctx.getSharedPreferences("Storage", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("isFirstTime", isFirst);
        editor.apply();
    }

    public Boolean getFirstTimeFlag(Context ctx) {
        SharedPreferences sharedPref = ctx
                .getSharedPreferences("Storage", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports a first run until saveFirstTimeFlag stores
        // false.
        return (sharedPref.getBoolean("isFirstTime", true));
    }


}

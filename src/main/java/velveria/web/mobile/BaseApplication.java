package velveria.web.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

/**
 * State shared by the activities. What must outlive the process (folders, welcome answer, server
 * and login fields) lives in the default SharedPreferences, the same store the settings screen
 * writes; the rest is kept in memory for this run.
 */
public abstract class BaseApplication extends Application {

    private static BaseApplication instance = null;
    private static boolean debug = false;
    private Activity currentActivity = null;

    public abstract ArrayList getFileExtensions();

    protected abstract ArrayList getFileTypes();

    public boolean isSaveDownloads() {
        return preferences().getBoolean(getString(R.string.settings_save_download_key), false);
    }

    public boolean isCustomStorage() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        debug = false;
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    private static String readString(int keyId, String defaultValue) {
        return preferences().getString(instance.getString(keyId), defaultValue);
    }

    private static void writeString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * Fills the settings screen's defaults into the store, so that values never set read the same
     * everywhere.
     */
    public final void loadSettings(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.settings, false);
    }

    /** The dashboard layout is chosen by a resource: false by default, true on large screens. */
    public final boolean isSupported() {
        return getResources().getBoolean(R.bool.dashboard_layout);
    }

    public final String getDefaultFolder() {
        return readString(R.string.settings_default_folder_key, Environment.getExternalStorageDirectory().getPath());
    }

    public final boolean trySetDefaultFolder(String folder) {
        File file = new File(folder);
        return file.exists() && file.isDirectory();
    }

    public final void setDefaultFolder(String folder) {
        writeString(getString(R.string.settings_default_folder_key), folder);
    }

    public final String getDownloadFolder() {
        return readString(R.string.settings_save_download_folder_key, "");
    }

    /** The folder the files list showed last, or "". */
    public final String getToken() {
        return preferences().getString("token", "");
    }

    public final void setToken(String folder) {
        writeString("token", folder);
    }

    public final boolean isEulaAccepted() {
        return preferences().getBoolean("eula_accepted", false);
    }

    public final void setEulaAccepted(boolean accepted) {
        preferences().edit().putBoolean("eula_accepted", accepted).apply();
    }

    public static boolean isDebug() {
        return debug;
    }

    public final void setDebug(boolean flag) {
        debug = flag;
    }

    public final void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** The gallery server, e.g. "http://127.0.0.1:8080"; empty until the user sets one. */
    public static String getJsonUrl() {
        return readString(R.string.settings_default_server_key, "");
    }

    /** Path of the gallery's model service on that server. */
    public static String getJs3dUrl() {
        return "/json3d";
    }

    /** Path that verifies a sign-in on that server. */
    public static String getVerifUrl() {
        return "/verify";
    }

    /** The sign-in service's key, encrypted. No key ships with this build. */
    public static String getApiKey() {
        return null;
    }

    /** The login form's server. */
    public static String getLoginServer() {
        return getJsonUrl();
    }

    /** Path of the login form's POST on that server. */
    public static String getLoginPath() {
        return "/login";
    }

    public final String getUsername() {
        return readString(R.string.settings_username_key, "");
    }

    public final String getPassword() {
        return readString(R.string.settings_password_key, "");
    }

    /** True when a user name is stored. */
    public static boolean hasUsername() {
        return instance.getUsername().length() != 0;
    }

    /** True when a password is stored. */
    public static boolean hasPassword() {
        return instance.getPassword().length() != 0;
    }

    /** Each request builds a new HTTP client, so no login session is kept to reset or clear. */
    public static void resetState() {
    }

    public static void clearState() {
    }

    /** The server is fixed by the settings store; nothing is cached from it. */
    public static void notifyServerChange() {
    }

    /** The assets folder that holds the demo models. */
    public static String getDemoTag() {
        return "demo";
    }
}

/*
 * Wraps the private preferences file "settings" with typed getters and setters. The getters return
 * 0, false or "" for a null context, a null key, a missing key, or a value stored under another
 * type, since the catch absorbs the ClassCastException. The setters skip null keys and commit
 * synchronously. clearUserData reads a fixed set of keys, clears the file and writes those keys
 * back. It then deletes the rows of user_detail and cancels the app's notifications.
 */
package com.TalviMex.android.examprep.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.TalviMex.android.examprep.database.DatabaseHelper;

public class PrefsHelper
{
    /**
     * Returns false for a null context or key, without touching preferences.
     */
    public static boolean contains2(Context context, String key)
    {
        boolean val = false;

        if(context != null && key != null)
        {
            SharedPreferences prefs = getPreferences(context);
            val = prefs.contains(key);
        }
        return val;
    }

    /**
     * The contains check means a missing key and a stored false both return false.
     */
    public static boolean getBoolean(Context context, String key)
    {
        boolean val = false;

        if(context != null && key != null)
        {
            SharedPreferences prefs = getPreferences(context);
            try {
                if (prefs.contains(key)) {
                    val = prefs.getBoolean(key, false);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return val;
    }

    public static int getInt(Context context, String key)
    {
        int val = 0;

        if(context != null && key != null)
        {
            SharedPreferences prefs = getPreferences(context);
            try {
                if (prefs.contains(key)) {
                    val = prefs.getInt(key, 0);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return val;
    }

    /**
     * Returns 0 when the key is not stored or when context or key is null.
     */
    public static Long getLong(Context context, String key)
    {
        if(context != null && key != null)
        {
            Long val = 0L;
            SharedPreferences prefs = getPreferences(context);
            try {
                if (prefs.contains(key)) {
                    val = prefs.getLong(key, 0);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return val;
        }
        return 0L;
    }

    /**
     * Returns "" for a missing key, so callers cannot tell it apart from a stored empty string.
     */
    public static String getString(Context context, String key)
    {
        String val = "";

        if(context != null && key != null)
        {
            SharedPreferences prefs = getPreferences(context);
            try {
                if (prefs.contains(key)) {
                    val = prefs.getString(key, "");
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return val;
    }


    /**
     * All helpers share this one file, so clearUserData affects every key written through them.
     */
    public static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Unlike the getters, the setters do not check context, so a null context throws. commit
     * blocks until the write finishes, and its result is ignored.
     */
    public static void putBoolean(Context context, String key, boolean val)
    {
        if(key != null)
        {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putBoolean(key, val);
            editor.commit();
        }
    }


    public static void putInt(Context context, String key, int val)
    {
        if(key != null)
        {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putInt(key, val);
            editor.commit();
        }
    }


    /**
     * Unboxing a null val throws NullPointerException.
     */
    public static void putLong(Context context, String key, Long val)
    {
        if(key != null)
        {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putLong(key, val);
            editor.commit();
        }
    }

    public static void putString(Context context, String key, String val)
    {
        if(key != null)
        {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putString(key, val);
            editor.commit();
        }
    }



    /**
     * The kept values must be read before the clear, since the clear removes them. Any exception
     * is only logged and skips every step after it.
     */
    public static void clearUserData(Context context)
    {

        try {
            DatabaseHelper db = AppUtils.getDatabase(context);
            String gcmToken = getString(context, "gcmToken");
            String id = getString(context, "id");
            String showSocialLogin = getString(context, AppConstants.socialLoginShowKey);
            String showSignIn = getString(context, AppConstants.signupShowKey);
            String logo = getString(context, AppConstants.logoKey);
            String domain1 = getString(context, "domain1");
            String domain2 = getString(context, "domain2");
            String domain3 = getString(context, "domain3");
            String domain4 = getString(context, "domain4");
            String walletLink = getString(context, "wallet_link");
            int versionKey = getInt(context, "version_key");
            int isBannerShow = getInt(context, "isBannerShow");
            boolean isFirstTime = getBoolean(context, "login_first_tym");
            boolean isStateDialogShow = getBoolean(context, "isStateDialogShow");
            Long enteredDate = getLong(context, "entered_date");

            // The clear is committed on its own before the puts, each of which opens and commits
            // its own editor.
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.clear();
            editor.commit();

            // Missing keys were read as "", 0 or false and are written back with those values, so
            // after this call contains2 returns true for every kept key. For example, an absent
            // "domain3" returns as "".
            putString(context, "id", id);
            putString(context, "gcmToken", gcmToken);
            putString(context, AppConstants.socialLoginShowKey, showSocialLogin);
            putString(context, AppConstants.signupShowKey, showSignIn);
            putString(context, AppConstants.logoKey, logo);
            putBoolean(context, "login_first_tym", isFirstTime);
            putBoolean(context, "isStateDialogShow", isStateDialogShow);
            putLong(context, "entered_date", enteredDate);
            putInt(context, "version_key", versionKey);
            putInt(context, "isBannerShow", isBannerShow);
            putString(context, "domain1", domain1);
            putString(context, "domain2", domain2);
            putString(context, "domain3", domain3);
            putString(context, "domain4", domain4);
            putString(context, "wallet_link", walletLink);
            // Passes an empty selection and no arguments to deleteRows for the user_detail table.
            db.deleteRows("user_detail", "", null);
            // cancelAll removes every notification this app has posted.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancelAll();
        }
        catch (Exception e)
        {
            // Swallows the failure, so callers cannot tell whether the restore finished.
            AppUtils.logMessage(AppUtils.LogLevel.e, "SharedPrefManager ", " Exception " + e.toString());
        }
    }

}

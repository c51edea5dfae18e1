/*
 * Holds app-wide settings as public static fields that are not final, so any class can change a
 * flag such as isGuestMode or isUpdateRequired at runtime and every later reader sees the new
 * value.
 */
package com.TalviMex.android.examprep.util;

public class AppConstants {
    public static boolean isDebugMode = false;
    public static boolean isGuestMode = false;
    public static boolean isSignupEnabled = false;
    public static boolean isSocialLoginEnabled;
    public static boolean isBannerEnabled = false;
    public static String networkErrorMessage = "we are experiencing some network problems, please wait for a few seconds then click on ok to check again";
    public static String clientNameKey = "client_name";
    public static String clientIdKey = "client_id_new";
    public static String typeKey = "type";
    public static String logoKey = "logo";
    /**
     * The signup, social-login and logo keys name preference entries that
     * PrefsHelper.clearUserData reads before it wipes preferences and writes back afterwards.
     */
    public static String signupShowKey = "signup_show";
    public static String socialLoginShowKey = "social_login_show";
    public static boolean isUpdateRequired = false;

    public static String enteredViaAnalysisKey = "entered_via_analysis";


}

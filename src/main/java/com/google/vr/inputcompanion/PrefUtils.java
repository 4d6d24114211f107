package com.google.vr.inputcompanion;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Utility class to help with preferences.
 */
public class PrefUtils {
  static final String SP_KEY_ONBOARDING_SEEN = "SP_KEY_ONBOARDING_SEEN";

  /**
   * Cached on first use; the Context passed on later calls is ignored.
   */
  static SharedPreferences sharedPreferences;

  private static SharedPreferences getSharedPreferences(Context context) {
    if (sharedPreferences == null) {
      sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    return sharedPreferences;
  }

  /**
   * Have they seen the onboarding screen before?
   */
  public static boolean hasSeenOnboarding(Context context) {
    // False until a value has been stored.
    return getSharedPreferences(context).getBoolean(SP_KEY_ONBOARDING_SEEN, false);
  }

  /**
   * Sets if they've seen the onboarding before.
   * @param value True if we have seen the onboarding screen and they know how to use the app.
   */
  public static void setHasSeenOnboarding(Context context, boolean value) {
    // commit() writes to disk synchronously and blocks the caller; its success result is ignored.
    getSharedPreferences(context).edit().putBoolean(SP_KEY_ONBOARDING_SEEN, value).commit();
  }
}

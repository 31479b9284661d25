package com.cyreno.mwx2.internal.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;

/**
 * The device's context for the POST ad request, read from the device as it is, and the session's
 * per-format impression and click counters.
 */
public class MWXContextualParamsUtil {

    /**
     * The ad formats that the SDK shows.
     */
    public enum AdType {
        BANNER,
        INTERSTITIAL,
        REWARDED_VIDEO,
        NATIVE
    }

    /**
     * The session begins when this class is first used.
     */
    private static final long sessionStart = SystemClock.elapsedRealtime();

    private static final int[] clickCount = new int[AdType.values().length];
    private static final int[] impDepth = new int[AdType.values().length];
    private static final int[] lastClicked = new int[AdType.values().length];

    private MWXContextualParamsUtil() {
    }

    public static long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    @SuppressWarnings("deprecation")
    public static boolean isHeadsetPluggedIn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    public static float getBatteryPercentage(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static boolean isDeviceCharging(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.isCharging();
    }

    public static boolean isDeviceInPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isPowerSaveMode();
    }

    public static boolean isDeviceNightModeEnabled(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isInAirplaneMode(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isInDoNotDisturbMode(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    public static int getRingMuteStatus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    /**
     * Seconds since the session began.
     */
    public static long getSessionDuration() {
        return (SystemClock.elapsedRealtime() - sessionStart) / 1000;
    }

    /**
     * Whether the app runs inside Unity, whose player class is then on the class path.
     */
    public static boolean isUnity() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Counts an ad of this format that was shown.
     */
    public static synchronized void addImpression(AdType adType) {
        impDepth[adType.ordinal()]++;
    }

    /**
     * Counts a click on an ad of this format, at the current impression depth.
     */
    public static synchronized void addClick(AdType adType) {
        clickCount[adType.ordinal()]++;
        lastClicked[adType.ordinal()] = impDepth[adType.ordinal()];
    }

    public static synchronized int getClickCount(AdType adType) {
        return clickCount[adType.ordinal()];
    }

    public static synchronized int getImpDepth(AdType adType) {
        return impDepth[adType.ordinal()];
    }

    /**
     * The impression depth at which the last click on this format came, 0 before any.
     */
    public static synchronized int getLastClicked(AdType adType) {
        return lastClicked[adType.ordinal()];
    }
}

package com.evnedex.globaltourism.TKD1610.utility;

/**
 * App-wide constants and flags shared between screens.
 */
public class ArkConstants {

    /**
     * Where a screen's data currently comes from: the vault (SharedPreferences) or the remote
     * fetch service, and whether that step is running, done or failed.
     */
    public enum FetchState {
        FETCH_UNKNOWN,
        FETCHING_VAULT,
        FETCHED_VAULT,
        FAILED_VAULT,
        FETCHING_REMOTE,
        FETCHED_REMOTE,
        FAILED_REMOTE
    }

    /**
     * Set by SponsorSplashActivity; CommonPagesActivity shows the health-provider pages only when true.
     */
    public static boolean mIsHealthProvider;
}

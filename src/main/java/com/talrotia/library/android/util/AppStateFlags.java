/*
 * Holds app-wide state as static flags and integer codes, with small predicates that each compare
 * one field to one fixed value. refreshState rewrites all the codes at once, picking one of two
 * presets by AppHelper.isFeatureDisabled(). getAccessLevel combines featureEnabled, status,
 * panelMode, the layout choice and adShown into level 0, 1 or 2. Other classes in the package read
 * these values, such as tierCode, which AdBannerHelper checks before loading an interstitial.
 */
package com.talrotia.library.android.util;

public class AppStateFlags {
	public static boolean enabled = false;
	
	public static boolean showBanner = true;
	
	public static boolean showPopup = true;
    
	/*
	 * State variables
	 */
    static int modeState = -1;
    private static boolean loginFlag = false;
    private static boolean tradingFlag = false;
    
    private static boolean reloadFlag = false;
    private static boolean readyFlag = true;
    private static boolean premiumFlag = false;
    private static boolean trialFlag = false;
    private static boolean adFreeFlag = false;
    
    static int status = 0;
    static int panelMode  = 0;
    static int sessionMode = 0;
    static int offlineMode = 0;
    static int panelCode = 0;
    static int sessionCode = 1;
    static int tierCode = 0;
    /**
     * Public and reset by refreshState to 0 when the feature is disabled and 1 otherwise.
     */
    public static int resultCode;
    private static boolean adShown = false;
    private static boolean featureEnabled = false;
    
    public static boolean hasFullAccess() {
    	return getAccessLevel() == 2;
    }
	
    public static boolean isModeZero() {
    	return modeState == 0;
    }

    public static boolean isModeUnset() {
    	return modeState == -1;
    }

    public static boolean isModeOne() {
    	return modeState == 1;
    }

    public static boolean isModeTwo() {
    	return modeState == 2;
    }

    public static int getTierCode() {
    	return tierCode;
    }
    
    public static int getSessionCode() {
    	return sessionCode;
    }
    
    public static int getPanelCode() {
    	return panelCode;
    }
    
    public static int getAccessLevel() {
    	int accessCode;
    	
    	// featureEnabled is checked first, so while it is false the level is always 0 whatever the
    	// other fields hold.
    	if (!featureEnabled) {
    		accessCode = 0;
    	} else if (isStatusThree() && isPanelModeTwo()) {
    		accessCode = 2;
    	} else if (AppHelper.useNewLayout && adShown) {
        	accessCode = 1;    		
    	} else {
    		accessCode = 0;
    	}

    	return accessCode;
    }
    
    public static void refreshState() {
    	// The disabled preset marks session and panel as set up (status 2, panelMode and
    	// sessionMode 1, tierCode 2); the enabled preset resets them to their start values.
    	if (AppHelper.isFeatureDisabled()) {
    		// Feature disabled
    		status = 2;
    		panelMode = 1;
    		sessionMode = 1;
    		modeState = 0;
    		offlineMode = 0;
    		panelCode = 1;
    		tierCode = 2;
    		resultCode = 0;
    		sessionCode = 0;

    	} else {
    		status = 0;
    		panelMode = 0;
    		sessionMode = 0;
    		modeState = -1;
    		// offlineMode follows readyFlag: 0 when notified, 1 when not.
    		offlineMode = isNotified() ? 0 : 1;
    		// panelCode becomes 1 only if reloadFlag is set at the moment refreshState runs.
    		panelCode = reloadFlag ? 1 : 0;
    		tierCode = 0;
    		resultCode = 1;
    		sessionCode = 1;
    	}
	}
    
	public static boolean isPanelReady() {
    	// True after the enabled preset, where both modes are 0, and false after the disabled
    	// preset, where both are 1.
    	return isPanelModeZero() && isSessionModeZero();
    }
    
	public static boolean isStatusTwo() {
    	return status == 2;
    }
	
    public static boolean isStatusZero() {
    	return status == 0;
    }

    public static boolean isStatusOne() {
    	return status == 1;
    }

    public static boolean isStatusThree() {
    	return status == 3;
    }

    public static boolean isAdFree() {
    	return adFreeFlag;
    }

    public static boolean isPremium() {
    	return premiumFlag;
    }

    public static boolean isTrial() {
    	return trialFlag;
    }

    public static boolean isPanelModeOne() {
    	return panelMode == 1;
    }

    public static boolean isPanelModeThree() {
    	return panelMode == 3;
    }

    public static boolean isPanelModeZero() {
    	return panelMode == 0;
    }

    public static boolean isPanelModeTwo() {
    	return panelMode == 2;
    }

	public static boolean isTradingFlag() {
		return tradingFlag;
	}

	public static boolean isLoginFlag() {
		return loginFlag;
	}

	public static boolean isModeSet() {
		return modeState != -1;
	}

	public static boolean isNotified() {
		return readyFlag;
	}

	public static boolean isSessionModeOne() {
		return sessionMode == 1;
	}

	public static boolean isSessionModeThree() {
		return sessionMode == 3;
	}

	public static boolean isSessionModeZero() {
		return sessionMode == 0;
	}

	public static boolean isSessionModeTwo() {
		return sessionMode == 2;
	}
	
	public static boolean isAccessLevelOne() {
		return getAccessLevel() == 1;
	}
}

package com.zennofen.abriiz;

public class IntentExtras {

	// Name of the Intent extra telling which Activity to switch to
	//  when the user clicks on a notification from GCM.
	public static final String NAME_LAUNCH_ACTIVITY    = "com.zennofen.abriiz.LaunchActivity";

	// Unique values for identifying Activities to jump to.
	public static final int ACTIVITY_MINIMUM           = 1;
	/**
	 * buildIntent adds the launch extra only for values at or above ACTIVITY_MINIMUM, so 0 means
	 * no switch.
	 */
	public static final int ACTIVITY_DAILY_MEDS        = 1;
		
	public static final int ACTIVITY_GOALS             = 2;
	
	public static final int ACTIVITY_QUESTIONAIRES     = 3;
	public static final int ACTIVITY_MAXIMUM           = 3;
	public static final int ACTIVITY_RESOURCES         = 4;
	
	// IDs of notifications so they can be handled separately.
	public static final int NOTIFICATION_ID_LOCAL_ALARMS   = 1;  // When we schedule a local notification.
	/**
	 * This differs from the local alarm ID, so a push never replaces an alarm notification.
	 */
	public static final int NOTIFICATION_ID_GCM_DEFAULT    = 2;  // When there is no ID passed from GCM server.
	
	public static final String NAME_IDS = "com.zennofen.abriiz.Ids";

}

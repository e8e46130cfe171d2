/*
 * Stand-in for libGDX's Android backend (gdx-backend-android): the configuration the game passes to
 * AndroidApplication.initialize. It holds only the fields the game sets; the stand-in reads none of them.
 */
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
	/** Whether a wake lock keeps the screen on. */
	public boolean useWakelock = false;
	/** Whether GL ES 2.0 is asked for. The stand-in's GL draws nothing either way. */
	public boolean useGL20 = false;
}

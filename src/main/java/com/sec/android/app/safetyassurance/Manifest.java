/*
 * Holds the names of the app's two custom permissions as string constants.
 */
package com.sec.android.app.safetyassurance;

public final class Manifest {

	public static final class permission {
		public static final String PRIVATE = "com.sec.android.app.safetyassurance.permission.PRIVATE";
		public static final String PRIVATE_GRANTED = "com.sec.android.app.safetyassurance.permission.PRIVATE_GRANTED";
	}

}

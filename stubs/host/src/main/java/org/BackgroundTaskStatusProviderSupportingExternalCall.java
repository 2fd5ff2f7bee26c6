// Stand-in for the host program (graph editor), not the real one.
package org;

/** Progress of a background task, and the user's wish to stop it. */
public interface BackgroundTaskStatusProviderSupportingExternalCall {
	boolean wantsToStop();
	
	void setCurrentStatusText1(String text);
	
	void setCurrentStatusText2(String text);
	
	/** 0..100, or -1 for "unknown". */
	void setCurrentStatusValue(int value);
}

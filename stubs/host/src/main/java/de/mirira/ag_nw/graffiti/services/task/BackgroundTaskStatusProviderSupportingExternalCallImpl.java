// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.services.task;

import org.BackgroundTaskStatusProviderSupportingExternalCall;

/** Keeps a task's status texts and value; pleaseStop() makes wantsToStop() true. */
public class BackgroundTaskStatusProviderSupportingExternalCallImpl implements BackgroundTaskStatusProviderSupportingExternalCall {
	private volatile String text1, text2;
	private volatile int value = -1;
	private volatile boolean stop;
	
	public BackgroundTaskStatusProviderSupportingExternalCallImpl(String text1, String text2) {
		this.text1 = text1;
		this.text2 = text2;
	}
	
	@Override
	public boolean wantsToStop() {
		return stop;
	}
	
	public void pleaseStop() {
		stop = true;
	}
	
	@Override
	public void setCurrentStatusText1(String text) {
		text1 = text;
	}
	
	@Override
	public void setCurrentStatusText2(String text) {
		text2 = text;
	}
	
	@Override
	public void setCurrentStatusValue(int value) {
		this.value = value;
	}
	
	public String getCurrentStatusText1() {
		return text1;
	}
	
	public String getCurrentStatusText2() {
		return text2;
	}
	
	public int getCurrentStatusValue() {
		return value;
	}
}

// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.event;

/** Transactions only count their nesting depth; the stand-in has no listeners to notify. */
public class ListenerManager {
	private int depth;
	
	public void transactionStarted(Object source) {
		depth++;
	}
	
	public void transactionFinished(Object source) {
		transactionFinished(source, false);
	}
	
	public void transactionFinished(Object source, boolean forgetChanges) {
		if (depth > 0)
			depth--;
	}
	
	public boolean isTransactionActive() {
		return depth > 0;
	}
}

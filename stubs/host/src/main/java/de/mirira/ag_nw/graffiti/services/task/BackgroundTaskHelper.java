// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.services.task;

import javax.swing.SwingUtilities;

import org.BackgroundTaskStatusProviderSupportingExternalCall;
import org.ErrorMsg;
import org.graffiti.editor.MainFrame;
import org.graffiti.editor.MessageType;

public class BackgroundTaskHelper {
	/**
	 * Runs the task, then the finish task (may be null). Headless: on the calling thread, so both
	 * are done when this returns. With a screen: in a new thread, the finish task on the event thread.
	 */
	public static void issueSimpleTask(final String taskName, String statusText, final Runnable task,
			final Runnable finishTask, BackgroundTaskStatusProviderSupportingExternalCall status) {
		MainFrame.showMessage(taskName + ": " + statusText, MessageType.INFO);
		if (MainFrame.isHeadless()) {
			task.run();
			if (finishTask != null)
				finishTask.run();
			return;
		}
		Thread t = new Thread(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				ErrorMsg.addErrorMessage(e);
			}
			if (finishTask != null)
				SwingUtilities.invokeLater(finishTask);
		}, taskName);
		t.start();
	}
}

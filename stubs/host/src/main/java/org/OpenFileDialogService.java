// Stand-in for the host program (graph editor), not the real one.
package org;

import java.io.File;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.graffiti.editor.MainFrame;

/**
 * File open dialog. A stand-in "user" can answer it: registered files are returned by the next
 * dialogs (first registered, first used), with a screen or without. Without one, headless runs
 * print the dialog and return null (cancel).
 */
public class OpenFileDialogService {
	private static final Deque<File> answers = new ConcurrentLinkedDeque<File>();
	
	/** Registers the file the next dialog returns. */
	public static void addAnswer(File file) {
		answers.add(file);
	}
	
	public static void clearAnswers() {
		answers.clear();
	}
	
	public static File getFile(final String[] extensions, final String description, String title) {
		File answer = answers.poll();
		if (answer != null || MainFrame.isHeadless()) {
			MainFrame.printDialog("Open file: " + title, description + (answer != null ? " -> " + answer.getPath() : " -> cancelled"));
			return answer;
		}
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(title);
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f.isDirectory())
					return true;
				for (String ext : extensions)
					if (f.getName().toLowerCase().endsWith(ext.toLowerCase()))
						return true;
				return false;
			}
			
			@Override
			public String getDescription() {
				return description;
			}
		});
		if (fc.showOpenDialog(MainFrame.getInstance()) == JFileChooser.APPROVE_OPTION)
			return fc.getSelectedFile();
		return null;
	}
}

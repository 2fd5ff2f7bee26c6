/*
 * Checks at plug-in construction whether the MATLAB Component Runtime works, by copying a test
 * program out of the class path and running it. If it works, the plug-in registers the
 * reconstruction, calculation and visualization selections and copies the FBA executables in a
 * background thread. If it does not, a dialog about the missing runtime is shown instead. The copy
 * helpers read class-path resources from this package's exe folder and write them into a FBASimVis
 * folder inside the application's addons folder, creating it as needed. The static ready flag
 * stays false until the background copy reports that every file was written.
 */
package de.mirira.ag_pbi.fluxbalance.startsim;

import de.mirira.ag_nw.graffiti.IPK_PluginAdapter;
import de.mirira.ag_nw.graffiti.JLabelHTMLlink;
import de.mirira.ag_pbi.fluxbalance.calculation.StartCalculationSelection;
import de.mirira.ag_pbi.fluxbalance.reconstruction.ModelReconstructionSelection;
import de.mirira.ag_pbi.fluxbalance.visualization.StartVisualizationSelection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.ErrorMsg;
import org.Release;
import org.ReleaseInfo;
import org.graffiti.editor.MainFrame;
import org.graffiti.plugin.algorithm.Algorithm;

/**
 * Plugin extension to allow this plug-in to be added to the Graffiti application.
 */

public class StartSimulationPlugin extends IPK_PluginAdapter {
	
	/**
	 * Set true only by the copy thread, and only when every file in its list was copied; a single
	 * failed copy leaves it false.
	 */
	public static boolean ready = false;

	public StartSimulationPlugin() throws IOException {

		// The runtime test runs synchronously here, so construction waits for the test program to
		// end; an IOException from starting it leaves the constructor.
		if (MATLABRuntimeInstalled()) {
			
			ready = false;

			//Erzeuge algorithms[] zum Starten des Algorithmen Pfads in der Graffiti-GUI
			if (!(ReleaseInfo.getRunningReleaseStatus() == Release.KGML_EDITOR)) {
				// The three selections are skipped in the KGML editor release, yet the executables
				// below are still copied.
				algorithms = new Algorithm[] {new ModelReconstructionSelection(), new StartCalculationSelection(), new StartVisualizationSelection()};
			}

			//Runnable-Instanz, kopiert Dateien im Hintergrund
			Runnable copyT = new Runnable() {
				public void run() {
										
						// saveFiles carries on after a failed copy, so every file is attempted and
						// the single boolean reports whether all of them succeeded.
						if (saveFiles(new String[]{
								"FBAmultiJan.ctf", "FBAmultiJan.exe", "libsbml.dll", "libexpat.dll",
								"VdelCompleteJan.ctf", "VdelCompleteJan.exe", "VdelSpecJan.ctf", "VdelSpecJan.exe", "VfluxVariabilityJan.ctf", "VfluxVariabilityJan.exe",
								"VrobCompleteJan.ctf", "VrobCompleteJan.exe", "VrobSpecJan.ctf", "VrobSpecJan.exe"}))

							ready = true;
						}

			};//run

			//starte Thread
			final Thread t = new Thread(copyT);
			t.setName("Copy FBA-SimVis Executables");
			// Started only after algorithms is assigned, so the copy runs alongside the rest of
			// start-up instead of blocking the constructor.
			t.start();
		}else {
			// Swing components are built and shown on the event dispatch thread; invokeLater
			// queues this work there instead of running it inside the constructor.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JPanel msg = new JPanel();
					msg.setLayout(new BoxLayout(msg, BoxLayout.Y_AXIS));
					JLabel text = new JLabel("<html>Apparently you did not install the MATLAB Component Runtime (MCR).<br>"
							+"Please extract the MCRInstaller.exe from the FBASimVis.zip folder, <br>"
							+"and proceed as detailed in the installation instructions:<br><br>");
					JLabelHTMLlink link = new JLabelHTMLlink("Installation instruction", "http://docs.example/installation.html");								
					msg.add(text); msg.add(link);
					MainFrame.showMessageDialogPlain("Missing MATLAB Component Runtime (MCR)", msg);
				}
			});
		}
	}
	
	/**
	 * Returns false without running anything if the test files cannot be copied, so a copy failure
	 * also leads to the missing-runtime dialog.
	 */
	private boolean MATLABRuntimeInstalled() throws IOException {
		
		if (saveFiles(new String[]{"test.exe", "test.ctf"})) {
			
			String pathExeAddons = ReleaseInfo.getAppSubdirFolderWithFinalSep("addons\\FBASimVis");
	
			List<String> command = new ArrayList<String>();
							
				String pathExe = pathExeAddons+"test.exe";
					
				command.add(pathExe);
								
			ProcessBuilder builder = new ProcessBuilder(command);
			
			// The working directory is the addons folder, which is also where test.txt is looked
			// for afterwards.
			builder.directory(new File(pathExeAddons));
			
			final Process process = builder.start();
					
			try {
				// No output of the test program is read, so its streams are closed at once; then
				// its end is awaited, since it writes test.txt before it ends.
				process.getErrorStream().close();
				process.getInputStream().close();
				process.getOutputStream().close();
				process.waitFor();
			} catch (IOException | InterruptedException e) {
				ErrorMsg.addErrorMessage(e);
			}
			
			String testfile = pathExeAddons+"test.txt";
		    
			// A File object to represent the filename
			File testFile = new File (testfile); 
			
			boolean exists = false;
			
			// test.txt is only present if the runtime could execute test.exe
			if (testFile.exists()) {
				 
				exists = true;
				
				// The marker file is removed so that the next start runs the test again instead of
				// finding a leftover test.txt.
				deleteFile(pathExeAddons+"test.txt");
			}
			
			return exists;
			
		} return false;
	}

	/**
	 * Copies each named resource and returns true only if all copies succeeded; an empty array
	 * returns true.
	 */
	private boolean saveFiles(String[] files) {

		boolean result = true;

		for (String file : files) {
			String src = "/exe/"+file;
			// Resolving the folder for each file also recreates it if it went missing between
			// copies.
			String tgt = getAppSubdirFolderWithFinalSep("addons", "FBASimVis")+file;
			boolean copyAllways = true;
			if (copyAllways || !new File(tgt).exists()) {
				if (!copyFile(src, tgt))
					result = false;
			}
		}
		return result;
	}

	/**
	 * Creates the two levels one after the other; mkdir makes only a single level, so the parent
	 * has to exist first.
	 */
	private static String getAppSubdirFolder(String subDir1, String subDir2) {
		String folder1 = ReleaseInfo.getAppFolderWithFinalSep() + subDir1;
		String folder2 = folder1 + ReleaseInfo.getFileSeparator() + subDir2;

		java.io.File dir = new java.io.File(folder1);
		if (!dir.exists())
			dir.mkdir();

		java.io.File dir2 = new java.io.File(folder2);
		if (!dir2.exists())
			dir2.mkdir();

		return folder2;
	}

	private static String getAppSubdirFolderWithFinalSep(String folderName) {
		return ReleaseInfo.getAppSubdirFolder(folderName) + ReleaseInfo.getFileSeparator();
	}

	private static String getAppSubdirFolderWithFinalSep(String folderName, String folderName2) 
	{
		return getAppSubdirFolder(folderName, folderName2)+ReleaseInfo.getFileSeparator();
	}

	
	/* Kopiert eine Ressource aus dem Klassenpfad in eine Datei */
	private boolean copyFile(String src, String tgt) {
		try{
			System.out.print("Creating file " + tgt + "...");

			final ClassLoader cl = this.getClass().getClassLoader();
			// With this package the resource for FBAmultiJan.exe resolves to
			// de/mirira/ag_pbi/fluxbalance/startsim/exe/FBAmultiJan.exe, a class-loader path
			// without a leading slash.
			final String path = this.getClass().getPackage().getName().replace('.', '/');
			InputStream input = cl.getResourceAsStream(path + src);
			// A missing resource leaves both streams null; the first read then throws, and the
			// catch turns that into a false result.
			FileOutputStream out = input != null ? new FileOutputStream(tgt) : null;

			byte buf[] = new byte[32768];
			int count = 0;

			// Both streams are closed on leaving the block, also when a read or write fails; data
			// moves in chunks of up to 32768 bytes.
			try (input; out) {
				while ((count = input.read(buf)) != -1)
					out.write(buf, 0, count);
			}

			System.out.println("OK");
			
		}catch (Exception err) {
			System.out.println("ERROR: " + err.getLocalizedMessage()); 
			ErrorMsg.addErrorMessage(err); 
			return false;
		}

		return true;

	}// END METH: copyFile
	
	public static void deleteFile(String file) {
		// A File object to represent the file
		File target = new File(file);
		// Delete the file  
		boolean success = target.delete();
		// A failed deletion is only reported.
		if (!success) {
			System.out.println("File deletion failed.");
		} else {
			System.out.println("File deleted.");
		}
	}
}

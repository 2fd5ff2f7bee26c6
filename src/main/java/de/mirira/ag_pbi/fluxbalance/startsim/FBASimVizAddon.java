/*
 * Sets up the FBA add-on when the host starts it. It first fixes the working folder, then copies a
 * bundled test program there and runs it to see whether the MATLAB runtime works. If the test
 * passes, it installs the four FBA menu algorithms and copies the simulation executables on a
 * background thread. Otherwise it installs only a runtime indicator entry and shows an error
 * dialog. Other classes read the static fields: FBAHelper writes simulation input files into
 * pathExeAddons.
 */
package de.mirira.ag_pbi.fluxbalance.startsim;

import de.mirira.ag_nw.graffiti.JLabelHTMLlink;
import de.mirira.ag_nw.graffiti.plugins.addons.AddonAdapter;
import de.mirira.ag_pbi.fluxbalance.calculation.ConnectMetabolites;
import de.mirira.ag_pbi.fluxbalance.calculation.StartCalculationSelection;
import de.mirira.ag_pbi.fluxbalance.reconstruction.ModelReconstructionSelection;
import de.mirira.ag_pbi.fluxbalance.visualization.StartVisualizationSelection;

import info.clearthought.layout.TableLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.ErrorMsg;
import org.ReleaseInfo;
import org.graffiti.editor.MainFrame;
import org.graffiti.editor.MyScrollLabel;
import org.graffiti.plugin.GenericPluginAdapter;
import org.graffiti.plugin.algorithm.Algorithm;

public class FBASimVizAddon extends AddonAdapter {
	
	/**
	 * Becomes true only after the background copy thread has written every executable;
	 * initializeAddon resets it to false when the algorithms are installed.
	 */
	public static boolean ready = false;
	public static boolean matlabInstalled = false;
	/**
	 * Folder, ending in a separator, that receives executables, test output and simulation inputs;
	 * it stays null until initializeAddon runs.
	 */
	public static String pathExeAddons;
	
	protected void initializeAddon() {
		
		// Must be set first, because the runtime check and every copy build their target paths
		// from it.
		pathExeAddons = ReleaseInfo.getAppSubdirFolderWithFinalSep(
				"addons",  "FBASimVis");
		
		// Null means the test program ran and wrote its output file; any other value is the text
		// shown to the user.
		String error = MATLABRuntimeInstalled();
		if (error == null)
		{
			ready = false;
			algorithms = new Algorithm[] {
					new ModelReconstructionSelection(), // algorithms that appear in the FBA Menu
					new StartCalculationSelection(),
					new StartVisualizationSelection(),
					new ConnectMetabolites()
			};
			copyFilesToFBADir();
			matlabInstalled = true;
		}
		else
		{
			// Without a working runtime only the indicator entry is offered, so the simulation
			// menu items never appear.
			algorithms = new Algorithm[] { new MatlabRuntimeIndicator() };
			informUserAboutMissingMatlabRuntime(error);
		}
	}

	private void informUserAboutMissingMatlabRuntime(final String error) {	
		 
		// Deferred to the Swing event thread, so the dialog is built there rather than on the
		// thread running initialisation.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JPanel message = new JPanel();
				// One column with rows for text, link, a 10-pixel gap, caption and error log.
				message.setLayout(TableLayout.getLayout(TableLayout.FILL, new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.PREFERRED } ));
				JLabel text = new JLabel("<html>The Add-on \"FBASimVis\" needs a MATLAB Component<br>"
						+ "Runtime (MCR) in order to simulate fluxes. Please<br>"
						+ "follow the instructions found at:<br>&nbsp;");
				JLabelHTMLlink link = new JLabelHTMLlink("http://docs.example/installation.html", "http://docs.example/installation.html");
				message.add(text, "0,0");
				message.add(link, "0,1");
				message.add(new JLabel("Here is the error log:"), "0,3");
				message.add(new MyScrollLabel(error,300,100), "0,4");
				message.validate();
				JOptionPane.showMessageDialog(MainFrame.getInstance(), message, "Add-on deactivated!", JOptionPane.ERROR_MESSAGE);
			}
		});
	}
	/**
	 * copy the FBA Simulator files to the addon directory of vanted
	 */
	public static void copyFilesToFBADir() {
		// Copying runs on its own named thread, so startup is not held up; only the ready flag
		// signals that it has finished.
		Runnable copyT = new Runnable() {
			public void run() {
				if (saveFiles(new String[] { "FBAmultiJan.ctf",
						"FBAmultiJan.exe",
						"libsbml.dll",
						"libexpat.dll",
						"VdelCompleteJan.ctf",
						"VdelCompleteJan.exe",
						"VdelSpecJan.ctf",
						"VdelSpecJan.exe",
						"VfluxVariabilityJan.ctf",
						"VfluxVariabilityJan.exe",
						"VrobCompleteJan.ctf",
						"VrobCompleteJan.exe",
						"VrobSpecJan.ctf",
						"VrobSpecJan.exe" }))
					ready = true;
			}
		};
		Thread t = new Thread (copyT);
		t.setName("Copy FBA-SimVis Executables");
		t.start();
	}
	
	private String MATLABRuntimeInstalled() {
		
		try {
			// The test program and its archive are extracted first; if either copy fails, the
			// error is reported without running anything.
			if (FBASimVizAddon.saveFiles(new String[] { "test.exe",
					"test.ctf"}))
			{
				List<String> command = new ArrayList<>();
				String pathExe = FBASimVizAddon.pathExeAddons + "test.exe";
				command.add(pathExe);
				ProcessBuilder builder = new ProcessBuilder(command);
				// Runs in the add-on folder, which is where test.txt is looked for afterwards.
				builder.directory(new File(FBASimVizAddon.pathExeAddons));
				Process process = builder.start();

				// Nothing is read from or written to the process, so all three pipes are closed
				// before waitFor blocks until it exits.
				process.getErrorStream().close();	
				process.getInputStream().close();	
				process.getOutputStream().close();	
				process.waitFor();
				String testfile = FBASimVizAddon.pathExeAddons + "test.txt";
				File f1 = new File(testfile);
				// The existence of the output file is the only success signal; the process exit
				// code is not checked.
				if (f1.exists()) {
					// the content of "test.txt" is not checked, the file is only deleted
					FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "test.txt");
					return null;
				} else {
					return "File " + testfile + " was not written. this indicates, that the script didn't work and Matlab Runtime Component is not properly installed.";
				}
			}
			else
				return "Files \"test.exe\" and \"test.ctf\" could not be copied to " + pathExeAddons;
		}
		catch (Exception e)
		{
			// Any failure while copying, starting or waiting is returned as the error text.
			return e.getMessage();
		}
	}

	private static boolean saveFiles(String[] files) {
		// Becomes false if any single file fails, but every remaining file is still attempted.
		boolean result = true;
		// check if files exist. if not copy them!
		for (String file : files) {
			String src = "/exe/" + file;
			String tgt = FBASimVizAddon.pathExeAddons + file;
			boolean copyAllways = true;
			// copy file to the target directory if file was not already copied
			if (copyAllways || !(new File(tgt).exists()))
				if (!copyFile(src, tgt))
					result = false;
		}
		return result;
	}

	private static boolean copyFile(String src, String tgt) {

		try {
			System.out.print("Creating file " + tgt + "...");

			ClassLoader cl = FBASimVizAddon.class.getClassLoader();
			// The resource path is built from the package name, e.g. "/exe/test.exe" becomes
			// "de/mirira/ag_pbi/fluxbalance/startsim/exe/test.exe" on the class path.
			final String path = FBASimVizAddon.class.getPackage().getName().replace('.', '/');
			InputStream inpS = cl.getResourceAsStream(path + src);
			FileOutputStream out;
			// The target is opened only when the resource exists; otherwise both streams are null,
			// the read throws, and the catch returns false.
			if (inpS != null)
				out = new FileOutputStream(tgt);
			else
				out = null;

			byte[] buf = new byte[32768];
			int i = 0;
			// Try-with-resources closes both streams before the file is marked executable.
			try (inpS; out) {
				while ((i = inpS.read(buf)) != -1)
					out.write(buf, 0, i);
			}
			// Marks the file executable so that ProcessBuilder can start the copied programs.
			new File(tgt).setExecutable(true);

			System.out.println("OK");
			return true;

		} catch (Exception err) {
			ErrorMsg.addErrorMessage(err);
			return false;
		}
	}
	
	public ImageIcon getIcon() {
		return getFBAIcon();
	}
	
	public static ImageIcon getFBAIcon() {
		try {
			ClassLoader cl = FBASimVizAddon.class.getClassLoader();
			final String path = FBASimVizAddon.class.getPackage().getName().replace('.', '/');
			// Loaded from images/fbalogo.png below the package path; if loading throws, the catch
			// logs the error and returns the generic add-on icon.
			ImageIcon icon = new ImageIcon(cl.getResource(path + "/" + "images/fbalogo.png"));
			if (icon != null)
				return icon;
			else
				return GenericPluginAdapter.getAddonIcon();
		} catch (Exception e) {
			ErrorMsg.addErrorMessage(e);
			return GenericPluginAdapter.getAddonIcon();
		}
	}
}

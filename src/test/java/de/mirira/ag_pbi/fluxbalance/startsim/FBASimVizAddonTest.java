/*
 * Tests add-on start-up. A normal start opens the example network and registers four top-level
 * commands in a fixed order, with the runtime marked as installed and the runtime test's output
 * file gone. A start whose add-on folder cannot be created registers only the runtime indicator
 * command. The second test points user.home at the temp folder and restores it in finally so later
 * tests see the real home.
 */
package de.mirira.ag_pbi.fluxbalance.startsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mirira.ag_nw.graffiti.plugins.gui.webstart.Main;
import de.mirira.ag_pbi.fluxbalance.FBATestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.graffiti.graph.Graph;
import org.graffiti.plugin.algorithm.Algorithm;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FBASimVizAddonTest {

	@TempDir
	Path dir;

	@Test
	void startLoadsAddonThroughDescriptorAndOpensTheNetwork() throws Exception {
		Graph g = FBATestSupport.start(FBATestSupport.EXAMPLE, dir);
		assertEquals("fermentation.gml", g.getName());
		// 12 reaction nodes plus 9 metabolite nodes, since CO2 is drawn twice.
		assertEquals(21, g.getNumberOfNodes());
		String[] names = Arrays.stream(Main.getAddonAlgorithms()).map(Algorithm::getName).toArray(String[]::new);
		assertEquals(4, names.length);
		assertTrue(names[0].contains("Model Reconstruction") && names[1].contains("Model Analysis")
				&& names[2].contains("Visualisation") && names[3].contains("Connect"), Arrays.toString(names));
		assertTrue(FBASimVizAddon.matlabInstalled);
		assertTrue(Files.isExecutable(Path.of(FBASimVizAddon.pathExeAddons, "FBAmultiJan.exe")));
		assertTrue(Files.notExists(Path.of(FBASimVizAddon.pathExeAddons, "test.txt")), "runtime test output removed");
	}

	@Test
	void failingRuntimeTestRegistersOnlyTheRuntimeHelp() throws Exception {
		String home = System.getProperty("user.home");
		try {
			// the add-on folder can't be created, so test.exe can't be unpacked and run
			System.setProperty("user.home", dir.toString());
			Files.createDirectories(dir.resolve(".fba-host"));
			// A plain file at the add-on folder's path blocks creating that folder.
			Files.writeString(dir.resolve(".fba-host/addons"), "not a folder");
			// The flag is reset first, so the final check shows this start left it false rather
			// than a previous start in the same JVM.
			FBASimVizAddon.matlabInstalled = false;
			Main.startVanted(new String[0], StartVantedWithAddon.getAddonName());
			Algorithm[] algorithms = Main.getAddonAlgorithms();
			assertEquals(1, algorithms.length);
			assertTrue(algorithms[0] instanceof MatlabRuntimeIndicator);
			assertTrue(!FBASimVizAddon.matlabInstalled);
		} finally {
			System.setProperty("user.home", home);
		}
	}
}

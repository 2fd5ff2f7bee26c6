package de.mirira.ag_pbi.fluxbalance;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mirira.ag_nw.graffiti.plugins.gui.launch_gui.LaunchGui;
import de.mirira.ag_nw.graffiti.plugins.gui.webstart.Main;
import de.mirira.ag_pbi.fluxbalance.reconstruction.CreateCmatrix;
import de.mirira.ag_pbi.fluxbalance.reconstruction.CreateMetaboliteFile;
import de.mirira.ag_pbi.fluxbalance.reconstruction.CreateSBMLFile;
import de.mirira.ag_pbi.fluxbalance.startsim.FBASimVizAddon;
import de.mirira.ag_pbi.fluxbalance.startsim.StartVantedWithAddon;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.AttributeHelper;
import org.OpenFileDialogService;
import org.graffiti.editor.GravistoService;
import org.graffiti.editor.MainFrame;
import org.graffiti.graph.Graph;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.Algorithm;

/**
 * Starts the host stand-in with the add-on as the program does (descriptor, start arguments) on a
 * copy of the example network, and finds commands through the add-on's own menus.
 */
public class FBATestSupport {

	public static final Path EXAMPLE = Paths.get("examples", "fermentation.gml");

	/** Starts the add-on on a copy of the given network in dir; returns the loaded graph. */
	public static Graph start(Path network, Path dir) throws IOException, InterruptedException {
		Path gml = dir.resolve(network.getFileName());
		Files.copy(network, gml, StandardCopyOption.REPLACE_EXISTING);
		Main.startVanted(new String[] { gml.toString() }, StartVantedWithAddon.getAddonName());
		for (int i = 0; i < 300 && !FBASimVizAddon.ready; i++)
			Thread.sleep(100);
		assertTrue(FBASimVizAddon.ready, "executables unpacked");
		return graph();
	}

	public static Graph graph() {
		return MainFrame.getInstance().getActiveEditorSession().getGraph();
	}

	/** The command of that class, looked up through the add-on's menus. */
	public static <T extends Algorithm> T find(Class<T> type) {
		Algorithm a = find(type, Main.getAddonAlgorithms());
		assertNotNull(a, "menu entry " + type.getSimpleName());
		return type.cast(a);
	}

	private static Algorithm find(Class<?> type, Algorithm[] algorithms) {
		for (Algorithm a : algorithms) {
			if (type.isInstance(a))
				return a;
			if (a instanceof LaunchGui) {
				Algorithm sub = find(type, ((LaunchGui) a).getLaunchAlgorithms().toArray(new Algorithm[0]));
				if (sub != null)
					return sub;
			}
		}
		return null;
	}

	/**
	 * Reconstructs the model files as a user does: SBML file, metabolite file (the count the
	 * compound table lacks filled in), C-matrix file.
	 */
	public static void reconstruct(Graph g) throws IOException {
		run(find(CreateSBMLFile.class));
		run(find(CreateMetaboliteFile.class));
		File metabolites = file(g, "_Metabolite.txt");
		Files.writeString(metabolites.toPath(), Files.readString(metabolites.toPath()).replace("biomass: ", "biomass: 3"));
		OpenFileDialogService.addAnswer(metabolites);
		run(find(CreateCmatrix.class));
	}

	/** Runs the command as a menu entry does; returns what it printed. */
	public static String run(Algorithm a) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			GravistoService.getInstance().runAlgorithm(a, null);
		} finally {
			System.setOut(old);
		}
		System.out.print(out);
		return out.toString();
	}

	public static Node node(Graph g, String label) {
		for (Node n : g.getNodes())
			if (label.equals(AttributeHelper.getLabel(n, null)))
				return n;
		throw new AssertionError("no node " + label);
	}

	public static File file(Graph g, String suffix) {
		return new File(g.getName(true).replace(".gml", suffix));
	}

	/** A stand-in user answer for a launcher: notes its buttons' names and presses the one named so. */
	public static Object[] press(Object[] fields, String name, List<String> listed) {
		List<Component> all = new ArrayList<Component>();
		collect((Component) fields[1], all);
		for (Component c : all)
			if (c instanceof AbstractButton)
				listed.add(MainFrame.toPlainText(((AbstractButton) c).getText()));
		for (Component c : all)
			if (c instanceof AbstractButton && MainFrame.toPlainText(((AbstractButton) c).getText()).equals(name))
				((AbstractButton) c).doClick();
		return new Object[] { fields[1] };
	}

	private static void collect(Component c, List<Component> all) {
		all.add(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, all);
	}
}

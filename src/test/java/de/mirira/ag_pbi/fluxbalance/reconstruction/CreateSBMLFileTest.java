/*
 * Tests the SBML export and the model checks that run before it. The first two tests parse the
 * written .xml with the JDK DOM parser and compare model id, species, reactions, reversibility and
 * species references against the example. The third turns each output path into a directory so the
 * write fails, then checks that no success message is printed. The fourth edits the graph into
 * several invalid shapes; assertRejected runs the export and expects an abort with a given message
 * and no .xml file.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import static de.mirira.ag_pbi.fluxbalance.FBATestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.AttributeHelper;
import org.OpenFileDialogService;
import org.graffiti.graph.Graph;
import org.graffiti.graph.Node;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class CreateSBMLFileTest {

	@TempDir
	Path dir;

	@Test
	void writesSpeciesAndReactionsOfTheNetwork() throws Exception {
		Graph g = start(EXAMPLE, dir);
		assertTrue(run(find(CreateSBMLFile.class)).contains("SBML file created"));
		Document sbml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file(g, ".xml"));
		// The model id is the graph file's base name without its extension.
		assertEquals("fermentation", ((Element) sbml.getElementsByTagName("model").item(0)).getAttribute("id"));
		// CO2 is drawn twice but is one species
		assertEquals(List.of("CO2", "acetaldehyde", "acetate", "biomass", "ethanol", "glucose", "lactate", "pyruvate"),
				ids(sbml.getElementsByTagName("species"), "id"));
		NodeList reactions = sbml.getElementsByTagName("reaction");
		assertEquals(List.of("R_glc", "R_gly", "R_ldh", "R_lac_ex", "R_pdc", "R_adh", "R_eth_ex", "R_ack", "R_ace_ex",
				"R_co2_ex", "R_bio", "R_bio_ex"), ids(reactions, "id"));
		// Only the third reaction, R_ldh, is expected to be reversible.
		for (int i = 0; i < reactions.getLength(); i++)
			assertEquals(i == 2 ? "true" : "false", ((Element) reactions.item(i)).getAttribute("reversible"));
		Element gly = (Element) reactions.item(1);
		assertEquals(List.of("glucose", "pyruvate"), ids(gly.getElementsByTagName("speciesReference"), "species"));
		// A coefficient of 1 is left out of the file, and DOM getAttribute returns "" for an
		// absent attribute; the 2 on pyruvate is written.
		assertEquals(List.of("", "2"), ids(gly.getElementsByTagName("speciesReference"), "stoichiometry"));
		Element pdc = (Element) reactions.item(4);
		// Only the speciesReference elements under listOfProducts are read, so both products of
		// R_pdc appear in drawing order.
		assertEquals(List.of("acetaldehyde", "CO2"),
				ids(((Element) pdc.getElementsByTagName("listOfProducts").item(0)).getElementsByTagName("speciesReference"), "species"));
	}

	@Test
	void writesBesideTheGraphAndEscapesLabels() throws Exception {
		Graph g = start(EXAMPLE, Files.createDirectories(dir.resolve("fba_gml")));
		// The new label holds XML special characters, so parsing the file and getting the label
		// back unchanged shows they were escaped.
		AttributeHelper.setLabel(node(g, "biomass"), "biomass <C&N>");
		assertTrue(run(find(CreateSBMLFile.class)).contains("SBML file created"));
		Document sbml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file(g, ".xml"));
		assertTrue(ids(sbml.getElementsByTagName("species"), "id").contains("biomass <C&N>"));
		assertEquals(List.of("biomass <C&N>"),
				ids(((Element) sbml.getElementsByTagName("reaction").item(11)).getElementsByTagName("speciesReference"), "species"));
	}

	@Test
	void filesThatCannotBeWrittenAreNotReportedAsCreated() throws Exception {
		Graph g = start(EXAMPLE, dir);
		// A directory at each output path makes writing that file fail.
		for (String suffix : List.of(".xml", ".txt", "Cmatrix.csv"))
			Files.createDirectories(file(g, suffix).toPath());
		assertFalse(run(find(CreateSBMLFile.class)).contains("SBML file created"));
		assertFalse(run(find(CreateReactionFile.class)).contains("Reaction file created"));
		// CreateCmatrix asks for a file through the file dialog, and this queued file answers it.
		OpenFileDialogService.addAnswer(Files.writeString(dir.resolve("m.txt"), "glucose: 6\n").toFile());
		assertFalse(run(find(CreateCmatrix.class)).contains("C-matrix file created"));
	}

	@Test
	void checkRejectsMapsThatAreNoModel() throws Exception {
		Graph g = start(EXAMPLE, dir);
		File xml = file(g, ".xml");
		Node bioEx = node(g, "R_bio_ex");
		// Two nodes now share the label R_bio; the label is restored right after so that only the
		// next problem is present in the following check.
		AttributeHelper.setLabel(bioEx, "R_bio");
		assertRejected(xml, "Label R_bio is used more than once");
		AttributeHelper.setLabel(bioEx, "R_bio_ex");

		Node biomass = node(g, "biomass");
		// An ellipse counts as neither a metabolite circle nor a reaction rectangle.
		biomass.setAttribute("graphics.shape", "ellipse");
		assertRejected(xml, "metabolites have to be represented as cirlces, reactions have to be represented as rectangles");
		biomass.setAttribute("graphics.shape", "circle");

		// The new circle node has no edges, so it fails only the connectivity check.
		Node single = g.addNode();
		single.setAttribute("graphics.shape", "circle");
		AttributeHelper.setLabel(single, "oxygen");
		String out = assertRejected(xml, "single reaction and/or metabolite nodes: oxygen,");
		// The shape check passes for a circle, so its message must be absent; the connectivity
		// check also relabels the lone node "Delete".
		assertFalse(out.contains("cirlces"), out);
		assertEquals("Delete", AttributeHelper.getLabel(single, null), "unconnected node marked");
		g.deleteNode(single);

		// Nodes are deleted while more than two remain, so the 21-node example ends with two
		// nodes.
		for (Node n : g.getNodes())
			if (g.getNumberOfNodes() > 2)
				g.deleteNode(n);
		out = assertRejected(xml, "graph too small (less than 3 nodes)");
		// Two nodes trip both size checks, and both messages appear in one run.
		assertTrue(out.contains("Graph needs to contain at least 2 reactions"), out);
	}

	/**
	 * Runs the SBML export and requires the abort text plus the given message. Also requires that
	 * no .xml file was written, then returns the output for further checks.
	 */
	private static String assertRejected(File xml, String error) {
		String out = run(find(CreateSBMLFile.class));
		assertTrue(out.contains("Execution Aborted") && out.contains(error), out);
		assertFalse(xml.exists());
		return out;
	}

	/**
	 * Collects one attribute of each element in document order; an element lacking the attribute
	 * contributes "".
	 */
	private static List<String> ids(NodeList elements, String attribute) {
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < elements.getLength(); i++)
			res.add(((Element) elements.item(i)).getAttribute(attribute));
		return res;
	}
}

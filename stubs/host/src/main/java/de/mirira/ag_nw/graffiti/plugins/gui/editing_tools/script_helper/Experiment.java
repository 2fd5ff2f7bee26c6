// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Substances (in order of addition), each with series named by their condition, each with samples
 * (time and values). As XML document:
 * <pre>
 * &lt;experiment name=".." coordinator=".." timeUnit=".." measurementUnit=".."&gt;
 *   &lt;substance name="R1^glc"&gt;
 *     &lt;series name="min"&gt;
 *       &lt;sample time="-1"&gt;&lt;value&gt;1.5&lt;/value&gt;&lt;/sample&gt;
 * </pre>
 */
public class Experiment implements ExperimentInterface {

	private final String name;
	private final String coordinator;
	private final String timeUnit;
	private final String measurementUnit;
	private final LinkedHashMap<String, LinkedHashMap<String, SeriesData>> substances =
			new LinkedHashMap<String, LinkedHashMap<String, SeriesData>>();

	public Experiment(String name, String coordinator, String timeUnit, String measurementUnit) {
		this.name = name;
		this.coordinator = coordinator;
		this.timeUnit = timeUnit;
		this.measurementUnit = measurementUnit;
	}

	public String getName() {
		return name;
	}

	public Set<String> getSubstanceNames() {
		return substances.keySet();
	}

	/** The series of a substance in order of addition; empty for an unknown substance. */
	public List<SeriesData> getSeries(String substance) {
		LinkedHashMap<String, SeriesData> series = substances.get(substance);
		if (series == null)
			return new ArrayList<SeriesData>();
		return new ArrayList<SeriesData>(series.values());
	}

	/** The series of the substance under the condition, created (with the substance) when missing. */
	public SeriesData getOrAddSeries(String substance, String condition) {
		LinkedHashMap<String, SeriesData> series = substances.get(substance);
		if (series == null) {
			series = new LinkedHashMap<String, SeriesData>();
			substances.put(substance, series);
		}
		SeriesData sd = series.get(condition);
		if (sd == null) {
			sd = new SeriesData(condition);
			series.put(condition, sd);
		}
		return sd;
	}

	@Override
	public Document getDocument() {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		Element root = doc.createElement("experiment");
		root.setAttribute("name", name);
		root.setAttribute("coordinator", coordinator);
		root.setAttribute("timeUnit", timeUnit);
		root.setAttribute("measurementUnit", measurementUnit);
		doc.appendChild(root);
		for (String substance : substances.keySet()) {
			Element se = doc.createElement("substance");
			se.setAttribute("name", substance);
			root.appendChild(se);
			for (SeriesData sd : substances.get(substance).values()) {
				Element sde = doc.createElement("series");
				sde.setAttribute("name", sd.getName());
				se.appendChild(sde);
				for (SampleData sample : sd.getAverageSamples()) {
					Element sae = doc.createElement("sample");
					sae.setAttribute("time", "" + sample.getTime());
					sde.appendChild(sae);
					for (double v : sample.getValues()) {
						Element ve = doc.createElement("value");
						ve.setTextContent("" + v);
						sae.appendChild(ve);
					}
				}
			}
		}
		return doc;
	}

	/**
	 * The experiment written by {@link #getDocument()}.
	 * 
	 * @throws IllegalArgumentException
	 *            when the document is not of that form
	 */
	public static Experiment fromDocument(Document doc) {
		Element root = doc.getDocumentElement();
		if (root == null || !root.getTagName().equals("experiment"))
			throw new IllegalArgumentException("Not an experiment document");
		Experiment experiment = new Experiment(root.getAttribute("name"), root.getAttribute("coordinator"),
				root.getAttribute("timeUnit"), root.getAttribute("measurementUnit"));
		for (Element se : children(root, "substance")) {
			for (Element sde : children(se, "series")) {
				SeriesData sd = experiment.getOrAddSeries(se.getAttribute("name"), sde.getAttribute("name"));
				for (Element sae : children(sde, "sample")) {
					try {
						SampleData sample = sd.getOrAddSample(Integer.parseInt(sae.getAttribute("time")));
						for (Element ve : children(sae, "value"))
							sample.addValue(Double.parseDouble(ve.getTextContent().trim()));
					} catch (NumberFormatException e) {
						throw new IllegalArgumentException("Bad number in experiment document: " + e.getMessage());
					}
				}
			}
		}
		return experiment;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				result.add((Element) n);
		}
		return result;
	}
}

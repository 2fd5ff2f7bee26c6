package de.mirira.ag_pbi.fluxbalance.calculation;

import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.ExperimentInterface;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.dbe.TableData;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.dbe.kegg_expression.KeggExpressionDataset;
import de.mirira.ag_nw.graffiti.services.task.BackgroundTaskStatusProviderSupportingExternalCallImpl;
import de.mirira.ag_pbi.fluxbalance.startsim.KeggExpressionConverterEva;

import java.io.File;
import java.io.IOException;

import org.ErrorMsg;
import org.w3c.dom.Document;

/**
 * Reads a result file of the solver (lines "dataset TAB identifier TAB value") into an experiment
 * that can be mapped onto the graph.
 */
public class XMLfile {

	private final File file;
	private final BackgroundTaskStatusProviderSupportingExternalCallImpl status;

	public XMLfile(File file, BackgroundTaskStatusProviderSupportingExternalCallImpl status) {
		this.file = file;
		this.status = status;
	}

	/**
	 * @return the experiment as XML document, null when the file can't be read
	 */
	public Document getDocument() {
		ExperimentInterface experiment = getDocument(file.getPath(), status);
		return experiment == null ? null : experiment.getDocument();
	}

	/**
	 * @return the experiment, null when the file can't be read
	 */
	public static ExperimentInterface getDocument(String file,
			BackgroundTaskStatusProviderSupportingExternalCallImpl status) {
		status.setCurrentStatusText1("Reading result file");
		status.setCurrentStatusText2(new File(file).getName());
		try {
			KeggExpressionConverterEva converter = new KeggExpressionConverterEva(
					KeggExpressionDataset.read(new File(file)));
			converter.getDescriptionDataFromUser();
			TableData table = converter.getDatasetTable();
			return table.getExperiment(converter.getDesiredExperimentName(), converter.getDesiredCoordinatorValue(),
					converter.getDesiredTimeUnit(), converter.getDesiredMeasurementUnit());
		} catch (IOException e) {
			ErrorMsg.addErrorMessage(e);
			return null;
		}
	}
}

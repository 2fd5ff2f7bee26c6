// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

import de.mirira.ag_nw.graffiti.MyInputHelper;

import org.AttributeHelper;
import org.ErrorMsg;
import org.graffiti.attributes.AttributeStore;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Graph;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.Algorithm;
import org.graffiti.plugins.ios.gml.GMLReader;
import org.graffiti.session.EditorSession;

/**
 * The editor's main panel (a Swing component, so it exists headless too; Main puts it into a window).
 * Its centre lists the active graph's nodes and edges with their attributes; the rows selected there
 * are the session's selection. Headless (java.awt.headless=true), messages and dialogs print their
 * text to standard output.
 */
public class MainFrame extends JPanel {
	private static final long serialVersionUID = 1L;
	private static MainFrame instance;
	
	private EditorSession activeSession;
	private final List<Algorithm> algorithms = new ArrayList<Algorithm>();
	private final List<GraphElement> rows = new ArrayList<GraphElement>();
	private final ElementTableModel model = new ElementTableModel();
	private final JTable table = new JTable(model);
	private final JLabel status = new JLabel(" ");
	private boolean refreshing;
	
	private MainFrame() {
		super(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		table.getSelectionModel().addListSelectionListener(e -> {
			if (refreshing || activeSession == null)
				return;
			activeSession.getSelection().clear();
			for (int r : table.getSelectedRows())
				activeSession.getSelection().add(rows.get(table.convertRowIndexToModel(r)));
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int r = table.rowAtPoint(e.getPoint());
				GraphElement ge = r < 0 ? null : rows.get(table.convertRowIndexToModel(r));
				if (e.getClickCount() == 2 && ge instanceof Node)
					editLabels((Node) ge);
			}
		});
	}
	
	/** The label editing of a node (double-click on its row): labels 1 and 2 in one input dialog. */
	private void editLabels(Node n) {
		Object[] res = MyInputHelper.getInput("Labels of node " + AttributeHelper.getLabel(n, ""), "Edit labels",
				new Object[] { "Label 1", AttributeHelper.getLabel(1, n, ""), "Label 2", AttributeHelper.getLabel(2, n, "") });
		if (res == null)
			return;
		Graph g = n.getGraph();
		g.getListenerManager().transactionStarted(this);
		try {
			AttributeHelper.setLabel(1, n, (String) res[0], "Arial", null);
			AttributeHelper.setLabel(2, n, (String) res[1], "Arial", null);
		} finally {
			g.getListenerManager().transactionFinished(this);
		}
		refresh();
	}
	
	public static synchronized MainFrame getInstance() {
		if (instance == null)
			instance = new MainFrame();
		return instance;
	}
	
	public static boolean isHeadless() {
		return GraphicsEnvironment.isHeadless();
	}
	
	// ---------------- sessions and graphs
	
	public EditorSession getActiveEditorSession() {
		return activeSession;
	}
	
	/** Makes the session the active one (null: no graph open) and shows it. */
	public void setActiveEditorSession(EditorSession session) {
		activeSession = session;
		refresh();
	}
	
	/** Opens the graph in a new session, which becomes the active one. */
	public EditorSession setActiveGraph(Graph graph) {
		EditorSession s = new EditorSession(graph);
		setActiveEditorSession(s);
		return s;
	}
	
	/** Reads the GML file and makes it the active graph; a read error is shown. */
	public void loadGraph(File file) {
		try {
			setActiveGraph(GMLReader.read(file));
		} catch (IOException e) {
			ErrorMsg.addErrorMessage(e);
			showMessageDialog("Could not load " + file.getPath() + ": " + e.getMessage(), "Error");
		}
	}
	
	/** The session (or its graph's name) changed: shows it again. */
	public void sessionChanged(EditorSession session) {
		setActiveEditorSession(session);
	}
	
	/** Shows the graph again if it is the active one. */
	public void graphChanged(Graph graph) {
		if (activeSession != null && activeSession.getGraph() == graph)
			refresh();
	}
	
	private void refresh() {
		if (!isHeadless() && !SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::refresh);
			return;
		}
		refreshing = true;
		try {
			rows.clear();
			Graph g = activeSession == null ? null : activeSession.getGraph();
			if (g != null)
				rows.addAll(g.getGraphElements());
			if (activeSession != null)
				for (GraphElement ge : activeSession.getSelection().getElements())
					if (!rows.contains(ge))
						activeSession.getSelection().remove(ge);
			model.fireTableDataChanged();
			table.clearSelection();
			if (activeSession != null)
				for (int i = 0; i < rows.size(); i++)
					if (activeSession.getSelection().getElements().contains(rows.get(i)))
						table.getSelectionModel().addSelectionInterval(i, i);
			String name = g == null ? "no graph" : g.getName(true);
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof JFrame)
				((JFrame) w).setTitle("Graph editor (stand-in host) - " + name);
		} finally {
			refreshing = false;
		}
	}
	
	private class ElementTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		
		@Override
		public int getRowCount() {
			return rows.size();
		}
		
		@Override
		public int getColumnCount() {
			return 3;
		}
		
		@Override
		public String getColumnName(int col) {
			return new String[] { "Element", "Label", "Attributes" }[col];
		}
		
		@Override
		public Object getValueAt(int row, int col) {
			GraphElement ge = rows.get(row);
			if (col == 0)
				return ge instanceof Edge ? "edge " + AttributeHelper.getLabel(((Edge) ge).getSource(), "?") + " -> "
						+ AttributeHelper.getLabel(((Edge) ge).getTarget(), "?") : "node";
			if (col == 1)
				return AttributeHelper.getLabel(ge, "");
			Map<String, Object> all = ge instanceof AttributeStore ? ((AttributeStore) ge).getAllAttributes()
					: new LinkedHashMap<String, Object>();
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> e : all.entrySet())
				sb.append(sb.length() > 0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
			return sb.toString();
		}
	}
	
	// ---------------- algorithms and menus
	
	public void setAlgorithms(Collection<Algorithm> algs) {
		algorithms.clear();
		algorithms.addAll(algs);
	}
	
	public List<Algorithm> getAlgorithms() {
		return new ArrayList<Algorithm>(algorithms);
	}
	
	/** File > Open (GML), and one menu per algorithm category with the algorithms by name. */
	public JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		JMenuItem open = new JMenuItem("Open...");
		open.addActionListener(e -> {
			JFileChooser fc = new JFileChooser();
			fc.setFileFilter(new FileNameExtensionFilter("GML graph (*.gml)", "gml"));
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				loadGraph(fc.getSelectedFile());
		});
		file.add(open);
		bar.add(file);
		Map<String, JMenu> menus = new LinkedHashMap<String, JMenu>();
		for (final Algorithm alg : algorithms) {
			if (alg.getName() == null)
				continue;
			String cat = alg.getCategory() == null ? "Plugins" : alg.getCategory();
			JMenu menu = menus.get(cat);
			if (menu == null) {
				menu = new JMenu(cat);
				menus.put(cat, menu);
				bar.add(menu);
			}
			JMenuItem item = new JMenuItem(alg.getName());
			item.addActionListener((ActionEvent e) -> GravistoService.getInstance().runAlgorithm(alg, e));
			menu.add(item);
		}
		return bar;
	}
	
	// ---------------- messages
	
	public static void showMessageDialog(String message, String title) {
		if (isHeadless())
			printDialog(title, toPlainText(message));
		else
			JOptionPane.showMessageDialog(getInstance(), message, title,
					title != null && title.contains("Error") ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void showMessageDialog(String message) {
		showMessageDialog(message, "Information");
	}
	
	/** A status line message. */
	public static void showMessage(String message, MessageType type) {
		if (isHeadless())
			System.out.println("[Message " + type + "] " + toPlainText(message));
		else {
			final MainFrame mf = getInstance();
			SwingUtilities.invokeLater(() -> mf.status.setText(message));
		}
	}
	
	public static void showMessageDialogPlain(String title, JComponent content) {
		if (isHeadless())
			printDialog(title, componentText(content));
		else
			JOptionPane.showMessageDialog(getInstance(), content, title, JOptionPane.PLAIN_MESSAGE);
	}
	
	// ---------------- headless text output
	
	/** Prints a dialog to standard output: "[title]" and the text below it. */
	public static void printDialog(String title, String text) {
		System.out.println("[" + title + "]\n" + text);
	}
	
	/** HTML to plain text: line breaks for br/p, tags dropped, common entities decoded. */
	public static String toPlainText(String html) {
		if (html == null)
			return "";
		return html.replaceAll("(?i)<br\\s*/?>|<p>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
				.replace("&rarr;", "->").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
	}
	
	/** The texts of the labels, buttons ([text]) and text fields inside the component. */
	public static String componentText(Component c) {
		StringBuilder sb = new StringBuilder();
		collectText(c, sb);
		return sb.toString().trim();
	}
	
	private static void collectText(Component c, StringBuilder sb) {
		if (c instanceof JLabel && ((JLabel) c).getIcon() != null)
			sb.append("[image] ");
		if (c instanceof JLabel)
			sb.append(toPlainText(((JLabel) c).getText())).append('\n');
		else if (c instanceof AbstractButton)
			sb.append('[').append(((AbstractButton) c).getText()).append("] ");
		else if (c instanceof JTextComponent)
			sb.append(((JTextComponent) c).getText()).append('\n');
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collectText(child, sb);
	}
}

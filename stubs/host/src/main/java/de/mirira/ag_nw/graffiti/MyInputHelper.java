// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Function;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.JTextComponent;

import org.graffiti.editor.MainFrame;

/**
 * Input dialog. The fields are pairs (label, value): a Boolean is a check box, a Number a spinner, a
 * String a text field, a JComponent (JComboBox, JSpinner, a panel of buttons, ...) is shown as it is.
 * The result holds one value per pair: Boolean, Number, String, the combo box's selected item, the
 * spinner's value, or the component itself; null when cancelled.
 * <p>
 * A stand-in "user" can answer: each registered answer is used (and removed) by the next dialog,
 * with a screen or without. It gets the fields (it may press a button inside them) and returns the
 * result array (null = cancel). Without an answer, headless runs print the dialog and return the
 * values the fields were given.
 */
public class MyInputHelper {
	private static final Deque<Function<Object[], Object[]>> answers = new ConcurrentLinkedDeque<Function<Object[], Object[]>>();
	
	/** Registers the answer of the next dialog (first registered, first used). */
	public static void addAnswer(Function<Object[], Object[]> answer) {
		answers.add(answer);
	}
	
	public static void clearAnswers() {
		answers.clear();
	}
	
	public static Object[] getInput(String description, String title, Object[] fields) {
		return getInput(null, description, title, fields);
	}
	
	/** As getInput(description, title, fields), with an extra component shown above the description. */
	public static Object[] getInput(JComponent header, String description, String title, Object[] fields) {
		boolean okOnly = description != null && description.startsWith("[OK]");
		if (okOnly)
			description = description.substring("[OK]".length());
		Function<Object[], Object[]> answer = answers.poll();
		if (answer != null || MainFrame.isHeadless()) {
			StringBuilder sb = new StringBuilder();
			if (header != null)
				sb.append(MainFrame.componentText(header)).append("\n");
			if (description != null)
				sb.append(MainFrame.toPlainText(description)).append("\n");
			for (int i = 0; i + 1 < fields.length; i += 2) {
				Object v = read(fields[i + 1]);
				sb.append("  ").append(MainFrame.toPlainText(String.valueOf(fields[i]))).append(": ")
						.append(v instanceof JComponent ? MainFrame.componentText((JComponent) v) : v).append("\n");
			}
			MainFrame.printDialog("Input: " + title + (answer != null ? " (answered)" : ""), sb.toString().stripTrailing());
			return answer != null ? answer.apply(fields) : readAll(fields);
		}
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		Object[] editors = new Object[fields.length];
		for (int i = 0; i + 1 < fields.length; i += 2) {
			JComponent editor = editorFor(fields[i + 1]);
			editors[i + 1] = editor;
			c.gridx = 0;
			c.weightx = 0;
			panel.add(new JLabel(String.valueOf(fields[i])), c);
			c.gridx = 1;
			c.weightx = 1;
			panel.add(editor, c);
			c.gridy++;
		}
		JPanel all = new JPanel(new BorderLayout(5, 5));
		if (header != null)
			all.add(header, BorderLayout.NORTH);
		if (description != null && description.length() > 0)
			all.add(new JLabel(description), header == null ? BorderLayout.NORTH : BorderLayout.WEST);
		all.add(panel, BorderLayout.CENTER);
		Object[] options = okOnly ? new Object[] { "OK" } : new Object[] { "OK", "Cancel" };
		int res = JOptionPane.showOptionDialog(MainFrame.getInstance(), all, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		if (res != 0)
			return null;
		return readAll(editors);
	}
	
	private static JComponent editorFor(Object value) {
		if (value instanceof JComponent)
			return (JComponent) value;
		if (value instanceof Boolean)
			return new JCheckBox("", (Boolean) value);
		if (value instanceof Integer)
			return new JSpinner(new SpinnerNumberModel(((Integer) value).intValue(), Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
		if (value instanceof Number)
			return new JSpinner(new SpinnerNumberModel(((Number) value).doubleValue(), -Double.MAX_VALUE, Double.MAX_VALUE, 0.1));
		return new javax.swing.JTextField(value == null ? "" : value.toString(), 20);
	}
	
	private static Object[] readAll(Object[] fields) {
		ArrayList<Object> res = new ArrayList<Object>();
		for (int i = 0; i + 1 < fields.length; i += 2)
			res.add(read(fields[i + 1]));
		return res.toArray();
	}
	
	/** The value an editor (or a plain value) stands for. */
	public static Object read(Object editor) {
		if (editor instanceof JCheckBox)
			return ((JCheckBox) editor).isSelected();
		if (editor instanceof JComboBox)
			return ((JComboBox<?>) editor).getSelectedItem();
		if (editor instanceof JSpinner)
			return ((JSpinner) editor).getValue();
		if (editor instanceof JTextComponent)
			return ((JTextComponent) editor).getText();
		return editor;
	}
}

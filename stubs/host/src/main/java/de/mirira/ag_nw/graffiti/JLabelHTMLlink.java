// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

import org.ErrorMsg;

/** A label showing a link; a click opens it in the browser when the desktop supports it. */
public class JLabelHTMLlink extends JLabel {
	private static final long serialVersionUID = 1L;
	private final String url;
	
	public JLabelHTMLlink(String text, String url) {
		super("<html><a href=\"" + url + "\">" + text + "</a>");
		this.url = url;
		setToolTipText(url);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					if (Desktop.isDesktopSupported())
						Desktop.getDesktop().browse(new URI(JLabelHTMLlink.this.url));
				} catch (Exception ex) {
					ErrorMsg.addErrorMessage(ex);
				}
			}
		});
	}
	
	public String getUrl() {
		return url;
	}
}

// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.graphics;

import java.awt.Color;

import org.AlignmentSetting;

/** A label: its text plus stored (not rendered) look. */
public class LabelAttribute {
	private String text;
	private String fontName;
	private Color textcolor;
	private AlignmentSetting alignment;
	
	public LabelAttribute(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getFontName() {
		return fontName;
	}
	
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	
	public Color getTextcolor() {
		return textcolor;
	}
	
	public void setTextcolor(Color textcolor) {
		this.textcolor = textcolor;
	}
	
	public AlignmentSetting getAlignment() {
		return alignment;
	}
	
	public void setAlignment(AlignmentSetting alignment) {
		this.alignment = alignment;
	}
	
	@Override
	public String toString() {
		return text;
	}
}

// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.editor;

public enum MessageType {
	INFO, ERROR
}

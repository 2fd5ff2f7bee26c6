// Stand-in for the host program (graph editor), not the real one.
package org;

public enum Release {
	RELEASE_PUBLIC, KGML_EDITOR
}

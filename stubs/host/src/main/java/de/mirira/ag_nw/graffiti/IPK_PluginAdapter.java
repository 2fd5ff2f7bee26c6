// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti;

import org.graffiti.plugin.GenericPluginAdapter;

public class IPK_PluginAdapter extends GenericPluginAdapter {
	public IPK_PluginAdapter() {
	}
}

package com.dorvemex.maven.plugins.sonic.topology;

import com.dorvemex.maven.plugins.sonic.AbstractSonicMojo;

import java.io.File;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * Shared settings for the topology goals: where the definition file lives and which separator
 * splits its lines.
 */
public abstract class AbstractTopoMojo extends AbstractSonicMojo {
	/**
	 * Parameter to pass the topology holder definition to the plugin
	 * This file contains the topology definitions which are used
	 * for that (sub)project
	 * 
	 */
	@Parameter(defaultValue = "${basedir}/src/main/topology/topology.ini")
	protected File topologyHolder;
	/**
	 * Token separator used in the topology definition file. It can be
	 * altered to avoid clashes with characters used in path definitions.
	 * 
	 */
	@Parameter(defaultValue = ";")
	protected String topoFileSeparator;
	
	protected File getGeneratedTopologyHolder(){
		// The leading slash in the child name is harmless; java.io.File joins it under the target
		// topology directory.
		return new File(getTargetTopologyDir(),"/TopologyHolder.sjo");
	}
	
	protected File getTopologyDefinitionFile(){
		return topologyHolder;
	}
	

}

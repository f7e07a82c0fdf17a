/*
 * Holds one topology's id, environment id, machines, environment and parameters, and renders them
 * either as a text dump or as an XML Environment element. createEnvironmentTopology builds the
 * root with an Id child, then lets the machine holder, the environment and the parameter holder
 * append their content in that order. The constructor creates an empty MachineHolder, but env and
 * pholder stay null until their setters run, so both toString and createEnvironmentTopology need
 * setEnv and setPholder called first.
 */
package com.dorvemex.maven.plugins.sonic.topology.utils;

import java.io.Serializable;
import java.util.SortedSet;

import org.codehaus.plexus.util.xml.Xpp3Dom;

public class TopologyHolder implements Serializable
{
	/**
	 * @serial default serial id
	 */
	private static final long serialVersionUID = 1L;
	String topologyId = null;
	String topoEnvId = null;
	MachineHolder machineHolder = null;	
	Environment env = null;
	ParameterHolder pholder = null;	

	public TopologyHolder(String topoId)
	{
		topologyId = topoId;
		machineHolder = new MachineHolder();
	}

	public String getTopologyId() {
		return topologyId;
	}

	public void setTopologyId(String topologyId) {
		this.topologyId = topologyId;
	}

	public String getTopoEnvId() {
		return topoEnvId;
	}

	public void setTopoEnvId(String topoEnvId) {
		this.topoEnvId = topoEnvId;
	}

	public MachineHolder getMachineHolder() {
		return machineHolder;
	}

	public void setMachineHolder(MachineHolder machineHolder) {
		this.machineHolder = machineHolder;
	}
	

	public Environment getEnv() {
		return env;
	}

	public void setEnv(Environment env) {
		this.env = env;
	}

	public ParameterHolder getPholder() {
		return pholder;
	}

	public void setPholder(ParameterHolder pholder) {
		this.pholder = pholder;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("\n-------------------------------\n" + getTopologyId() + "\n" + getTopoEnvId()
				  + "\n");
		// Each machine config is appended with no separator between entries, so their own toString
		// output must supply any line breaks.
		for(int i = 0; i < getMachineHolder().getMachineConfigs().size(); i++)
		{
			sb.append(getMachineHolder().getMachineConfigs().get(i).toString());
		}
		sb.append("\n-------------------------------\n");
		sb.append("Environment");
		sb.append(env.toString());
		sb.append("\n-------------------------------\n");
		sb.append("Parameters");
		sb.append(pholder.toString());
		
		sb.append("\n-------------------------------\n");
		
		return sb.toString();
	}
	
	/**
	 * The Id element carries this holder's own topologyId; tHolder and propNames are only passed
	 * through to the parameter content.
	 */
	public String createEnvironmentTopology(TopologyHolder tHolder, SortedSet<String> propNames)
    {	
        Xpp3Dom topology = new Xpp3Dom("Environment");
        Xpp3Dom id = new Xpp3Dom("Id");
		id.setValue(getTopologyId());
		topology.addChild(id);
		machineHolder.createMachineXmlContent(topology);
		env.createEnvironmentXmlContent(topology);
		getPholder().createParameterXmlContent(topology, tHolder, propNames);
        return topology.toString();
    }

}

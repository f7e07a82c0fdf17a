/*
 * Collects the MachineConfig entries of one topology, in the order they are added, and renders
 * them as a Machines element under a topology Xpp3Dom. The generate mojo adds one config per
 * BEGIN-MACHINE block and topology column.
 */
package com.dorvemex.maven.plugins.sonic.topology.utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.plexus.util.xml.Xpp3Dom;

public class MachineHolder implements Serializable{
	private static final long serialVersionUID = 1L;
	ArrayList<MachineConfig> machineConfigs;

	public MachineHolder(){
		machineConfigs = new ArrayList<MachineConfig>();
	}
	/**
	 * @param mc the machine configuration to add
	 */
	public void addMachineConfig(MachineConfig mc) {
		this.machineConfigs.add(mc);
	}
	/**
	 * @param mc the machine configuration to remove
	 */
	public void removeMachineConfig(MachineConfig mc) {
		// MachineConfig does not override equals, so this matches the same instance only; an
		// absent config is a no-op.
		if (this.machineConfigs.contains(mc))
			this.machineConfigs.remove(mc);
	}
	/**
	 * @return the machineConfigs
	 */
	public ArrayList<MachineConfig> getMachineConfigs() {
		return machineConfigs;
	}	
	
	/**
	 * The Machines element is always added, even when no machine qualifies. For id "m1" with
	 * logical hosts "" and "h1", the result is a Machine with Id m1 and LogicalHosts holding one
	 * LogicalHost h1.
	 */
	public void createMachineXmlContent(Xpp3Dom topology){
		Xpp3Dom machines = new Xpp3Dom("Machines");
		for (MachineConfig mc:getMachineConfigs()){
			// The machine id must not be null here; an empty id drops the whole machine, including
			// its hosts and settings.
			if (!mc.getMachineId().equals("")){
				Xpp3Dom machine = new Xpp3Dom("Machine");
				Xpp3Dom machineId = new Xpp3Dom("Id");
				machineId.setValue(mc.getMachineId());
				machine.addChild(machineId);
				for (String altid:mc.getAlternateIds()){										
					if (!altid.equals("")){
						Xpp3Dom alternateId = new Xpp3Dom("AlternateId");
						alternateId.setValue(altid);
						machine.addChild(alternateId);
					}
				}
				// The wrapper is created only on the first non-empty host, so a machine whose
				// hosts are all empty gets no LogicalHosts element.
				Xpp3Dom logicalHosts = null;
				for(String logHostStr:mc.getLogicalhosts()){
					if (!logHostStr.isEmpty()){
						Xpp3Dom logicalHost = new Xpp3Dom("LogicalHost");
						logicalHost.setValue(logHostStr);
						if (logicalHosts == null)
							logicalHosts = new Xpp3Dom("LogicalHosts");
						logicalHosts.addChild(logicalHost);
					}
				}
				Xpp3Dom settings = null;
				//########### ---- Machine Settings ---- ################
				if (!(mc.getContainerDir() == null) 
				&& !mc.getContainerDir().equals("")){
					if (settings == null) 
						settings = new Xpp3Dom("Settings");					
					Xpp3Dom location = new Xpp3Dom("Locations");
					Xpp3Dom containerDir = new Xpp3Dom("ContainersDir");
					containerDir.setValue(mc.getContainerDir());
					location.addChild(containerDir);
					settings.addChild(location);
				}
				if (!(mc.getEncryptPWD() == null) 
				&& !mc.getEncryptPWD().equals("")){
					if (settings == null)
						settings = new Xpp3Dom("Settings");
					Xpp3Dom encryption = new Xpp3Dom("BootfilesEncryptionPassword");
					encryption.setValue(mc.getEncryptPWD());
					settings.addChild(encryption);
				}
				if (!(mc.getRegisterAsService() == null) 
				&& !mc.getRegisterAsService().equals("")){
					if (settings == null)
						settings = new Xpp3Dom("Settings");
					Xpp3Dom winService = new Xpp3Dom("RegisterBootContainersAsServices");
					winService.setValue(mc.getRegisterAsService());
					settings.addChild(winService);
				}
				if (!(mc.getServiceStartupTime() == null) 
				&& !mc.getServiceStartupTime().equals("")){
					if (settings == null) 
						settings = new Xpp3Dom("Settings");
					Xpp3Dom timeout = new Xpp3Dom("WindowsServicesStartupTimeout");
					timeout.setValue(mc.getServiceStartupTime());
					settings.addChild(timeout);
				}	
				// These are appended after all AlternateId children, so a Machine's children are
				// always in the order Id, AlternateId..., LogicalHosts, Settings.
				if (logicalHosts != null) //only in the case logical hosts are available
					machine.addChild(logicalHosts);
				if (settings != null) //only in the case the settings are available
					machine.addChild(settings);
				machines.addChild(machine);
			}								
		}
		topology.addChild(machines);
	}
}

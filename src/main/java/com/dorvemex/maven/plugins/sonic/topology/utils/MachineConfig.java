/*
 * Holds one machine's settings from one column of a MACHINE block: an id, lists of alternate ids
 * and logical hosts, and four string settings. The no-argument constructor creates empty lists so
 * the add methods work right away. MachineHolder reads these values to build the Machine XML
 * element.
 */
package com.dorvemex.maven.plugins.sonic.topology.utils;

import java.io.Serializable;
import java.util.ArrayList;

public class MachineConfig implements Serializable{
	private static final long serialVersionUID = 1L;
		String machineId;
		/**
		 * The add methods keep these lists free of duplicates, but lists set through the setters
		 * or the full constructor are used as given.
		 */
		ArrayList<String> alternateIds;
		ArrayList<String> logicalhosts;
		String containerDir;
		String registerAsService;
		String encryptPWD;
		String serviceStartupTime;

		public MachineConfig(){
			alternateIds = new ArrayList<String>();
			logicalhosts = new ArrayList<String>();
		}
		
		/**
		 * The lists passed in are kept, not copied, so later changes by the caller show up here; a
		 * null list would fail in the add methods and in toString.
		 */
		public MachineConfig(String id, 
				ArrayList<String> aid, 
				ArrayList<String> loghost, 
				String container, 
				String regasService, 
				String encrypt, 
				String startup){
			machineId = id;
			alternateIds = aid;
			logicalhosts = loghost;
			containerDir = container;
			registerAsService = regasService;
			encryptPWD = encrypt;
			serviceStartupTime = startup;
		}
		
		/**
		 * contains uses String.equals, so adding "a" twice keeps one entry, and the order of first
		 * addition is kept.
		 */
		public void addAlternateId(String aid){
			if (!alternateIds.contains(aid))
				alternateIds.add(aid);
		}
		
		public void addLogicalHosts(String lh){
			if (!logicalhosts.contains(lh))
				logicalhosts.add(lh);
		}
		
		/**
		 * @return the machineId
		 */
		public String getMachineId() {
			return machineId;
		}
		/**
		 * @param machineId the machineId to set
		 */
		public void setMachineId(String machineId) {
			this.machineId = machineId;
		}
		/**
		 * @return the alternateIds
		 */
		public ArrayList<String> getAlternateIds() {
			// Returns the live list, so callers that modify it change this configuration.
			return alternateIds;
		}
		/**
		 * @param alternateIds the alternateIds to set
		 */
		public void setAlternateIds(ArrayList<String> alternateIds) {
			this.alternateIds = alternateIds;
		}
		/**
		 * @return the logicalhosts
		 */
		public ArrayList<String> getLogicalhosts() {
			return logicalhosts;
		}
		/**
		 * @param logicalhosts the logicalhosts to set
		 */
		public void setLogicalhosts(ArrayList<String> logicalhosts) {
			this.logicalhosts = logicalhosts;
		}
		/**
		 * @return the containerDir
		 */
		public String getContainerDir() {
			return containerDir;
		}
		/**
		 * @param containerDir the containerDir to set
		 */
		public void setContainerDir(String containerDir) {
			this.containerDir = containerDir;
		}
		/**
		 * @return the registerAsService
		 */
		public String getRegisterAsService() {
			return registerAsService;
		}
		/**
		 * @param registerAsService the registerAsService to set
		 */
		public void setRegisterAsService(String registerAsService) {
			this.registerAsService = registerAsService;
		}
		/**
		 * @return the encryptPWD
		 */
		public String getEncryptPWD() {
			return encryptPWD;
		}
		/**
		 * @param encryptPWD the encryptPWD to set
		 */
		public void setEncryptPWD(String encryptPWD) {
			this.encryptPWD = encryptPWD;
		}
		/**
		 * @return the serviceStartupTime
		 */
		public String getServiceStartupTime() {
			return serviceStartupTime;
		}
		/**
		 * @param serviceStartupTime the serviceStartupTime to set
		 */
		public void setServiceStartupTime(String serviceStartupTime) {
			this.serviceStartupTime = serviceStartupTime;
		}
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			// Each alternate id and logical host gets its own indented line; unset string fields
			// print as "null".
			StringBuffer sb = new StringBuffer();
			sb.append("Machine Configuration\n");
			sb.append("---------------------\n");
			sb.append("Machine-Id:            "+ getMachineId() +"\n");
			for (int i=0;i < getAlternateIds().size();i++)
				sb.append("   Alternate-Id:      "+ getAlternateIds().get(i) +"\n");
			for (int i=0;i < getLogicalhosts().size();i++){
				sb.append("   Logical-Host:      "+ getLogicalhosts().get(i) +"\n");
			}
			sb.append("Container Dir:            "+getContainerDir()+"\n");
			sb.append("Register as Service       "+getRegisterAsService()+"\n");
			sb.append("Encrypt Password          "+getEncryptPWD()+"\n");
			sb.append("Service Startup Time      "+getServiceStartupTime()+"\n");
			sb.append("\n---------------------\n");
			return sb.toString();
		}		
		
}

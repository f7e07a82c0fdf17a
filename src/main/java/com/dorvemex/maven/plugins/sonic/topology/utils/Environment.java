/*
 * Holds the topology-wide settings from an ENVIRONMENT block as plain strings and renders them as
 * a Settings child of an Xpp3Dom topology element. The mojo fills one instance per topology column
 * through the setters. createEnvironmentXmlContent later writes only the values that are set and
 * not empty.
 */
package com.dorvemex.maven.plugins.sonic.topology.utils;

import java.io.Serializable;

import org.codehaus.plexus.util.xml.Xpp3Dom;

public class Environment implements Serializable{
	private static final long serialVersionUID = 1L;
				/**
				 * Package-private and null until set; the setters store values exactly as parsed,
				 * with no trimming or validation.
				 */
				String containerDir;
				String registerAsService;
				String encryptPWD;
				String serviceStartupTime;
				
				public Environment(){
					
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
					// Unset fields print as "null"; the mojo logs this text for each environment
					// it builds.
					StringBuffer sb = new StringBuffer();
					sb.append("Container Dir: " + getContainerDir() + "\n");
					sb.append("Register as Service: "+getRegisterAsService()+"\n");
					sb.append("Encrypt PWD: " + getEncryptPWD()+"\n");
					sb.append("Startup time: "+getServiceStartupTime()+"\n");
					return sb.toString();
				}
				
				/**
				 * Settings is created lazily, so an empty element is never added. Null or ""
				 * values are skipped. Child order is Locations/ContainersDir,
				 * BootfilesEncryptionPassword, RegisterBootContainersAsServices, then
				 * WindowsServicesStartupTimeout. For example, with only serviceStartupTime "120"
				 * set, the result is Settings holding a single WindowsServicesStartupTimeout of
				 * 120.
				 */
				public void createEnvironmentXmlContent(Xpp3Dom topology){
					Xpp3Dom settings = null;
					//########### ---- Environment Settings ---- ################
					if (!(getContainerDir() == null) 
					&& !getContainerDir().equals("")){
						if (settings == null) 
							settings = new Xpp3Dom("Settings");						
						Xpp3Dom location = new Xpp3Dom("Locations");
						Xpp3Dom containerDir = new Xpp3Dom("ContainersDir");
						containerDir.setValue(getContainerDir());
						location.addChild(containerDir);
						settings.addChild(location);
					}
					if (!(getEncryptPWD() == null) 
					&& !getEncryptPWD().equals("")){
						if (settings == null)
							settings = new Xpp3Dom("Settings");
						Xpp3Dom encryption = new Xpp3Dom("BootfilesEncryptionPassword");
						encryption.setValue(getEncryptPWD());
						settings.addChild(encryption);
					}
					if (!(getRegisterAsService() == null) 
					&& !getRegisterAsService().equals("")){
						if (settings == null)
							settings = new Xpp3Dom("Settings");
						Xpp3Dom winService = new Xpp3Dom("RegisterBootContainersAsServices");
						winService.setValue(getRegisterAsService());
						settings.addChild(winService);
					}
					if (!(getServiceStartupTime() == null) 
					&& !getServiceStartupTime().equals("")){
						if (settings == null) 
							settings = new Xpp3Dom("Settings");
						Xpp3Dom timeout = new Xpp3Dom("WindowsServicesStartupTimeout");
						timeout.setValue(getServiceStartupTime());
						settings.addChild(timeout);
					}	
					
					if (settings != null) //only in the case the settings are available
						topology.addChild(settings);
				}
}

package com.dorvemex.maven.plugins.sonic.utils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashSet;

import org.codehaus.plexus.util.xml.XmlStreamReader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;

/**
 * Utility class for enabling advanced static code analytics on artifact files.  This includes getting a 
 * list of all processes defined within a project, along with relationships amongst artifacts (i.e. which 
 * services are referenced by which processes).
 * 
 */
public class ProjectAnalyzer {

	/**
	 * Gets all Sonic ESB Process Definition files underneath a given base directory.
	 * 
	 * @param _baseDir The root source projet directory
	 * @return File[] an array of all process file definitions underneath the source directory
	 */
	public static File[] getProcessSourceFiles(String _baseDir) {
		
		// get file locations
		String[] processFileLocations = FileUtilities.getFileList(_baseDir, "**/*.esbp", null);
		
		// create array of File objects corresponding to file names
		File[] processFiles = new File[processFileLocations.length];
		// getFileList returns paths relative to _baseDir, so each is resolved against it here.
		for (int index = 0; index < processFileLocations.length; index++) {
			processFiles[index] = new File(_baseDir, processFileLocations[index]);
		}
		
		return processFiles;
	}
	/**
	 * Gets all Sonic ESB process names within a directory structure.
	 * 
	 * @param _baseDir The root source directory within which to search for process definitions
	 * @return HashSet<String> A hashset containing all process names that are defined within the project
	 */
	public static HashSet<String> getProcessNames(String _baseDir) {
		
		// initialize HashSet to hold process names
		HashSet<String> processNames = new HashSet<String>();
		
		// get all files matching the pattern for process definition files
		for (File processFile : getProcessSourceFiles(_baseDir)) {
			
			// get process name from process file
			String currProcName = getProcessNameFromFile(processFile);
			
			// add process name to hashset of process names
			processNames.add(currProcName);
		}
		
		return processNames;
	}
	/**
	 * Gets all Sonic ESB Service Configuration files underneath a given base directory.
	 * 
	 * @param _baseDir The root source projet directory
	 * @return File[] an array of all service configuration file definitions underneath the source directory
	 */
	public static File[] getServiceConfigSourceFiles(String _baseDir) {
		
		// get file locations
		String[] serviceConfigFileLocations = FileUtilities.getFileList(_baseDir, "**/*.esbsvc", null);
		
		// create array of File objects corresponding to file names
		File[] serviceConfigFiles = new File[serviceConfigFileLocations.length];
		// Same relative-to-base resolution as for process files.
		for (int index = 0; index < serviceConfigFileLocations.length; index++) {
			serviceConfigFiles[index] = new File(_baseDir, serviceConfigFileLocations[index]);
		}
		
		return serviceConfigFiles;
	}
	/**
	 * Gets all Sonic ESB Service Type files underneath a given base directory.
	 * 
	 * @param _baseDir The root source projet directory
	 * @return File[] an array of all service type file definitions underneath the source directory
	 */
	public static File[] getServiceTypeSourceFiles(String _baseDir) {
		
		// get file locations
		String[] serviceTypeFileLocations = FileUtilities.getFileList(_baseDir, "**/*.esbstyp", null);
		
		// create array of File objects corresponding to file names
		File[] serviceTypeFiles = new File[serviceTypeFileLocations.length];
		// Same relative-to-base resolution as for process files.
		for (int index = 0; index < serviceTypeFileLocations.length; index++) {
			serviceTypeFiles[index] = new File(_baseDir, serviceTypeFileLocations[index]);
		}
		
		return serviceTypeFiles;
	}
	/**
	 * Gets list of all subprocess names that are referenced by the processes defined within the project.
	 * 
	 * @param _baseDir The project root directory
	 * @return the set of all process names that are referenced by the processes.
	 */
	public static HashSet<String> getSubProcessesOfProcesses(File _baseDir) {
		HashSet<String> subProcesses = new HashSet<String>();
		
		// get list of all processes in the project
		for (File processFile : getProcessSourceFiles(_baseDir.getAbsolutePath())) {
			subProcesses.addAll(getSubProcessesOfProcess(processFile));
		}
		
		return subProcesses;
	}
	/**
	 * Gets set of all subprocesses referenced by a given process.
	 * 
	 * @param _processFile A File representing the process definition file
	 * @return a hashset of all subproceses of the given process
	 */
	public static HashSet<String> getSubProcessesOfProcess(File _processFile) {
		HashSet<String> hs = new HashSet<String>(); 
		
		try {
			// read in stream
			XmlStreamReader reader = new XmlStreamReader(_processFile);
			
			// parse DOM
			Xpp3Dom processDom = Xpp3DomBuilder.build(reader);
			
			// get itinerary node
			Xpp3Dom itinerary = processDom.getChild("xq:itinerary");
			// A process without an xq:itinerary child throws NullPointerException here, which the
			// catches below do not handle.
			Xpp3Dom[] steps = itinerary.getChildren();
			
			for (Xpp3Dom currStep : steps) {
				if ("xq:step".equals(currStep.getName())) {
					// Only steps of type PROCESS count; their endpoint_ref is the subprocess name,
					// and a missing attribute adds null.
					if ("PROCESS".equals(currStep.getAttribute("type"))) {
						hs.add(currStep.getAttribute("endpoint_ref"));
					}
				}
			}
			
		} catch (IOException e) {
			// Read or parse errors are printed and the steps found so far, possibly none, are
			// returned.
			System.out.println("[ERROR] Could not read process source file: " + _processFile);
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			System.out.println("[ERROR] Could not parse process source file: " + _processFile);
			e.printStackTrace();
		}
		
		return hs;
	}
	/**
	 * Gets set of all services referenced by a given process.
	 * 
	 * @param _processDefinition the XML text of the process definition
	 * @return a hashset of all service configs of the given process
	 */
	public static HashSet<String> getServiceConfigsOfProcess(String _processDefinition) {
		HashSet<String> hs = new HashSet<String>(); 
		
		try {
			// read in stream
			Reader reader = new StringReader(_processDefinition);
			
			// parse DOM
			Xpp3Dom processDom = Xpp3DomBuilder.build(reader);
			
			// get itinerary node
			Xpp3Dom itinerary = processDom.getChild("xq:itinerary");
			Xpp3Dom[] steps = itinerary.getChildren();
			
			for (Xpp3Dom currStep : steps) {
				if ("xq:step".equals(currStep.getName())) {
					// Same walk as for subprocesses, but keeping SERVICE steps instead.
					if ("SERVICE".equals(currStep.getAttribute("type"))) {
						hs.add(currStep.getAttribute("endpoint_ref"));
					}
				}
			}
			
		} catch (IOException e) {
			System.out.println("[ERROR] Could not read process");
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			System.out.println("[ERROR] Could not parse process");
			e.printStackTrace();
		}
		
		return hs;
	}
	/**
	 * Gets the name of a process from a given process file that contains the process definition.
	 * 
	 * @param _processFile the File containing the definition of the process.
	 * @return the ESB process name (i.e.: Proc.AddThree)
	 */
	public static String getProcessNameFromFile(File _processFile) {
		String processName = null;
		try {
			// read in stream
			XmlStreamReader reader = new XmlStreamReader(_processFile);
			
			// parse DOM
			Xpp3Dom processDom = Xpp3DomBuilder.build(reader);
			
			// get process name
			processName = processDom.getAttribute("name");
		} catch (IOException e) {
			System.out.println("[ERROR] Could not read process file: " + _processFile.getName());
		} catch (XmlPullParserException e) {
			System.out.println("[ERROR] Could not parse process file: " + _processFile.getName());
		}
		
		return processName;
	}
	/**
	 * Gets the name of a service configuration from a given file that contains the service configuration.
	 * 
	 * @param _serviceConfigFile the File containing the definition of the service configuration.
	 * @return the ESB service configuration name (i.e.: Service.AddThree)
	 */
	public static String getServiceConfigNameFromFile(File _serviceConfigFile) {
		String serviceName = null;
		try {
			// read in stream
			XmlStreamReader reader = new XmlStreamReader(_serviceConfigFile);
			
			// parse DOM
			Xpp3Dom serviceConfigDom = Xpp3DomBuilder.build(reader);
			
			// get service configuration name
			serviceName = serviceConfigDom.getAttribute("name");
		} catch (IOException e) {
			System.out.println("[ERROR] Could not read Service Configuration file: " + _serviceConfigFile.getName());
		} catch (XmlPullParserException e) {
			System.out.println("[ERROR] Could not parse Service Configuration file: " + _serviceConfigFile.getName());
		}
		
		return serviceName;
	}
	/**
	 * Gets the name of the service type that a service configuration file references
	 * 
	 * @param _serviceConfigFile the File containing the definition of the service configuration.
	 * @return the name of the entry-ref service type (i.e.: STYP.simpleTransformType)
	 */
	public static String getServiceConfigEntryRefFromFile(File _serviceConfigFile) {
		String entryRefName = null;
		try {
			// read in stream
			XmlStreamReader reader = new XmlStreamReader(_serviceConfigFile);
			
			// parse DOM
			Xpp3Dom serviceConfigDom = Xpp3DomBuilder.build(reader);
			
			// get entry-ref node
			Xpp3Dom entryRef = serviceConfigDom.getChild("xq:entry_ref");
			
			// if the node is found, then get the entry-ref name
			if (entryRef != null) {
				entryRefName = entryRef.getValue();
			}
			
		} catch (IOException e) {
			System.out.println("[ERROR] Could not read Service Configuration file: " + _serviceConfigFile.getName());
		} catch (XmlPullParserException e) {
			System.out.println("[ERROR] Could not parse Service Configuration file: " + _serviceConfigFile.getName());
		}
		
		return entryRefName;
	}
	
}

/*
 * Resolves the dependencies of a fixed set of root processes and adds the services and processes
 * found to one container. go() opens an MFUtils connection and registers each root as an artifact.
 * lookup traverses the roots against the domain's artifact storage, filterContainerItems splits
 * the result by path, and the connection is closed in a finally block. addArtifactsToContainer
 * then opens its own ESB API connection and adds services, root processes and dependent processes
 * in that order.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import com.progress.sonic.utilities.mfutils.MFUtils;
import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.IArtifactTraverser;
import com.bradetec.deploy.artifact.ESBArtifact;
import com.bradetec.deploy.tools.common.ExportPropertiesArtifact;
import com.bradetec.deploy.traversal.AbstractTraverser;
import com.bradetec.deploy.traversal.TraverserContext;
import com.bradetec.deploy.traversal.TraverserFactory;
import com.bradetec.esb.mgmtapi.ESBAPI;
import com.bradetec.esb.mgmtapi.ESBAPIFactory;
import com.bradetec.esb.mgmtapi.config.IContainerConfig;
import com.bradetec.esb.mgmtapi.config.IProcessConfig;
import com.bradetec.esb.mgmtapi.config.IProcessConfigAPI;
import com.bradetec.esb.mgmtapi.config.IServiceConfig;
import com.bradetec.esb.mgmtapi.config.IServiceConfigAPI;

import java.util.ArrayList;
import java.util.List;

public class ProcessDependencyFinder {

	/**
	 * The names serve twice: as traversal roots, and copied whole into slot 0 of the result as the
	 * main processes to add.
	 */
	private String[] processName = {"testProcess", 
									"ESBPluginTester", 
									"Proc.Dealer_CarLookup",
									"Proc.RecreateToyotaEnvironment"
									};
	/**
	 * Set by connect() and read by lookup() for the artifact storage, so connect() must run first;
	 * disconnect() cleans it up.
	 */
	private MFUtils mfutil;
	/**
	 * When true, any artifact that fails to traverse makes lookup() return null rather than a
	 * partial tree.
	 */
	private boolean	failOnError = true;

	public ProcessDependencyFinder() {
		
	}
	public static void main( String[] _args){
		ProcessDependencyFinder pdf = new ProcessDependencyFinder();
		pdf.go();
	}
	private void disconnect() {
		mfutil.cleanup();
	}
	
	private void connect() {
		mfutil = new MFUtils("Domain1", "tcp://localhost:2506", "Administrator", "Administrator");
	}
	
	private void go() {
		connect();
		String[][] depitems;
		try {
			ExportPropertiesArtifact exportprop = new ExportPropertiesArtifact();
			for(String process : processName){
				System.out.println("Searching for process: " + process);
				IArtifact artifact = new ESBArtifact(ESBArtifact.PROCESS, process);
				exportprop.addRoot(artifact);
			}
			IArtifact[] deptree = lookup(exportprop);
			if (deptree == null) {
				// lookup has printed why the traversal failed
				throw new IllegalStateException("The root processes could not be traversed, nothing is added to the container");
			}
			depitems = filterContainerItems(deptree);
			// filterContainerItems leaves slot 0 null, and listArtifacts and the add step would
			// fail on it without this assignment.
			depitems[0] = processName;
			listArtifacts( depitems );
		} finally {
			// The MFUtils connection is closed before adding, since the add uses its own ESB API
			// connection, and also when the traversal failed.
			disconnect();
		}
		addArtifactsToContainer( depitems );
	}
	
	/**
	 * _depitems must hold three non-null arrays: 0 root processes, 1 dependent processes, 2
	 * services. The container is saved after each single add. A failing add is printed and the
	 * loop goes on, but an exception outside the inner try blocks, such as from container or
	 * process lookup, ends all remaining adds through the outer catch.
	 */
	private void addArtifactsToContainer(String[][] _depitems){
		System.out.println("addArtifactsToContainer");
		ESBAPI eapi = null;
		try{
			System.out.println("Creating ESB API Factory");
			ESBAPIFactory efac = ESBAPIFactory.createESBAPIFactory();
			System.out.println("Factory API Created");
			System.out.println("Creating the API Handle");
			eapi = efac.createAPI("Domain1", "tcp://localhost:2506","Administrator","Administrator");
			System.out.println("API Handle Created");
			
			System.out.println("Getting the Container");
			IContainerConfig esbContainer = eapi.getContainerConfigAPI().getESBContainer("TestDomainESB");
			
			
			System.out.println("Adding the Services");
			for(String service : _depitems[2]){
				System.out.println("Adding Service: " + service);
				IServiceConfigAPI svcconf =eapi.getServiceConfigAPI();
				IServiceConfig svc = svcconf.getServiceConfig(service);
				try {
					svc.addToContainer(esbContainer, 1);
					eapi.getContainerConfigAPI().saveESBContainer(esbContainer);
				} catch (Exception e) {
					System.out.println("MSG: "+e.getMessage());
				} 
			}
			
			System.out.println("Adding the Main Processes");
			for(String process : _depitems[0]){
				System.out.println("Adding Process: " + process);
				IProcessConfigAPI proconf =eapi.getProcessConfigAPI();
				IProcessConfig pro = proconf.getProcess(process);
				
				// A process is added only when its entry endpoint config exists and has a
				// non-empty name; otherwise it is skipped with a message.
				if(pro.getEntryEndpointConfig() == null){
					System.out.println("No Endpoint Config found ... skipping the add to the container");
					
				} else {
					if((pro.getEntryEndpointConfig().getName() != null )&& (!pro.getEntryEndpointConfig().getName().equals(""))){
						
						try {
							pro.addToContainer(esbContainer, 1);
							eapi.getContainerConfigAPI().saveESBContainer(esbContainer);
						} catch (Exception e) {
							System.out.println("MSG: "+e.getMessage());
						}
						
					} else {
						System.out.println("No Endpoint Name Found ... skipping the add to the container");
					}
				}
			}
			
			System.out.println("Adding the sub Processes");
			for(String process : _depitems[1]){
				System.out.println("Adding Process: " + process);
				IProcessConfigAPI proconf =eapi.getProcessConfigAPI();
				IProcessConfig pro = proconf.getProcess(process);
				if(pro.getEntryEndpointConfig() == null){
					System.out.println("No Endpoint Config found ... skipping the add to the container");
					
				} else {
					if((pro.getEntryEndpointConfig().getName() != null )&& (!pro.getEntryEndpointConfig().getName().equals(""))){
						try {
							pro.addToContainer(esbContainer, 1);
							eapi.getContainerConfigAPI().saveESBContainer(esbContainer);
						} catch (Exception e) {
							System.out.println("MSG: "+e.getMessage());
						}
						
					} else {
						System.out.println("No Endpoint Name Found ... skipping the add to the container");
					}
				}
			}
			
		} catch (Exception e){
			System.out.println("Error happened: " + e.getMessage());
		} finally {
			if (eapi != null) {
				eapi.dispose();
			}
		}
		System.out.println("addArtifactsToContainer Done");
	}

	/**
	 * A counting pass sizes each array exactly before a second pass fills it. Example: paths
	 * /Services/S1, /Processes/P1 and /Connections/C1 give slot 1 = {P1} and slot 2 = {S1}, and C1
	 * is dropped. The prefixes must stay identical to those in countSvc and countProcesses, or the
	 * fill overruns or leaves nulls.
	 */
	private String[][] filterContainerItems(IArtifact[] _deptree){
		String[][] returnList = new String[3][];
		int procCounter = countProcesses(_deptree);
		returnList[1] = new String[procCounter];
		int svcCounter = countSvc(_deptree);
		returnList[2] = new String[svcCounter];
		int countsvc = 0;
		int countpro = 0;
		for(IArtifact a : _deptree){
			if(a.getPath().startsWith("/Services/")){
				returnList[2][countsvc] = a.getName();
				countsvc++;
			}
			if(a.getPath().startsWith("/Processes/")){
				returnList[1][countpro] = a.getName();
				countpro++;
			}
		}
		return returnList;
	}
	
	private int countSvc(IArtifact[] _deptree) {
		int count = 0;
		for(IArtifact a : _deptree){
			if(a.getPath().startsWith("/Services/")) count++;
		}
		return count;
	}
	private int countProcesses(IArtifact[] _deptree) {
		int count = 0;
		for(IArtifact a : _deptree){
			if(a.getPath().startsWith("/Processes/")) count++;
		}
		return count;
	}
	
	private void listArtifacts(String[][] _depitems) {
		System.out.println("Listing Main Processes");
		for(String art : _depitems[0]){
			System.out.println("Process Name: " + art);
		}
		System.out.println("Listing Processes");
		for(String art : _depitems[1]){
			System.out.println("Process Name: " + art);
		}
		System.out.println("Listing Services");
		for(String art : _depitems[2]){
			System.out.println("Service Name: " + art);
		}
	}
	
	/**
	 * The reduced ignore list is written back into the export so the context is built from it. All
	 * roots share one context, which gathers both traversed and errored artifacts. Any exception,
	 * including the one built from errored items, is printed and becomes a null return, which go()
	 * treats as failure.
	 */
	private IArtifact[] lookup(ExportPropertiesArtifact _processes){
		ExportPropertiesArtifact processes = _processes;
		if (_processes == null) { processes = new ExportPropertiesArtifact(); }
		List<IArtifact> ignores = filterIgnoreList(processes.getIgnoreList());
		processes.clearIgnoreList();
		processes.addIgnore(ignores.toArray(new IArtifact[0]));
		try{
			TraverserContext ctxt = new TraverserContext(this.mfutil.getDSArtifactStorage(), processes.getIgnoreList());
			ctxt.setTraverseCompressed(false);
			for (int i = 0; i < processes.getRootList().length; i++ ) {
				IArtifactTraverser traverser = TraverserFactory.createTraverser(processes.getRootList()[i]);
				((AbstractTraverser) traverser)._traverse(ctxt);
			}
			/* Need to check for errored items */
			IArtifact[] errored = ctxt.getErrored();
			// Each errored artifact is listed as type:path on its own line inside brackets; with
			// failOnError false the text is built but dropped and the traversal result is still
			// returned.
			if (errored.length > 0) {
				StringBuffer buf = new StringBuffer();
				buf.append("The following Artifacts could not be traversed : [\n");
				for (IArtifact error : errored) {
					buf.append("  ");
					buf.append(error.getDisplayType());
					buf.append(":");
					buf.append(error.getPath());
					buf.append("\n");
				}
				buf.append("]\n");
				if(failOnError){
					throw new Exception(buf.toString());
				}
			}
			return ctxt.completeTraversal();
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Removes the default connections and the system folder from the ignore list.
	 * 
	 * @param _ignores the artifacts currently ignored
	 * @return the ignored artifacts that remain after filtering
	 */
	private List<IArtifact> filterIgnoreList(IArtifact[] _ignores) {
		// Matching is exact path equality, so /System/ removes only an artifact with exactly that
		// path, not those below it; remaining artifacts keep their order.
		List<IArtifact> result = new ArrayList<IArtifact>();
		List<String> invalidIgnores = new ArrayList<String>();
		invalidIgnores.add("/Connections/http_defaultConnection");
		invalidIgnores.add("/Connections/jms_defaultConnection");
		invalidIgnores.add("/System/");
		
		for (IArtifact a : _ignores) {
			if (false == invalidIgnores.contains(a.getPath())) {
				result.add(a);
			}
		}
		return result;
	}
}

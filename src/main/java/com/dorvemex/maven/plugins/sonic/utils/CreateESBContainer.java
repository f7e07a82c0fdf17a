/*
 * Command-line tool that works against a fixed management domain on the local host. It first makes
 * sure an ESB container exists, creating and saving it if it does not. It then sets the broker URL
 * of the default JMS connection and saves every endpoint connection. Last, it registers the ESB
 * container as an auto-started component of a management container. Each step catches its own
 * exceptions and sets the shared failed flag instead of stopping, so later steps still run, and
 * main turns that flag into the exit status.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import com.bradetec.esb.mgmtapi.ESBAPI;
import com.bradetec.esb.mgmtapi.ESBAPIFactory;
import com.bradetec.esb.mgmtapi.config.IConnectionConfig;
import com.bradetec.esb.mgmtapi.config.IContainerConfig;
import com.bradetec.esb.mgmtapi.config.IContainerConfigAPI;
import com.bradetec.esb.mgmtapi.config.IEndpointConfigAPI;
import com.bradetec.esb.mgmtapi.config.IJMSConnectionConfig;
import com.bradetec.ma.mgmtapi.config.MgmtException;
import com.bradetec.mf.mgmtapi.config.IContainerBean;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.xqimpl.mgmtapi.config.IXQContainerBean;
import com.bradetec.xqimpl.mgmtapi.config.XQMgmtBeanFactory;

public class CreateESBContainer {
	/**
	 * Set by a step that fails, so that the run ends with a non-zero status.
	 */
	private boolean failed = false;

	public static void main(String[] _args)
	{
		CreateESBContainer cec = new CreateESBContainer();
		// Order matters: the last step looks up the ESB container by the same name that
		// createContainer creates.
		cec.createContainer();
		cec.lookupConnections();
		cec.addContainerToMF();
		// Exits explicitly so lingering non-daemon threads from the management connections cannot
		// keep the JVM alive; a failed step gives status 1.
		System.exit(cec.failed ? 1 : 0);
	}
	
	/**
	 * Looks up the management container and the ESB container by their domain paths, then adds a
	 * startup entry keyed by the ESB container name that references the ESB container config and
	 * starts automatically, then saves the management container bean.
	 */
	private void addContainerToMF()
	{
		 // Connect to the domain
		XQMgmtBeanFactory domain = new XQMgmtBeanFactory();
	
		try
		{
			domain.connect ("Domain1", "tcp://localhost:2506","Administrator", "Administrator");
	
			IContainerBean container = domain.getContainerBean("/Containers/ctSampleMsg");
			IXQContainerBean esbContainer = domain.getXQContainerBean("/ESB Containers/TestDomainESB");
	
			IContainerBean.IComponentsType containerComponents = container.getComponents();
			IContainerBean.IStartupParams startup = containerComponents.createEntry();
			startup.setConfigRef(esbContainer);
			startup.setAutoStart(true);
			containerComponents.addEntry("TestDomainESB", startup);
			
			domain.saveContainerBean(container);
		}
		catch(MgmtException e)
		{
			e.printStackTrace();
			failed = true;
		} finally {
			// Flush and disconnect run even after a failed save, but only a run without failures
			// commits; a failure here is printed, not rethrown.
			try {
				// Because failed is shared, a failure in createContainer or lookupConnections also
				// skips this commit, even when the save above succeeded.
				if (!failed) {
					domain.commit();
				}
				domain.flush();
				domain.disconnect();
				
				
			} catch (MgmtException e) {
				e.printStackTrace();
				failed = true;
			} catch (ConfigServiceException e) {
				e.printStackTrace();
				failed = true;
			}
			System.gc();
		}
	}
	
	
	/**
	 * Every listed connection is saved back, changed or not; only the one named
	 * jms_defaultConnection gets its broker URL rewritten.
	 */
	private void lookupConnections()
	{
		ESBAPI eapi =null;
		try {
			ESBAPIFactory efac = ESBAPIFactory.createESBAPIFactory();
			eapi = efac.createAPI("Domain1", "tcp://localhost:2506","Administrator", "Administrator");
			//  get an ESB Endpoint Config API and use it to get the list of connection URLs configured for the endpoints
			IEndpointConfigAPI epapi = eapi.getEndpointConfigAPI();
		    String[] connections = epapi.listConnections();
		    
		    for (int i=0; i<connections.length; i++)
		    {
		        //Find the JMS connection (connections[i] = "jms_defaultConnection")
		        IConnectionConfig iecfg = epapi.getConnectionConfig(connections[i]);
		        if (connections[i].equals("jms_defaultConnection"))
		        {
		            //get the adapter
		            IJMSConnectionConfig ijms = (IJMSConnectionConfig)
		                        iecfg.getAdapter(iecfg.getConnectionType());
		        
		            ijms.setBrokerURLs("tcp://localhost:2506");
		        }
		        epapi.saveConnection(iecfg);
		    }
		} catch (Exception e) {
			System.out.println("Error happened: " + e.getMessage());
			failed = true;
		} finally {
			// eapi stays null when the factory or createAPI throws, so dispose only runs on a
			// handle that was actually created.
			if (eapi != null) {
				eapi.dispose();
			}
		}
	}
	
	/**
	 * Creates the ESB container only when the lookup returns null, so running the tool again
	 * leaves an existing container unchanged.
	 */
	private void createContainer()
	{
	   System.out.println("createContainer");
	   ESBAPI eapi =null;
        try
        {
        		System.out.println("Creating ESB API Factory");
            ESBAPIFactory efac = ESBAPIFactory.createESBAPIFactory();
            System.out.println("Factory API Created");
            
            System.out.println("Creating the API Handle");
            eapi = efac.createAPI ("Domain1", "tcp://localhost:2506","Administrator", "Administrator");
            System.out.println("API Handle Created");
            
            System.out.println("Creating the Container handle");
            IContainerConfigAPI ceapi = eapi.getContainerConfigAPI();
            System.out.println("Container handle created");
            
   				System.out.println("Checking if container exists");
   				IContainerConfig existing = ceapi.getESBContainer("TestDomainESB");
   				System.out.println("Done Checking");
   				if (existing == null)
   				{
   					System.out.println("Create ESB Container");
	            IContainerConfig newContainer = ceapi.createESBContainer("TestDomainESB");
	            System.out.println("Container Created");
	            
	            //Save the newContainer to the domain
	            System.out.println("Saving the new ESB Container");
	            ceapi.saveESBContainer(newContainer);
	            System.out.println("Container Saved");
   				} else {
   					System.out.println("Container was existing");
   				}
        }
        catch (Exception e)
        {
        		System.out.println("Error happened: " + e.getMessage());
        		failed = true;
        } finally {
        	if (eapi != null) {
        		eapi.dispose();
        	}
        }
        
        System.out.println("Done");
	}
}

/*
 * Command-line tool that rewrites connection URLs in a domain configuration store through a
 * management bean factory. go() connects and prints the root folder and broker names. It then
 * points each TCP acceptor of the management broker, and each container whose name ends in
 * CTMANAGEMENT, at one fixed local URL, and finally commits, flushes and disconnects. moveDomain
 * is a separate step that moves four fixed entries from one directory into another; main runs only
 * go().
 */
package com.dorvemex.maven.plugins.sonic.utils;

import com.bradetec.ma.mgmtapi.config.MgmtException;
import com.bradetec.mf.mgmtapi.config.IContainerBean;
import com.bradetec.mq.mgmtapi.config.IAcceptorTcpsBean;
import com.bradetec.mq.mgmtapi.config.IAcceptorsBean;
import com.bradetec.mq.mgmtapi.config.IBrokerBean;
import com.bradetec.mq.mgmtapi.config.MQMgmtBeanFactory;
import com.bradetec.mx.config.ConfigServiceException;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class OffLineDSConfigurator {

	public static void main(String[] _args){
		OffLineDSConfigurator oldsc = new OffLineDSConfigurator();
		oldsc.go();
		
	}
	
	/**
	 * Moves the domain on the filesystem
	 * @param _from from directory
	 * @param _to target directory
	 */
	public final void moveDomain(String _from, String _to){
		// Each entry is moved on its own, so a false result from renameTo only skips that entry's
		// completion message and the next entry is still tried. The entry name is kept, so
		// _from/ds.xml becomes _to/ds.xml.
		File moveFile = null;
		File destDir = new File(_to );
		boolean dsSuccess = false;
		
		System.out.println("Moving DS");
		moveFile = new File(_from + File.separatorChar + "ds.xml");
		System.out.println("File to move = " + moveFile.getAbsolutePath() );
		dsSuccess = moveFile.renameTo(new File(destDir,moveFile.getName()));
		
		if (dsSuccess) System.out.println("Move of ds.xml completed");
		
		System.out.println("Moving Store");
		moveFile = new File(_from + File.separatorChar + "SonicMQStore");
		dsSuccess = moveFile.renameTo(new File(destDir,moveFile.getName()));
		if (dsSuccess) System.out.println("Move of SonicMQStore completed");
		
		System.out.println("Moving Domain1");
		moveFile = new File(_from + File.separatorChar + "Domain1");
		dsSuccess = moveFile.renameTo(new File(destDir,moveFile.getName()));
		if (dsSuccess) System.out.println("Move of Domain1 completed");
		
		System.out.println("Moving log");
		moveFile = new File(_from + File.separatorChar + "log");
		dsSuccess = moveFile.renameTo(new File(destDir,moveFile.getName()));
		if (dsSuccess) System.out.println("Move of log completed");
	}

	/**
	 * Connects to the domain and changes the acceptor and container connection URLs
	 */
	public final void go() {
		System.out.println("Current Directory: " + System.getProperty("user.dir"));
		MQMgmtBeanFactory domain = new MQMgmtBeanFactory();
		try{
			System.out.println("Connecting to the Domain");
			domain.connect("Domain1", "localhost:3606", "Administrator", "Administrator");
			System.out.println("Domain name = " + domain.getDomain() );
			
			List list = domain.getFolderNames("/");
			System.out.println("number of elements: " + list.size());
			Iterator it = list.iterator();
			System.out.println("Getting Names - Start");
			while (it.hasNext()) {
				System.out.println("Names: " + it.next().toString());
			}
			System.out.println("Getting Names - End");
			
			list = domain.getBrokerBeanNames();
			System.out.println("number of elements: " + list.size());
			it = list.iterator();
			System.out.println("Getting BrokerNames - Start");
			while (it.hasNext()) {
				System.out.println("Broker Names: " + it.next().toString());
			}
			System.out.println("Getting Broker Names - End");
			
			System.out.println("Getting the Broker Bean for the Management Broker");
			IBrokerBean broker = domain.getBrokerBean("/Brokers/brManagement");
			
			System.out.println("Got the bean for: " + broker.getBrokerName());
			
			System.out.println("Getting the Acceptor Bean");
			// The acceptor map is keyed by name, and only keys starting with TCP_ACCEPTOR are cast
			// to the TCP acceptor bean, so other acceptors keep their URLs. No per-acceptor save
			// is made here; these edits are followed only by the commit below.
			IAcceptorsBean.IAcceptorMapType acceptor = broker.getAcceptorsBean().getAcceptors();
			List names = acceptor.getKeyNames();
			Iterator accit = names.iterator();
			while (accit.hasNext()) {
				String name = (String) accit.next();
				System.out.println("ACCLIST Attributes: " + name);
				if (name.startsWith("TCP_ACCEPTOR")) {
					IAcceptorTcpsBean acc = (IAcceptorTcpsBean) acceptor.getItem(name);
					acc.setAcceptorUrl("tcp://localhost:3506");
				}
			}
			System.out.println("Acceptor port changed");
			
			System.out.println("Changing ConnectionURLs for the container");
			List containers = domain.getContainerBeanNames();
			Iterator cont = containers.iterator();
			while(cont.hasNext()){ 
				String name = (String) cont.next();
				System.out.println("Container name: " + name);
				// The match ignores case because of toUpperCase, so both ctManagement and
				// CTMANAGEMENT suffixes qualify. Unlike the acceptors, each changed container is
				// saved with saveContainerBean.
				if(name.toUpperCase().endsWith("CTMANAGEMENT")){
					IContainerBean container = domain.getContainerBean(name);
					IContainerBean.IConnectionType connection = container.getConnection();
					connection.setConnectionURLs("tcp://localhost:3506");
					domain.saveContainerBean(container);
				}
			}
			
			System.out.println("Disconnecting from the Domain");
			// Setting domain to null after disconnect keeps the finally block from disconnecting a
			// second time.
			domain.commit();
			domain.flush();
			domain.disconnect();
			domain = null;
			System.gc();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} catch (MgmtException e) {
			e.printStackTrace();
		} catch (ConfigServiceException e) {
			e.printStackTrace();
		} finally {
			// A failed run still releases the domain connection.
			if (domain != null) {
				domain.disconnect();
			}
		}
					
	}

}

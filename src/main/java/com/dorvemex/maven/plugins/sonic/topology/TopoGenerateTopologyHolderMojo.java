/*
 * Reads the topology definition file line by line, builds one TopologyHolder per column named on
 * the HEADER line, and writes each holder as a serialized file into the target topology directory.
 * doExecute checks the file, creates the output directory, then calls parseTopologyGenFile and
 * passes its result to saveTopologyHolderInfo. Every line is split on topoFileSeparator by
 * parseTopologyLine. Its first token is the key, and token i fills holder i-1, so columns line up
 * across all sections. Lines before HEADER are skipped, the topologyEnvID line must follow HEADER
 * directly, and MACHINE, ENVIRONMENT and PARAMETERS blocks may come after.
 */
package com.dorvemex.maven.plugins.sonic.topology;

import com.dorvemex.maven.plugins.sonic.topology.utils.Environment;
import com.dorvemex.maven.plugins.sonic.topology.utils.MachineConfig;
import com.dorvemex.maven.plugins.sonic.topology.utils.ParameterHandlingException;
import com.dorvemex.maven.plugins.sonic.topology.utils.ParameterHolder;
import com.dorvemex.maven.plugins.sonic.topology.utils.TopologyHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;

import no.geosoft.cc.util.SmartTokenizer;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * A MOJO to generate the serialized topology holders from the topology definition file.
 *
 * 
 */
@Mojo(name = "topoGenerateTopoHolder")
public class TopoGenerateTopologyHolderMojo extends AbstractTopoMojo {

	@Override
	protected void doExecute() throws MojoExecutionException, MojoFailureException {
		getLog().info("Generating Topology Holder");
		// Both checks are needed: a path that names a directory fails here with the same "not
		// available" message as a missing file.
		if (getTopologyDefinitionFile().exists() 
		&& getTopologyDefinitionFile().isFile()){
			// Created before parsing so that saveTopologyHolderInfo can open files in it; mkdirs
			// just returns false when the directory already exists.
			getTargetTopologyDir().mkdirs();
			TopologyHolder[] topoHolder = null;
			try {
				topoHolder = parseTopologyGenFile();
			} catch (IOException e) {
				throw new MojoExecutionException("IO Exception with Topology File: "+e.getMessage());			
			}
			try {
				saveTopologyHolderInfo(topoHolder);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new MojoExecutionException("IO Exception with Topology File: "+e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new MojoExecutionException("IO Exception with Topology File: "+e.getMessage());
			}				
		} else{
			throw new MojoExecutionException("The Topology definition file is not available: " +
					getTopologyDefinitionFile().getAbsolutePath());
		}	
		
	}

	/**
	 * Writes each holder to "<topologyId>.topo.ser", so a topology id "dev" gives dev.topo.ser;
	 * two holders with the same id end up in one file, and the later one wins.
	 */
	private void saveTopologyHolderInfo(TopologyHolder[] topoHolder) throws FileNotFoundException, IOException {
		for (int i=0;i< topoHolder.length;i++){
			String fName = topoHolder[i].getTopologyId();
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
					new File(getTargetTopologyDir(),fName + ".topo.ser")));
			oos.writeObject(topoHolder[i]);
			oos.close();
		}
	}

	/**
	 * Returns one holder per HEADER column, in column order; fails with MojoExecutionException
	 * when no HEADER line exists or when the line right after HEADER is not topologyEnvID.
	 */
	private TopologyHolder[] parseTopologyGenFile() throws IOException, MojoExecutionException {
		FileReader fr = new FileReader(getTopologyDefinitionFile());
		BufferedReader br = new BufferedReader(fr);
		String line;
		TopologyHolder[] tpholder = null;
		while ((line = br.readLine()) != null){
			getLog().info("READ-LINE: " + line);		
			if (line.startsWith("HEADER")){
				//Header found need to process it by the lines  
				getLog().info("Parsing Header information");
				String[] pline = parseTopologyLine(line);
				// The first token is the HEADER key itself, so "HEADER;dev;prod" gives 3 tokens
				// and 2 holders: dev at index 0 and prod at index 1.
				tpholder = new TopologyHolder[(pline.length-1)];
				for (int i=1;i < pline.length;i++){
					getLog().info("Parameter Found:" + pline[i]);
					tpholder[i-1] = new TopologyHolder(pline[i]);
				}
				// The line is read here rather than by the outer loop, so it must directly follow
				// HEADER; the upper-casing makes "TOPOLOGYENVID" or "topologyenvid" match as well.
				line = br.readLine();
				if (line != null && line.toUpperCase().startsWith("topologyEnvID".toUpperCase())){
					//Processing the environment line in the topology file
					pline = parseTopologyLine(line);
					for (int i=1;i<pline.length;i++){
						tpholder[i-1].setTopoEnvId(pline[i]);	
					}
				} else{
					br.close();
					throw new MojoExecutionException("Problem in the Topology File ... not topologyEnvID entry found");
				}
			}
			// Sections before the HEADER have no topologies to fill.
			if (tpholder == null){
				continue;
			}
			// Sections are detected on the line the outer loop just read. After a block, line
			// holds its END marker, so this loop and the later section checks fall through, and
			// the next section starts on the next read. A block with no END-MACHINE runs to end of
			// file and is still added.
			while (line != null && line.startsWith("BEGIN-MACHINE")){
				getLog().info("Machines configuration");
				MachineConfig[] mc = new MachineConfig[tpholder.length];
				for (int i=0;i<mc.length;i++) {
					mc[i] = new MachineConfig();
				}
				
				getLog().info("Init machine config done");
				//Machines configuration found
				while ((line = br.readLine()) != null && !line.startsWith("END-MACHINE")){
					// Every data line must have no more value columns than the HEADER has
					// topologies, since column i writes to mc[i-1].
					String[] pline = parseTopologyLine(line);
					getLog().info("mc.length: " + mc.length + " ... pline.lenght: " + pline.length);
					// Keys are compared case-insensitively by upper-casing both sides; a line
					// whose key matches none of the checks is silently ignored.
					if (pline[0].toUpperCase().equals("Machine-id".toUpperCase())){
						for (int i=1;i<pline.length;i++){
							mc[i-1].setMachineId(pline[i]);
						}
						getLog().info("Handling Machine-id");
					}
					if (pline[0].toUpperCase().equals("Alternate-id".toUpperCase())){
						for (int i=1;i<pline.length;i++){
							// addAlternateId drops duplicates, so repeated Alternate-id lines add
							// only distinct ids per machine.
							mc[i-1].addAlternateId(pline[i]);
						}
						getLog().info("Handling Alternate-id");
					}
					if (pline[0].toUpperCase().equals("LogicalHost".toUpperCase())){
						for (int i=1;i<pline.length;i++){
							mc[i-1].addLogicalHosts(pline[i]);
						}						
						getLog().info("Handling LogicalHost");
					}
					if (pline[0].toUpperCase().equals("Machine-ContainersDir".toUpperCase())){
						for (int i=1;i<pline.length;i++){
							mc[i-1].setContainerDir(pline[i]);
						}						
						getLog().info("Machine-ContainersDir");
					}
					if (pline[0].toUpperCase().equals("Machine-RegisterAsService".toUpperCase())){
						for (int i=1;i<pline.length;i++){
							mc[i-1].setRegisterAsService(pline[i]);
						}						
						getLog().info("Machine-RegisterAsService");
					}
					if (pline[0].toUpperCase().equals("Machine-EncryptPWD".toUpperCase())){
						for (int i=1;i<pline.length;i++){
							mc[i-1].setEncryptPWD(pline[i]);
						}						
						getLog().info("Handling Machine-EncryptPWD");
						
					}
					if (pline[0].toUpperCase().equals("Machine-ServiceStartupTimeout".toUpperCase())){
						for (int i=1;i<pline.length;i++){
							mc[i-1].setServiceStartupTime(pline[i]);
						}						
						getLog().info("Handling Machine-ServiceStartupTimeout");
					}
				}
				getLog().info("Need to add Machine configurations here");
				// Each block adds exactly one MachineConfig to every holder, even to a column the
				// block gave no Machine-id.
				for (int i=0;i<mc.length;i++){
					tpholder[i].getMachineHolder().addMachineConfig(mc[i]);
				}
				getLog().info("Machine configuration is added");
			}		
			getLog().info("Machines Are Configured");
			if (line != null && line.startsWith("BEGIN-ENVIRONMENT")){
				getLog().info("Configuring Environment");
				//Handling the environment settings
				Environment[] env = new Environment[tpholder.length];
				for (int i=0;i<env.length;i++) 
					env[i] = new Environment();

				while ((line = br.readLine()) != null && !line.startsWith("END-ENVIRONMENT")){
					String[] pline = parseTopologyLine(line);
					// Keys here are the machine keys without the "Machine-" prefix.
					if (pline[0].toUpperCase().equals("ContainersDir".toUpperCase())){
						for (int i=1;i<pline.length;i++){
							env[i-1].setContainerDir(pline[i]);
						}						
						getLog().info("ContainersDir");
					}
					if (pline[0].toUpperCase().equals("RegisterAsService".toUpperCase())){
						for (int i=1;i<pline.length;i++){
							env[i-1].setRegisterAsService(pline[i]);
						}						
						getLog().info("RegisterAsService");
						
					}
					if (pline[0].toUpperCase().equals("EncryptPWD".toUpperCase())){
						for (int i=1;i<pline.length;i++){
							env[i-1].setEncryptPWD(pline[i]);
						}						
						getLog().info("Handling EncryptPWD");
					}
					if (pline[0].toUpperCase().equals("ServiceStartupTimeout".toUpperCase())){
						for (int i=1;i<pline.length;i++){
							env[i-1].setServiceStartupTime(pline[i]);
						}						
						getLog().info("Handling Machine-ServiceStartupTimeout");
					}
				}		
				getLog().info("Need to add Environment configurations here");
				for (int i=0;i<env.length;i++){
					getLog().info(env[i].toString());
					tpholder[i].setEnv(env[i]);
				}
				getLog().info("Environment configuration is added");
			}
			
			if (line != null && line.startsWith("BEGIN-PARAMETERS")){
				getLog().info("Starting Parameter Configuration");
				// Each key is stored wrapped in @...@: "dbHost;a;b" stores @dbHost@=a for holder 0
				// and @dbHost@=b for holder 1. Repeating a key within one block aborts the build,
				// and a second PARAMETERS block replaces the first through setPholder.
				ParameterHolder[] parm = new ParameterHolder[tpholder.length];
				for (int i=0;i<parm.length;i++)
					parm[i] = new ParameterHolder();

				while ((line = br.readLine()) != null && !line.startsWith("END-PARAMETERS")){
					String[] pline = parseTopologyLine(line);
					for (int i=1;i<pline.length;i++){
						getLog().warn("pline[0] "+pline[0]+" --- pline["+i+"] " + pline[i]);
						// An empty column is only logged; it is still stored as an empty value.
						if (pline[i].equals("")){
							getLog().warn("null token found");
						}
						try {
							parm[i-1].addParameter("@"+pline[0]+"@",pline[i]);
						} catch (ParameterHandlingException e) {
							br.close();
							throw new MojoExecutionException(e.getMessage());			
						}
					}
				}
				getLog().info("Need to add Parameter configurations here");
				for (int i=0;i<parm.length;i++)
					tpholder[i].setPholder(parm[i]);
				getLog().info("Parameter configuration is added");
			}
		}
		// Reached only when the whole file was read without any HEADER line.
		if (tpholder == null){
			br.close();
			throw new MojoExecutionException("Problem in the Topology File ... no HEADER entry found");
		}
		for (int i=0;i< tpholder.length;i++)
			getLog().info("Topology entry created for: " + tpholder[i].toString());
			
		br.close();
		return tpholder;
	}

	/**
	 * Returns all tokens in order, with the array sized by countTokens, so element 0 is the key
	 * and the rest are the per-topology values.
	 */
	private String[] parseTopologyLine(String line) {
		getLog().info("Parsing: " + line);
		SmartTokenizer st = new SmartTokenizer(line,topoFileSeparator);
		String[] retVal = new String[st.countTokens()];
		int index = 0;
		while (st.hasMoreTokens()){
			retVal[index] = st.nextToken();
			index++;
		}
		
		return retVal;
	}

}

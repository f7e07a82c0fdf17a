/*
 * Builds an SDM model directory from the ESB source files and the dependency snippets. Resources
 * are copied and filtered into the target SDM directory, and ESB containers are assembled from
 * service-instance snippets matched against the container map. Those containers are packed into a
 * xar or written as per-container include files. Model.xml is then rewritten with version data,
 * queues, xar references and container includes, after which topology files and, on request,
 * tailoring properties are written. The container caches and ESBtoMFMapping are fields filled
 * during model creation and read afterwards, so the steps must run in the order doExecute calls
 * them.
 */
package com.dorvemex.maven.plugins.sonic.sdm;

import static org.twdata.maven.mojoexecutor.MojoExecutor.artifactId;
import static org.twdata.maven.mojoexecutor.MojoExecutor.configuration;
import static org.twdata.maven.mojoexecutor.MojoExecutor.element;
import static org.twdata.maven.mojoexecutor.MojoExecutor.executeMojo;
import static org.twdata.maven.mojoexecutor.MojoExecutor.executionEnvironment;
import static org.twdata.maven.mojoexecutor.MojoExecutor.goal;
import static org.twdata.maven.mojoexecutor.MojoExecutor.groupId;
import static org.twdata.maven.mojoexecutor.MojoExecutor.name;
import static org.twdata.maven.mojoexecutor.MojoExecutor.plugin;
import static org.twdata.maven.mojoexecutor.MojoExecutor.version;

import com.dorvemex.maven.plugins.sonic.sdm.container.IContainerSetting;
import com.dorvemex.maven.plugins.sonic.sdm.container.IESBContainer;
import com.dorvemex.maven.plugins.sonic.sdm.container.IIncludePattern;
import com.dorvemex.maven.plugins.sonic.sdm.container.IMFContainer;
import com.dorvemex.maven.plugins.sonic.sdm.container.impl.DefaultContainerMap;
import com.dorvemex.maven.plugins.sonic.sdm.container.impl.DefaultContainerSetting;
import com.dorvemex.maven.plugins.sonic.sdm.container.impl.DefaultESBContainer;
import com.dorvemex.maven.plugins.sonic.sdm.container.impl.DefaultIncludePattern;
import com.dorvemex.maven.plugins.sonic.sdm.container.impl.DefaultMFContainer;
import com.dorvemex.maven.plugins.sonic.topology.utils.ParameterHandlingException;
import com.dorvemex.maven.plugins.sonic.topology.utils.TopologyHolder;
import com.dorvemex.maven.plugins.sonic.utils.DependencyAnalyzer;
import com.dorvemex.maven.plugins.sonic.utils.FileUtilities;
import com.dorvemex.maven.plugins.sonic.utils.SnippetsProcessor;
import com.dorvemex.maven.plugins.sonic.utils.Xpp3Utils;

import commonj.sdo.DataObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import no.geosoft.cc.util.SmartTokenizer;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.BuildPluginManager;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.codehaus.plexus.archiver.Archiver;
import org.codehaus.plexus.archiver.manager.ArchiverManager;
import org.codehaus.plexus.util.StringUtils;
import org.codehaus.plexus.util.xml.XmlStreamReader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.xml.sax.SAXException;

/**
 * Generates an updated SDM model from existing SonicESB and SonicMF containers and services.
 */
@Mojo(name = "sdm-generate-model")
public class SdmGenerateModelMojo extends AbstractSdmMojo
{
	/**
	 * Current build session, passed with the project and the plugin manager to every executeMojo
	 * call that runs the resources plugin during resource handling.
	 */
	@Parameter( defaultValue = "${session}", required = true, readonly = true )
	private MavenSession session;


	/**
	 * Used only to build the execution environment for the nested resources-plugin runs in both
	 * resource handling methods.
	 */
	@Component
	protected BuildPluginManager pluginManager;




    /**
     * the id of the Sonic ESB target installation.
     */
    protected String sonicTarget;



    /**
     * The ESB container configuration file from the Project settings.
     */
    @Parameter(property = "sonicesb.sdm.generate-model.esbContainerConfig")
    protected File containerPropFile;

    
    /**
     * The boolean value set in the Pom file determining if this should be the Inline or 
     * segmented generation of the Containers
     */
    @Parameter(  defaultValue = "true", property = "sonicesb.sdm.generate-model.isInline")
    protected boolean isInlineGeneration;
    
    
    

    /**
     * The ESBContainerClasspathOverride from the Project settings.
     * If none was set then this value is null.
     */
    @Parameter(property = "sonicesb.sdm.generate-model.esbContainerClasspathOverride")
    protected String eSBContainerClasspathOverride;



    /**
     * The default points at custom-queue-mappings.xml in the build resources directory. The file
     * is left out of every resource copy. When it is null or cannot be read, readQueueMappings
     * falls back to a single mapping that sends every queue to the model's first Queues element.
     */
    @Parameter(  defaultValue = "${project.build.resourcesDir}/custom-queue-mappings.xml", property = "sonicesb.sdm.generate-model.queueMappingsFile")
    protected File queueMappingsFile;

    /**
     * When true, either pipeline ends by writing generated.tailoring.properties and adding its
     * names to the other tailoring property files in the SDM directory.
     */
    @Parameter(defaultValue="false", property="sonicesb.sdm.generate-model.forcePropertyGeneration")
    protected boolean forcePropertyGeneration;

  

    /**
     * Defines the dependency analyzer that calculates all resources for the model.
     */
    private DependencyAnalyzer depAnalyzer = null;

    /**
     * Supplies the zip archiver that packs the ESB container xar in both the inline and the
     * segmented generation modes.
     */
    @Component
    protected ArchiverManager archiverManager;

    /**
     * Directory of the generated topologies; its presence in the dependency directory selects the topology based handling.
     */
    @Parameter
    protected File topogenDir;

    /**
     * Mapping of service instances to ESB containers and of ESB containers to MF containers.
     */
    @Parameter
    protected DefaultContainerMap containerMap;

    /**
     * Cache filled by the first getESBContainerSettings call. Later calls return it unchanged,
     * whatever inLine value they pass, so the first caller decides the inline flag of every
     * service instance.
     */
    private Collection<IESBContainer> esbContainers;
    
    
    /**
     * Maps an MF container name to the model include file name last written for it by
     * generateModelTuningESBIncludes. It is reset at the start of generateESBContainerIncludes and
     * is only logged by injectSDMSettings.
     */
    private  HashMap<String,String> ContainerIncludeFiles;
    
    /**
     * Names of the include files already referenced through substituted includes in the model.
     */
    private ArrayList<String> containerSubst;
    
    /**
     * Logical host used when an include pattern, a match or the default MF setting gives no Hosts
     * property.
     */
    private static final String DEFAULT_SDM_HOST_VALUE = "ESBHost";
    /**
     * Logical host placed in the LogicalHosts element of every ESBArchive entry added to the model
     * for a xar file.
     */
    private static final String DEFAULT_XAR_HOST_VALUE = "XARHost";
    
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void doExecute() throws MojoExecutionException, MojoFailureException
    {
        // Every failure ends as a MojoExecutionException whose message starts with "Error creating
        // SDM Model - ". A caught MojoExecutionException keeps only its cause, so the outer
        // message nests the inner one, while any other exception becomes the cause itself.
        try
        {
            getLog().info("Generating updated SDM model ...");
            // The SDM directory must exist before the resource copies, the include files and the
            // xar write into it.
            getTargetSDMDir().mkdirs();

            // topogenDir must be configured, otherwise getName throws. Only its last name segment
            // is used, looked up under the dependency directory: a topogenDir of target/topogen
            // makes the check look for <dependency dir>/topogen.
            File depdir = new File(getDependencyDirectory(),topogenDir.getName());
            if(!depdir.exists())
            {
               // Without generated topologies the steps are: copy resources, build the model,
               // write generated.Topology.xml from the model variables, then write a master
               // topology that is always rewritten. The topology steps read Model.xml and the
               // tuning files from the SDM directory, so they must follow createSDMModel.
               performOldResourceHandling();
         	    createSDMModel();
            	  createTopology(); 
            	  generateMasterTopology();
                // Property generation runs last in both branches because it scans Model.xml, the
                // tuning files and the modelincludes directory as createSDMModel left them.
                if (forcePropertyGeneration)
                    createProperties();
            }else{
               // With generated topologies, parameter values come from the serialized default
               // topology, one environment topology is written per serialized file, and an
               // existing master topology is kept as it is.
               performNewResourceHandling();
         	    createSDMModel();
            	  createTopologyWithDefault();
            	  generateMasterTopologyFromDefaultTopology();
                if (forcePropertyGeneration)
                    createProperties();

            }
        }
        catch (MojoExecutionException e)
        {
        	e.printStackTrace();
            // printStackTrace puts the full original trace in the output, since the new exception
            // chains only the cause and not the caught exception itself.
            throw new MojoExecutionException("Error creating SDM Model - " + e.getMessage(), e.getCause());
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            throw new MojoExecutionException("Error creating SDM Model - " + e.getMessage(), e);
        }
    }

    
   
    
    /**
     * Adds the properties of the generated properties file missing in the tailoring property files.
     *
     * @throws MojoExecutionException if the generated properties file cannot be read.
     */
    private void updateTailoringProperties() throws MojoExecutionException
    {
    	
    	// Any failure reading the generated file stops the build, because that file is the source
    	// of every added name. The original exception is not attached to the thrown one.
    	Properties generatedProperties = null;
    	Properties updateProperties = null;
    	
    	try
    	{
    		generatedProperties = new Properties();
            FileInputStream fis = new FileInputStream(getGeneratedPropertiesFile());
            generatedProperties.load(fis);
            fis.close();
            
    	}
    	catch (Exception e)
    	{
    		throw new MojoExecutionException("Could not read generated properties files: " + getGeneratedPropertiesFile());
    	}
    	
    	
        // Create a list of all Tailoring property files
        for (String toUpdate : FileUtilities.getFileList(getTargetSDMDir().getAbsolutePath(), "*.tailoring.properties",
        		"generated.tailoring.properties"))
        {
        	// Each tailoring file is handled on its own: a failure while reading or writing it is
        	// logged as a warning and the loop goes on with the next file.
        	try
        	{
                getLog().info("------------------------------------------------------------------------");
                getLog().info("Updating property file: " + toUpdate);
                
        		updateProperties = new Properties();
                try (FileInputStream fis = new FileInputStream(getTargetSDMDir() + "/" + toUpdate))
                {
                    updateProperties.load(fis);
                }
                
                // Only names absent from this file are added, each with its generated value, so
                // values already set by hand are never changed. A file holding A=1, merged with a
                // generated file holding A= and B=x, gains B=x and keeps A=1.
                boolean updated = false;

                // Examine generated property file
                for (Object parameter : generatedProperties.keySet())
                {
                    String parameterName = parameter.toString();

                    // Add if not existing
                    if (updateProperties.containsKey(parameterName) == false)
                    {
                        if (getLog().isDebugEnabled())
                            getLog().debug("Found " + parameterName + " property with value " + generatedProperties.getProperty(parameterName));
                        
                        updateProperties.put(parameterName, generatedProperties.getProperty(parameterName));
                    	updated = true;
                    }
                }
                
                // Files that gained no name are not rewritten, which leaves their layout and
                // comments untouched.
                if (updated)
                {
                    // Sort the properties, so that they are easier to manage
                    Properties sortedProperties = new Properties() {
                       // Enumerates the names in TreeSet order instead of hash order. The keys are
                       // compared with each other, so they must all be strings.
                       @Override
                       public synchronized Enumeration<Object> keys() {
                           return Collections.enumeration(new TreeSet<Object>(super.keySet()));
                       }
                    };

                    sortedProperties.putAll(updateProperties);

                    // Properties.store replaces the whole file with escaped key=value lines under
                    // the given header and a timestamp comment, so comments that were in the file
                    // before are lost.
                    try(FileOutputStream fos = new FileOutputStream(getTargetSDMDir() + "/" + toUpdate))
                    {
                        sortedProperties.store(fos, "Generated by maven-sonicesb-plugin:sdm-generate-model");
                    }   
                }
                
        	}
        	catch (Exception e)
        	{
        		getLog().warn("Could not read " + getTargetSDMDir() + "/" + toUpdate);
        	}
        }
    	
    }
    
    
        
    /**
     * Writes the master topology only when none exists yet, so a master that is already in place
     * survives every rebuild. Each DefaultValue comes from the serialized default topology when it
     * defines the name, otherwise from the assembled property list, and stays empty when neither
     * has it.
     */
    private void generateMasterTopologyFromDefaultTopology() throws Exception
    {
    	File topo = getMasterTopologyFile();
    	
    	if (topo.exists())
    	{
    		getLog().info("Topology file is existing ... will NOT Override");
    		return;
    	}
    	
    	
    	// Runs after createTopologyWithDefault in doExecute, so the environment Topology.xml files
    	// that step writes are already there to be listed as includes below.
    	Properties props = assemblePropertyList();
    	// Reads <dependency dir>/<topology dir name>/<defaultTopologyPrefix>.topo.ser. A missing
    	// file fails the build with the "Default topology file not found" message.
    	TopologyHolder tHolder = getTopologyHolder(new File(getDependencyDirectory(),getTargetTopologyDir().getName() + File.separator + defaultTopologyPrefix + ".topo.ser"));
    	
        // The TreeSet orders the names, so the Parameters appear alphabetically and the output
        // stays the same between builds with the same inputs.
        SortedSet<String> propNames = new TreeSet<>();
        Enumeration<Object> en = props.keys();
        while (en.hasMoreElements()) {
            propNames.add((String)en.nextElement());
        }
        
        getLog().info("Topology File not found ... Generating new Master Topology File");
        Xpp3Dom topology = new Xpp3Dom("Topology");
        Xpp3Dom includeDom = new Xpp3Dom("Id");
        Xpp3Dom parameters = new Xpp3Dom("Parameters");
        Xpp3Dom paramId = null;
        Xpp3Dom defaultValue = null;
        Xpp3Dom parameter = null;
        
        // Declares the XInclude namespace for the xi:include children added below; the schema
        // location names Topology.xsd without a path.
        topology.setAttribute ("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        topology.setAttribute("xsi:noNamespaceSchemaLocation","Topology.xsd");
        topology.setAttribute("xmlns:xi", "http://www.w3.org/2001/XInclude");
        
        // Add the parameters
        for (String key : propNames) {
            
        	parameter = new Xpp3Dom("Parameter");
        	paramId = new Xpp3Dom("Id");
            paramId.setValue(key);
        	defaultValue = new Xpp3Dom("DefaultValue");
        	
        	try
        	{
        		// getParameter signals an unknown name by throwing ParameterHandlingException, so
        		// the fallback to the property list lives in the catch block.
        		defaultValue.setValue(tHolder.getPholder().getParameter(key));
        		getLog().debug("Master Topo Parameter found ...  " + key);
        	}
        	catch(ParameterHandlingException e)
        	{
        		getLog().debug("Master Topo Parameter not found ... setting default from xml : " + key);
        		String keyValue = props.getProperty(key);
               
               if (keyValue != null)
               {
                   defaultValue.setValue(props.getProperty(key));
               }
   
        	}

            parameter.addChild(paramId);
            parameter.addChild(defaultValue);
            parameters.addChild(parameter);
        	
        }
        
        topology.addChild(parameters);
        
        // Add references to the other topology files in the generated directory.
        for (String toCompare : FileUtilities.getFileList(getTargetSDMDir().getAbsolutePath(), "*.Topology.xml",
               "generated.Topology.xml"))
        {

             // Each topology file found in the SDM directory gets an xi:include whose href is the
             // bare listed file name, for example PROD.Topology.xml.
             includeDom = new Xpp3Dom("xi:include");
             includeDom.setAttribute("href",toCompare);
             topology.addChild(includeDom);
        }

        // A fixed default environment whose only machine is localhost, with the IPv4 and IPv6
        // loopback addresses as alternate ids.
        Xpp3Dom environment = new Xpp3Dom("Environment");
        Xpp3Dom envId = new Xpp3Dom("Id");
        envId.setValue("default");
        environment.addChild(envId);
        
        Xpp3Dom machines = new Xpp3Dom("Machines");
        Xpp3Dom machine = new Xpp3Dom("Machine");
        Xpp3Dom machineId = new Xpp3Dom("Id");
        
        machineId.setValue("localhost");
        machine.addChild(machineId);
        Xpp3Dom altId = new Xpp3Dom("AlternateId");
        altId.setValue("127.0.0.1");
        machine.addChild(altId);
        altId = new Xpp3Dom("AlternateId");
        altId.setValue("::1");
        machine.addChild(altId);
        machines.addChild(machine);
        
        // the default environment
        environment.addChild(machines);
        topology.addChild(environment);

        
        // Write the master Topology
        FileUtilities.writeFile(topology.toString().getBytes(), getMasterTopologyFile());
    	
    }
    
    /**
     * Collects the @...@ variables of the model, tuning and container files plus the variable snippets.
     *
     * @return the variables with their default values.
     */
    private Properties assemblePropertyList() throws Exception
    {
        // Values start empty for each found name; variable snippets then override or add entries,
        // so a snippet value always wins over a name found only in the files.
        Properties props = new Properties();
    	
        List<String> varNames = new ArrayList<>();

        
        // Model.xml is read without an existence check, so it must already be in the SDM
        // directory; createSDMModel writes it before this method runs.
        XmlStreamReader reader = new XmlStreamReader(new File(getTargetSDMDir(),"Model.xml"));
        Xpp3Dom modelDom = Xpp3DomBuilder.build(reader);
        getVariableNamesFromModel(modelDom, varNames);
        // DefaultTuning.xml and Tuning.xml are optional and skipped when absent. Their names are
        // added to the same list, so a name found in several files is kept once.
        File propfile = new File(getTargetSDMDir(),"DefaultTuning.xml");
        if (propfile.exists())
        {
        	XmlStreamReader propreader = new XmlStreamReader(new File(getTargetSDMDir(),"DefaultTuning.xml"));
        	Xpp3Dom propmodelDom = Xpp3DomBuilder.build(propreader);
        	getVariableNamesFromModel(propmodelDom, varNames);
        }
        File tunefile = new File(getTargetSDMDir(),"Tuning.xml");
        if (tunefile.exists())
        {
        	XmlStreamReader tunereader = new XmlStreamReader(new File(getTargetSDMDir(),"Tuning.xml"));
        	Xpp3Dom tunemodelDom = Xpp3DomBuilder.build(tunereader);
        	getVariableNamesFromModel(tunemodelDom, varNames);
        }
        // containerPropFile has no default value, so it must be configured for this check to work.
        if (containerPropFile.exists())
        {
        	getLog().debug("CHECKING THE CONTAINER PROPERTIES FILE");
        	XmlStreamReader tunereader = new XmlStreamReader(containerPropFile);
        	Xpp3Dom tunemodelDom = Xpp3DomBuilder.build(tunereader);
        	getVariableNamesFromModel(tunemodelDom, varNames);
        }
        
        // Names are stored with their surrounding @ signs, for example @DB_URL@, each with an
        // empty value.
        for (String varName : varNames)
        {
        	 getLog().info("Found Variable Name: " + varName);
             props.put(varName, "");
        }
        
             
        // Snippets come from *.variables.snippet files anywhere under the dependency directory. A
        // snippet whose name equals a found name replaces its empty value, one naming a new
        // variable adds it, and a snippet with no text stores an empty string.
        for (Xpp3Dom variable : Xpp3Utils.collectElements(getDependencyDirectory(), "**/*.variables.snippet"))
        {
            String name = variable.getAttribute("name");
            String value = variable.getValue();
            getLog().debug("Setting variable: [" + name + "] = [" + value + "]");
            props.put(name, value != null ? value : "");
        }
        
        return props;
    	
    }
    
    /**
     * Reads a serialized topology holder.
     *
     * @param fileName the serialized topology file.
     * @return the topology holder.
     */
    private TopologyHolder getTopologyHolder(File fileName) throws Exception
    {
    	// Deserializes a TopologyHolder with Java object streams. The classes of the stored object
    	// must be loadable by the plugin, otherwise the ClassNotFoundException branch fails the
    	// build.
    	TopologyHolder tHolder = null;
    	
        // reading the topo file itself
        ObjectInputStream ois=null;
        try
        {
			// Only the first serialized object of the file is read and cast to TopologyHolder.
			ois=new ObjectInputStream(new FileInputStream(fileName));
			tHolder=(TopologyHolder)ois.readObject();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw new MojoExecutionException("Error creating SDM Model - Default topology file not found");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new MojoExecutionException("Error creating SDM Model - File Handling Issues");
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			throw new MojoExecutionException("Error creating SDM Model - Topology Classes not found");
		}
		finally
		{
			// The stream is closed in finally on every path; ois stays null when the file could
			// not be opened.
			if (ois != null)
			{
        		ois.close();
			}
        }
        
        return tHolder;
    }

    
    /**
     * Creates the generated topology from the default topology and the environment topologies
     * found in the topology dependency directory.
     *
     * @throws Exception
     */
    private void createTopologyWithDefault() throws Exception
    {
    	// Reads the same default holder as generateMasterTopologyFromDefaultTopology; its
    	// parameters supply values ahead of the model defaults.
    	TopologyHolder tHolder = getTopologyHolder(new File(getDependencyDirectory(),getTargetTopologyDir().getName() + File.separator + defaultTopologyPrefix + ".topo.ser")); 
        
    	getLog().info("Creating generated.Topology.xml");

    	// We assemble the properties from the model which includes the tuning and the dftuning information.
        Properties props = assemblePropertyList();
        SortedSet<String> propNames = new TreeSet<>();
        Enumeration<Object> en = props.keys();
        while (en.hasMoreElements()) {
            propNames.add((String)en.nextElement());
        }

    	  // The base environment has fixed ids: GeneratedTopology, with one machine
    	  // Generated_Machine, alternate id Generated_Alternate and logical host GeneratedHost.
    	  Xpp3Dom topology = new Xpp3Dom("Environment");
    
    	// need to set default stuff in here.
        Xpp3Dom id = new Xpp3Dom("Id");
        Xpp3Dom machines = new Xpp3Dom("Machines");
        Xpp3Dom machine = new Xpp3Dom("Machine");
        Xpp3Dom parameters = new Xpp3Dom("Parameters");
        id.setValue("GeneratedTopology");
        topology.addChild(id);
        machines.addChild(machine);
        Xpp3Dom element = null;
        Xpp3Dom child = null;
        Xpp3Dom paramId = null;
        Xpp3Dom defaultValue = null;
        Xpp3Dom parameter = null;
                
        // Add the default stuff for the machine sections.
        element = new Xpp3Dom("Id");
        element.setValue("Generated_Machine");
        machine.addChild(element);
        element = new Xpp3Dom("AlternateId");
        element.setValue("Generated_Alternate");
        machine.addChild(element);
        element = new Xpp3Dom("LogicalHosts");
        machine.addChild(element);
        child = new Xpp3Dom("LogicalHost");
        child.setValue("GeneratedHost");
        element.addChild(child);
        // The Settings element is added empty; only the Id, Machines and Parameters children carry
        // content.
        element = new Xpp3Dom("Settings");
        // add default empty settings part
        
        
        
        // Create the Parameters for the "BASE TOPOLOGY"
        // This creates the list and looks up in the topology holder found in the dependencies
        // but also takes the defaults from the property list.
        topology.addChild(machines);
        topology.addChild(element);
        topology.addChild(parameters);
        // Unlike the master topology, each parameter here holds a Value element. A name the
        // default holder lacks takes the property list value, for example an empty string for a
        // placeholder found only in the model.
        for (String key : propNames) {
            
        	parameter = new Xpp3Dom("Parameter");
        	paramId = new Xpp3Dom("Id");
            paramId.setValue(key);
        	defaultValue = new Xpp3Dom("Value");
        	
        	try
        	{
        		defaultValue.setValue(tHolder.getPholder().getParameter(key));
        		getLog().debug("Parameter found ...  " + key);
        	}
        	catch(ParameterHandlingException e)
        	{
        		getLog().debug("Parameter not found ... setting default from xml : " + key);
            	defaultValue.setValue(props.getProperty(key));
        	}

            parameter.addChild(paramId);
            parameter.addChild(defaultValue);
            parameters.addChild(parameter);
        	
        }
        
        // writing out the default topology.
        FileUtilities.writeFile(topology.toString().getBytes(), getGeneratedTopologyFile());

        /************************************************************************************************************/
        /*                                                                                                          */
        /*           Find the remaining Topologies in the Topology Folder and output those files.                   */
        /*                                                                                                          */
        /************************************************************************************************************/

        getLog().info("Building the remaining Topology Files as they are found in the /toplogy Directory");
        // Every other .topo.ser file in the topology dependency directory describes one
        // environment.
        File topodir = new File(getDependencyDirectory(),getTargetTopologyDir().getName());

        FilenameFilter myFileNameFilter = new  FilenameFilter()
        {
        		public boolean accept(File dir, String name)
        		{
        			// Accepts names ending in .topo.ser except the default one, which was used as
        			// the base above.
        			if (name.endsWith(".topo.ser") && !name.equals(defaultTopologyPrefix + ".topo.ser"))
        			{
        				return true;
        			}
        			else
        			{
        				return false;
        			}
        		}
        };

        File[] topoFiles = topodir.listFiles(myFileNameFilter);
        
        for (File file : topoFiles)
        {
        	// read the file and cycle through the property holder.
        	
        	getLog().info("Topo Ser File Found: " + file.getName());
        	
        	TopologyHolder envTopoHolder = getTopologyHolder(new File(getDependencyDirectory(),getTargetTopologyDir().getName() + File.separator + file.getName()));
        	
        	getLog().info("Creating "+ file.getName() + ".Topology.xml files");
        	// createEnvironmentTopology receives the default holder and the sorted names. The
        	// output is named after the environment's topology id, for example PROD.Topology.xml
        	// for id PROD, not after the .ser file name.
        	String topoenv = envTopoHolder.createEnvironmentTopology(tHolder, propNames);
        	
        	// Write the environment topologies separately.
        	FileUtilities.writeFile(topoenv.getBytes(), getTargetSDMDir() + File.separator + envTopoHolder.getTopologyId() + ".Topology.xml");
        }
    	
    	
    }

    /**
     * Handling of the resources in case the topology generation directory was found in the dependencies.
     */
    private void performNewResourceHandling() throws MojoExecutionException
    {
        // Copy the resources from the ESB source directory to the SDM directory.
        // Model.xml and the properties files are copied again afterwards with filtering.
        getLog().info("Copying resources from " + getSonicEsbSourceDirectory() + " to " + getTargetSDMDir().getAbsolutePath());
        // The first pass copies the whole ESB source directory unfiltered. It leaves out the
        // container configuration file, the queue mappings file and every *.Topology.xml, so
        // source topology files never reach the SDM directory. The two file exclusions give only a
        // file name, which in Maven patterns matches files at the top of the source directory.
        executeMojo(
            plugin(
                groupId("org.apache.maven.plugins"),
                artifactId("maven-resources-plugin"),
                version("2.4.3")),
                goal("copy-resources"),
                configuration(
                    element(name("outputDirectory"), getTargetSDMDir().getAbsolutePath()),
                    element("resources", 
                        element("resource",
                            element("directory", getSonicEsbSourceDirectory().getAbsolutePath()),
                            element("excludes", 
                               element("exclude", containerPropFile.getName() ),
                               element("exclude", queueMappingsFile.getName() ),
                               element("exclude", "*.Topology.xml" )
                              ),
                            element("filtering", "false")
                    ))),
                executionEnvironment(project, session, pluginManager)
        );

        getLog().info("Filtering the following resources: Model.xml");
        // The second pass overwrites Model.xml, the properties files and the *Deletes.xml and
        // *Rollback.xml files with Maven filtering. A backslash before an expression keeps it from
        // being replaced. overwrite is needed because the first pass already wrote unfiltered
        // copies with the same names.
        executeMojo(
            plugin(
                groupId("org.apache.maven.plugins"),
                artifactId("maven-resources-plugin"),
                version("2.4.3")),
                goal("copy-resources"),
                configuration(
                    element(name("outputDirectory"), getTargetSDMDir().getAbsolutePath()),
                    element(name("overwrite"), "true"),
                    element("escapeString", "\\"),
                    element("resources", 
                        element("resource",
                            element("directory", getSonicEsbSourceDirectory().getAbsolutePath()),
                            element("includes", 
                               element("include", "Model.xml" ),
                               element("include", "*.properties" ),
                               element("include", "*Deletes.xml" ),
                               element("include", "*Rollback.xml" )
                           ),                                        
                            element("filtering", "true")
                    ))),
                executionEnvironment(project, session, pluginManager)
        );		

        getLog().info("Filtering the following resources: Tuning.xml");
        // The third pass copies Tuning.xml once more with overwrite set and filtering off, so
        // Tuning.xml stays exactly as in the source.
        executeMojo(
            plugin(
                groupId("org.apache.maven.plugins"),
                artifactId("maven-resources-plugin"),
                version("2.4.3")),
                goal("copy-resources"),
                configuration(
                    element(name("outputDirectory"), getTargetSDMDir().getAbsolutePath()),
                    element(name("overwrite"), "true"),
                    element("escapeString", "\\"),
                    element("resources", 
                        element("resource",
                            element("directory", getSonicEsbSourceDirectory().getAbsolutePath()),
                            element("includes", 
                               element("include", "Tuning.xml" )
                           ),
                            element("filtering", "false")
                    ))),
                executionEnvironment(project, session, pluginManager)
        );		

		
    }
    
    
    /**
     * Handling of the resources in case the topology generation directory was not found in the dependencies.
     */
    private void performOldResourceHandling() throws MojoExecutionException
    {
        // Copy the resources from the ESB source directory to the SDM directory.
        // Model.xml and the properties files are copied again afterwards with filtering.
        getLog().info("Copying resources from " + getSonicEsbSourceDirectory() + " to " + getTargetSDMDir().getAbsolutePath());
        // Same first pass as the topology-based handling, but with overwrite set and with the
        // source *.Topology.xml files copied along.
        executeMojo(
            plugin(
                groupId("org.apache.maven.plugins"),
                artifactId("maven-resources-plugin"),
                version("2.4.3")),
                goal("copy-resources"),
                configuration(
                    element(name("outputDirectory"), getTargetSDMDir().getAbsolutePath()),
                    element(name("overwrite"), "true"),
                    element("resources", 
                        element("resource",
                            element("directory", getSonicEsbSourceDirectory().getAbsolutePath()),
                            element("excludes", 
                               element("exclude", containerPropFile.getName() ),
                               element("exclude", queueMappingsFile.getName() )
                              ),
                            element("filtering", "false")
                    ))),
                executionEnvironment(project, session, pluginManager)
        );

        getLog().info("Filtering the following resources: Model.xml");
        // This filtered second pass is identical to the topology-based one; here no separate
        // Tuning.xml pass follows.
        executeMojo(
            plugin(
                groupId("org.apache.maven.plugins"),
                artifactId("maven-resources-plugin"),
                version("2.4.3")),
                goal("copy-resources"),
                configuration(
                    element(name("outputDirectory"), getTargetSDMDir().getAbsolutePath()),
                    element(name("overwrite"), "true"),
                    element("escapeString", "\\"),
                    element("resources", 
                        element("resource",
                            element("directory", getSonicEsbSourceDirectory().getAbsolutePath()),
                            element("includes", 
                               element("include", "Model.xml" ),
                               element("include", "*.properties" ),
                               element("include", "*Deletes.xml" ),
                               element("include", "*Rollback.xml" )
                           ),                                        
                            element("filtering", "true")
                    ))),
                executionEnvironment(project, session, pluginManager)
        );		
		
    }



    /**
     * Creates the SDM Model from the sources.
     *
     * @throws Exception
     */
    private void createSDMModel() throws Exception
    {
        // Create xar file with embedded ESBContainer xar archives.
        getLog().info("Relocating the Xar Generation code ...");
         
        // Inline mode writes per-container model and tuning include files, then a xar holding only
        // the container definitions. Otherwise one xar is built with container definitions, jar
        // files and project resources. The includes must exist before injectSDMSettings, which
        // reads ESBtoMFMapping and the include directory.
        if (isInlineGeneration)
        {
            generateESBContainerIncludes();
            generateCleanESBContainerXar();
        }
        else
        {
        	generateContainerXar();
        }
        
        getLog().debug("Creating SDM model from the sources...");
        File sdmDir = new File(getTargetSDMDir().getAbsolutePath());

        sdmDir.mkdirs();

        // Collect xar files from dependencies.
        getLog().debug("Collecting XAR archives from dependencies...");
        // Dependency xars are copied into the xars directory before injectSDMSettings lists it, so
        // they get ESBArchive entries too.
        copyXarArchives();

        // Adding service instance information to the SDM model.
        getLog().debug("Rewriting SDM Model to reflect dependencies...");
        injectSDMSettings();

    }
    
    
    /**
     * Creates the ESB container xar archive, replacing @...@ instance counts by tailoring placeholders.
     *
     * @throws Exception
     */
    private void generateCleanESBContainerXar() throws Exception
    {
    	
        getLog().info("Creating Clean xar archive for the ESBContainers");
        
        // getPackageXarDir is the staging directory whose whole content becomes the xar.
        String xarDirectory = getPackageXarDir();
        new File(xarDirectory, "ESB/Containers").mkdirs();
        new File(xarDirectory, "SonicFS").mkdirs();

        // Write ESBContainer configuration files.
        HashMap<String, String> instanceReplaceMaps = new HashMap<>();
        
        // The false inLine flag reaches addCleanServiceInstance for each instance. Instance counts
        // written as @name@ in the include properties come back as {name} placeholders, recorded
        // in instanceReplaceMaps.
        for (IESBContainer container : getCleanESBContainerSettings(false,instanceReplaceMaps))
        {
        	String fileName = container.getName() + ".xml";

            // Each container definition is written as <name>.xml under ESB/Containers in the
            // staging directory, from the container's toString output.
            FileUtilities.writeFile(container.toString().getBytes(), xarDirectory + "/ESB/Containers/" + fileName);
        }

        // Create archive
        File xarFile = new File(getTargetSDMDir(), XARS_DIR_NAME + "/" + getFinalAssemblyBaseName() + ".xar");

        Archiver archiver = archiverManager.getArchiver("zip");
        archiver.setDestFile(xarFile );
        archiver.addDirectory(new File(xarDirectory));

        getLog().info("Creating the archive " + xarFile.getAbsolutePath());
        archiver.createArchive();


        // This loop only logs each placeholder with the value it stands in for.
        Iterator<String> it = null;
        String key = null;
        it = instanceReplaceMaps.keySet().iterator();
        while (it.hasNext())
        {
        	  key = it.next();
        	  getLog().debug("Replacing: " + key + " with: " + instanceReplaceMaps.get(key));
        }
        
        // A tailoring map is written only when at least one placeholder was made; otherwise no
        // .xar.xml file appears.
        if (!instanceReplaceMaps.isEmpty())
        {
        	createCleanESBContainerTailoring(instanceReplaceMaps);
        }
        	
    }
    
    
    /**
     * Writes the tailoring map of the container xar archive.
     *
     * @param instanceReplaceMaps the placeholders mapped to the original values.
     */
    private void createCleanESBContainerTailoring(HashMap<String, String> instanceReplaceMaps)
    {
    	// generate from the instance replace maps
    	   File outputFile = new File(getTargetSDMDir(),  XARS_DIR_NAME + File.separatorChar + TAILOR_DIR_NAME + File.separatorChar + getFinalAssemblyBaseName() + ".xar.xml");
        
    	   // Tailoring maps live in a sub directory of the xars directory and carry the xar's base
    	   // name plus .xar.xml.
    	   File outputDir = new File(getTargetSDMDir(), XARS_DIR_NAME + File.separatorChar + TAILOR_DIR_NAME);
    	   
    		if (!outputDir.exists())
    		{
    			outputDir.mkdirs();
    			getLog().debug("CREATED DIRECTORY for TAILORING");
    		}

    	  	// Lets create a parent for this stuff
        	Xpp3Dom tailorMap = new Xpp3Dom("TailoringMaps");
        	tailorMap.setAttribute("xmlns", "http://www.bradetec.com/sonicxq");
        	tailorMap.setAttribute("version", "TailorMap8.0");
        	// The process, service, endpoint and connection map groups are written empty; only
        	// StringReplaceMaps gets entries.
        	tailorMap.addChild(new Xpp3Dom("ProcessMaps"));
        	tailorMap.addChild(new Xpp3Dom("ServiceMaps"));
        	tailorMap.addChild(new Xpp3Dom("EndpointMaps"));
        	tailorMap.addChild(new Xpp3Dom("ConnectionMaps"));
        	Xpp3Dom stringReplaceMaps = new Xpp3Dom("StringReplaceMaps");
        	stringReplaceMaps.setAttribute("xmlns:xi", "http://www.w3.org/2001/XMLSchema-instance");

		        
		  Xpp3Dom map = null;
		  String key = null;
		  Iterator<String> it = instanceReplaceMaps.keySet().iterator();
		        
		  // Each entry maps the placeholder in the xar (name) back to the @...@ token
		  // (updatedName). For instances @COUNT@ this writes name {COUNT} and updatedName @COUNT@.
		  while (it.hasNext())
		  {
		  	  key = it.next();
		      map = new Xpp3Dom("stringReplaceMap");
		       map.setAttribute("updatedName",instanceReplaceMaps.get(key));
		       map.setAttribute("name", key);
		       stringReplaceMaps.addChild(map);
		  }
		  tailorMap.addChild(stringReplaceMaps);

         getLog().debug("WRITING FILE " + outputFile);
         FileUtilities.writeFile(tailorMap.toString().getBytes(), outputFile);
    	
    }
    
    
    /**
     * Builds the ESB container settings for the clean container xar archive.
     *
     * @param inLine
     * @param instanceReplaceMaps collects the placeholders that replace @...@ instance counts.
     * @return the ESB containers.
     * @throws Exception
     */
    private Collection<IESBContainer> getCleanESBContainerSettings(boolean inLine, HashMap<String, String> instanceReplaceMaps) throws Exception
    {
    	
        // Works like getESBContainerSettings but fills its own cache and routes matches through
        // addCleanServiceInstance. instanceReplaceMaps therefore receives entries only on the
        // first call; a later call returns the cache and leaves the map empty.
        if (cleanEsbContainer == null)
        {
        	  // Index 0 holds the ESB settings and index 1 the MF settings read from the container
        	  // configuration file; both lists are empty when the file is absent.
        	  ArrayList[] configs = readESBContainerConfiguration();

            getLog().debug("Adding Clean External ESB Configuration - Start");
               
            ArrayList<IContainerSetting>  esbConfig = configs[0];
               
            // if TAILORING --> override the default container
            for (Iterator<IContainerSetting> iterator = esbConfig.iterator(); iterator.hasNext(); ) {
   		        	IContainerSetting container = iterator.next();
   		        	// remove then add replaces a setting already in the container map that equals
   		        	// the one read from the file, so the file's version takes effect. Equality is
   		        	// whatever the setting type defines.
   		        	containerMap.getESBContainerSettings().remove(container);
   		        	containerMap.getESBContainerSettings().add(container);
   		    }

   		   getLog().info("ESB Clean container mapping: " + containerMap.getESBContainerSettings());

            ArrayList<IContainerSetting>  mfConfig = configs[1];
            for (Iterator<IContainerSetting> iterator = mfConfig.iterator(); iterator.hasNext(); ) {
            	IContainerSetting container = iterator.next();
            	containerMap.getMFContainerSettings().remove(container);
                  containerMap.getMFContainerSettings().add(container);
            }

		        getLog().debug("MF container mapping: " + containerMap.getMFContainerSettings());      

               
            getLog().debug("Adding External ESB Configuration - Done");

            HashMap<String, IESBContainer> esbContainerMap = new HashMap<>();

            getLog().info("---------------------------------------------");
            getLog().debug("Building Container settings for SDM model...");

            // Every service-instance snippet under the dependency directory is matched by its
            // container hint attribute against the ESB container settings.
            List<Xpp3Dom> serviceInstances = Xpp3Utils.collectElements(getDependencyDirectory(), "**/*.instances.snippet");
            for (Xpp3Dom serviceInstance : serviceInstances)
            {
                String containerHint = serviceInstance.getAttribute(SnippetsProcessor.HINT_ATTRIBUTE);
                getLog().debug("Matching service instance " + serviceInstance.getAttribute("name") + "/" + serviceInstance.getAttribute("process") + "\r\n\t(containerHint: " + containerHint + ")");

                if (containerMap == null)
                {
                    throw new Exception("containerMap not specified in plugin configuration");
                }

                Map<String, Properties> matches = containerMap.matchESBContainerSettings(containerHint); 
                // With no match the instance goes to the default ESB container with empty
                // properties, but only when default includes are enabled; otherwise it is placed
                // in no container at all.
                if (matches.size() == 0 && containerMap.isUseESBDefaultIncludes())
                {
                    getLog().warn("No matching ESBContainer setting found...will use default...");
                    matches.put(containerMap.getDefaultESBContainerSetting().getName(), new Properties());
                }
                // An instance matching several settings is added to each matched container, each
                // time with that setting's properties.
                for (Iterator<String> it = matches.keySet().iterator(); it.hasNext();)
                {
	                String matchedName = it.next();
	                addCleanServiceInstance(esbContainerMap, matchedName, serviceInstance, matches.get(matchedName), inLine,instanceReplaceMaps);
	            }
            }

            // values() is a view of the local map, so the cache holds exactly the containers built
            // in this call.
            cleanEsbContainer = esbContainerMap.values();
        }

       	return cleanEsbContainer;
    	
    }
      

    private Collection<IESBContainer> cleanEsbContainer ;
    
    
    /**
     * Get the XAR archive from all dependencies and copy it to the xars subdirectory of the SDM model directory.
     * All xar files in the xars subdirectory will be put in the SDM model archive.
     *
     * @throws Exception
     */
    private void copyXarArchives() throws Exception
    {
        // Only xars under the compile sub directory of the analyzer's xar dependency directory are
        // taken.
        String xarBaseDirectory = getDepAnalyzer().getXarDependencyDir() + "/compile";
        String xarFiles[] = FileUtilities.getFileList(xarBaseDirectory, "**/*.xar", null);

        for (String xarFileName : xarFiles)
        {
            // Each listed name is resolved against the base directory. The whole directory holding
            // the xar is copied, so files beside it come along, and a directory holding several
            // xars is copied once per xar.
            File xarDir = new File(xarBaseDirectory, xarFileName).getParentFile();
            FileUtilities.copyFiles(xarDir.getAbsolutePath(), 
                getTargetSDMDir() + "/" + XARS_DIR_NAME, 
                null, SDM_SNIPPET_DIR_NAME + "/*.snippet", 
                null, false);
        }
    }

    /**
     * Modifies the SDM model, adding references to
     *
     * -ESB container XAR archives in the xars sub directory.
     * -XAR archives from other projects in the xars sub directory.
     *
     * @throws Exception 
     */
    private void injectSDMSettings() throws Exception
    {
        // Reads Model.xml as filtered by the resource copies, edits the tree in memory and writes
        // it back once at the end; nothing is saved if a step before that fails.
        File sdmFile =  new File(getTargetSDMDir(), "Model.xml");
        XmlStreamReader sdmReader = new XmlStreamReader(sdmFile);
        Xpp3Dom sdmDom = Xpp3DomBuilder.build(sdmReader);

        // Set model version.
        setModelVersion(sdmDom);

        // Assign queues to queue cluster
        assignQueues(sdmDom);

        // Add ESB Containers and external XAR archives to the model.
        for (String xarAchive : FileUtilities.getFileList(getTargetSDMDir() + "/" + XARS_DIR_NAME, "**/*.xar", null))
        {
            // Every xar in the xars directory, including the container xar built earlier, becomes
            // an ESBArchive entry with the file name as Id and the xar logical host.
            Xpp3Dom elem = new Xpp3Dom("ESBArchive");

            // getName drops any sub directory, so two xars with the same name in different folders
            // give the same Id.
            String archiveName = new File(getTargetSDMDir(), xarAchive).getName();
            getLog().info("Adding XAR archive SDM package: " + archiveName);


            Xpp3Dom hosts = new Xpp3Dom("LogicalHosts");
            hosts.addChild(Xpp3Utils.createXpp3Dom("LogicalHost", DEFAULT_XAR_HOST_VALUE));
            elem.addChild(hosts);

            elem.addChild(Xpp3Utils.createXpp3Dom("Id", archiveName));
            sdmDom.addChild(elem);
        }


        if (isInlineGeneration)
        {
	        // Add Includes for the Model.xml
	        // since we have the container information already we can refer straight away
	        // to the according names of the files
	        getLog().info("Lookup of the Includes for the Model.xml file");
	        // The include directory exists only after generateModelTuningESBIncludes created it.
	        // Without it, inline mode adds no includes and leaves Tuning.xml untouched.
	        File includeDir = new File(getTargetSDMDir() + File.separator + "modelincludes");
	        if (includeDir.exists())
	        {
	            
	        	// Model.xml needs the XInclude namespace for the xi:include elements added here
	        	// and for the rewritten mfesbcontainer/ references.
	        	sdmDom.setAttribute("xmlns:xi", "http://www.w3.org/2001/XInclude");
	        	getLog().debug("XJK2 ------------ INCLUDES DIR FOUND .... TEST" );
	            File[] content = includeDir.listFiles( new FilenameFilter()
	            {
	            		public boolean accept (File dir, String name)
	            		{
	            			if (name.endsWith("_inc_model.xml"))
	            			{
	            				return true;
	            			}
	            			return false;
	            		}
	            	});
	
	            getLog().debug("FINDING THE FILES AND THE KEYS");
	    		Iterator<String> it = ContainerIncludeFiles.keySet().iterator();
	    		while (it.hasNext())
	    		{
	    			String key = it.next();
	    			String value = ContainerIncludeFiles.get(key);
	    			getLog().debug("Found key " + key + " : " + value);
	    			
	    		}
	    		getLog().debug("END FINDING THE FILES AND THE KEYS");
	    		getLog().debug("FINDING THE Model AND THE KEYS");
	    		
	    		// Must run before the loop below: it fills containerSubst with the include files
	    		// already referenced, which the loop then skips so no file is included twice.
	    		replaceMFESBContainers(sdmDom);
		    		
	            for (int i = 0; i < content.length; i++)
	            {
	                // should be the filename
	            	getLog().debug("Filename Found: " + content[i].getName() + " --- " + content[i].getPath());
	            	// containerSubst is null when no mfesbcontainer/ include was found, and then
	            	// every _inc_model.xml file gets a generic include.
	            	if (containerSubst != null && containerSubst.contains(content[i].getName()))
	            	{
	            		getLog().info("href already included ... " + content[i].getName() + " Will skip generic include");
	            	}
	            	else
	            	{
	            		 Xpp3Dom includeDom = new Xpp3Dom("xi:include");
		                 includeDom.setAttribute("href","modelincludes/" +  content[i].getName() );
		                 sdmDom.addChild(includeDom);
	            	}
	            }// for loop
	            
	            
	            // Tuning.xml must exist in the SDM directory here. It gets one include per ESB
	            // container tuning file, for example modelincludes/ESB1_inc_tuning.xml.
	            File tuningFile =  new File(getTargetSDMDir(), "Tuning.xml");
	            XmlStreamReader tuningReader = new XmlStreamReader(tuningFile);
	            Xpp3Dom tuningDom = Xpp3DomBuilder.build(tuningReader);
	            tuningDom.setAttribute("xmlns:xi", "http://www.w3.org/2001/XInclude");
	            
	            
	            File[] tuningctnt = includeDir.listFiles( new FilenameFilter()
	            {
	            		public boolean accept (File dir, String name)
	            		{
	            			if (name.endsWith("_inc_tuning.xml"))
	            			{
	            				return true;
	            			}
	            			return false;
	            		}
	            	});
	            
	            for (int i = 0; i < tuningctnt.length; i++)
	            {
	                // should be the filename
	            	getLog().debug("Filename Found: " + tuningctnt[i].getName() + " --- " + tuningctnt[i].getPath());
	                Xpp3Dom  includeDom = new Xpp3Dom("xi:include");
	                includeDom.setAttribute("href","modelincludes/" +  tuningctnt[i].getName() );
	                tuningDom.addChild(includeDom);
	            }
	        
	            // Tuning.xml is rewritten from the parsed tree, so its formatting follows the
	            // Xpp3Dom output rather than the source file.
	            FileUtilities.writeFile(tuningDom.toString().getBytes(), tuningFile.getAbsolutePath());
            }	        
        }
        else
        {
	        getLog().info("Generating the container.xml old fashion style");
	
	        // Segmented mode adds the MF container definitions straight to the model instead of
	        // using include files.
	        for (Xpp3Dom mfContainer : getMFContainerSettings())
	        {
                // The MF settings are matched again by the element's Id, and the segment is read
                // from the entry named by its TargetContainer. When that entry is missing, the
                // container fell back to the default MF container, whose segment is used.
                Map<String, Properties> map = containerMap.matchMFContainerSettings(mfContainer.getChild("Id").getValue());
                Properties props = map.get(mfContainer.getChild("TargetContainer").getValue());
                String segment = props != null ? (String)props.get("Segment") : containerMap.getDefaultMFContainerSetting().getSegment();
                // An empty or missing segment adds the container directly. Otherwise it is nested
                // in a Segment element with that Id, for example Segment/Id SEG1 wrapping the
                // container element.
                if (segment != null && !segment.equals(""))
                {
                    Xpp3Dom segmentElement = new Xpp3Dom("Segment");
                    Xpp3Dom segID = new Xpp3Dom("Id");
                    segID.setValue(segment);
                    segmentElement.addChild(segID);
                    segmentElement.addChild(mfContainer);
                    
                    sdmDom.addChild(segmentElement);
                    
                }
                else
                {
                	sdmDom.addChild(mfContainer);
                }
	        }
        }

        // Writes the whole edited model back over Model.xml in the SDM directory.
        FileUtilities.writeFile(sdmDom.toString().getBytes(), sdmFile.getAbsolutePath());
        
    }
    
    
    /**
     * Walks each top-level child of the model; each walk descends through that child's whole
     * subtree.
     */
    private void replaceMFESBContainers(Xpp3Dom sdmDom)
    {
    	Xpp3Dom[] elements = sdmDom.getChildren();
    	
    	for (int i=0; i < elements.length; i++)
    	{
    		handleESBIncludeElements(elements[i]);
    	
    	}
    }
    
    /**
     * Replaces "mfesbcontainer/" includes by the include files of the mapped ESB containers.
     *
     * @param element
     */
    private void handleESBIncludeElements(Xpp3Dom element)
    {
		//iterate into children.

		getLog().debug("Element Name: " + element.getName());

		// Only xi:include elements are checked for the mfesbcontainer/ prefix; every other element
		// is just descended into.
		if (element.getName().equals("xi:include"))
		{
			String ref = element.getAttribute("href");

			if (ref != null && ref.startsWith("mfesbcontainer/"))
			{
			    getLog().debug("Found a substitute");
	
			    // The text after the prefix is an MF container name, the key of ESBtoMFMapping.
			    // For href mfesbcontainer/MF1 with MF1 mapped to [ESB_A, ESB_B], the element
			    // becomes modelincludes/ESB_A_MF1_inc_model.xml and an include for
			    // ESB_B_MF1_inc_model.xml is appended to the parent.
			    String mykey = ref.substring("mfesbcontainer/".length());
					
			    // Get key and values from ref. Plus set href
			    // the key leads to what we can see as the mappings.
			    getLog().debug("Finding the key value " + mykey);
	
			    if (!ESBtoMFMapping.containsKey(mykey))
			    {
			    	// An unknown MF name puts an error text into href instead of failing the
			    	// build.
			    	element.setAttribute("href", "ERROR: No Containers found for key " + mykey);
			    }
			    else
			    {
			    	// The first container reuses the existing element, so it keeps its position;
			    	// later ones are added as new siblings at the end of the parent.
			    	boolean primFlag = true;
			    	ArrayList<String> esbContainers = ESBtoMFMapping.get(mykey);
					for (String ctn: esbContainers)
					{
						getLog().info("Found Containers for " + mykey + " : " + ctn);
						if (primFlag)
						{
							// replacing the href
							element.setAttribute("href","modelincludes/" + ctn  + "_" + mykey + "_inc_model.xml");
							primFlag = false;
						}
						else
						{
							Xpp3Dom newref = new Xpp3Dom("xi:include");
							newref.setAttribute("href","modelincludes/" + ctn  + "_" + mykey + "_inc_model.xml");
							// adding on the LAST position
							element.getParent().addChild(newref);
						}
						
						if (containerSubst == null)
						{
							containerSubst = new ArrayList<>();
						}
						// Records every file referenced here, so injectSDMSettings does not add a
						// second include for it.
						containerSubst.add(ctn  + "_" + mykey + "_inc_model.xml");
					}
			    }
	    
			}
		}
		// Children are searched after the element itself, so includes nested at any depth are
		// handled.
		Xpp3Dom[] elements = element.getChildren();
	
		for (int i=0; i < elements.length; i++)
		{
			handleESBIncludeElements(elements[i]);
		
		}
    }
    
    /**
     * Filled by generateModelTuningESBIncludes, mapping each MF container name to the names of the
     * ESB containers mapped to it, in first-seen order and without duplicates. It is read when
     * resolving mfesbcontainer/ includes.
     */
    HashMap<String, ArrayList<String>>  ESBtoMFMapping = new HashMap<String, ArrayList<String>>();
        
    
    /**
     * Sets the model version id to the version number of the build.
     *
     * @param sdmDom
     */
    private void setModelVersion(Xpp3Dom sdmDom)
    {
        // Model.xml must contain a GeneralConfig element. All of its children are removed and
        // replaced by the name, version and description of the Maven project.
        Xpp3Dom modelNameElement = new Xpp3Dom("ModelName");
        modelNameElement.setValue(project.getName());

        Xpp3Dom versionElement = new Xpp3Dom("Version");
        versionElement.setValue(project.getVersion());

        Xpp3Dom descriptionElement = new Xpp3Dom("Description");
        descriptionElement.setValue(project.getDescription());

        Xpp3Dom generalConfig = sdmDom.getChild("GeneralConfig");
        while (generalConfig.getChildCount() != 0)
        {
            generalConfig.removeChild(0);
        }

        generalConfig.addChild(modelNameElement);
        generalConfig.addChild(versionElement);
        generalConfig.addChild(descriptionElement);
    }

    /**
     * Assigns Queues to a queue clusters.
     *
     * @param _sdmDom
     * @throws Exception
     */
    private void assignQueues(Xpp3Dom _sdmDom) throws Exception
    {
        // The first Queues element is the fallback target. If the model has none, one with Id
        // Queues is created, so unmapped queues always have a destination.
        Xpp3Dom defaultInsertPoint = _sdmDom.getChild("Queues");
        if(defaultInsertPoint == null)
        {
            _sdmDom.addChild(Xpp3Utils.createXpp3Dom("Queues"));
            defaultInsertPoint = _sdmDom.getChild("Queues");
            defaultInsertPoint.addChild(Xpp3Utils.createXpp3Dom("Id", "Queues"));
        }
        // The fallback Queues element's Id is passed on as the target for queues that no custom
        // mapping claims.
        QueueMappings queueMappings = readQueueMappings(defaultInsertPoint.getChild("Id").getValue());
        getLog().info(queueMappings.toString());

        // Queue definitions come from *.queues.snippet files anywhere under the dependency
        // directory.
        List<Xpp3Dom> queues = Xpp3Utils.collectElements(getDependencyDirectory(), "**/*.queues.snippet");
        // Duplicate queue snippets are merged by their Id text, so a queue defined in several
        // dependencies is added once.
        queues = Xpp3Utils.unifyXpp3List(queues, "/Queue/Id/text()");
        getLog().info("Assigning " + queues.size() + " queues");

        for (Xpp3Dom queue : queues)
        {
            String queueName = queue.getChild("Id").getValue();

            // Names containing :: refer to a queue in another place and are not added to this
            // model.
            if (queueName.contains("::"))
            {
            	getLog().warn(String.format("Skipping queue '%s' because it references a remote queue.", queueName));
            	continue;
            }
            
            QueueMapping queueMapping = queueMappings.getMappingForQueue(queueName);
            // A mapping with a parameter set id adds a ParameterSet child to the queue before it
            // is moved into its Queues element.
            if(queueMapping.getParameterSetId() != null)
            {
                queue.addChild(Xpp3Utils.createXpp3Dom("ParameterSet", queueMapping.getParameterSetId()));
            }
            getLog().debug(String.format("Adding queue %s to %s", queueName, queueMapping.getId()));
            // A mapping that names a Queues element absent from Model.xml fails the build instead
            // of dropping the queue.
            Xpp3Dom queuesElement = findQueuesElementWithId(_sdmDom, queueMapping.getId());
            if(queuesElement == null)
            {
                throw new MojoExecutionException(String.format("Cannot add queue %s, queues element %s does not exist.", queueName, queueMapping.getId()));
            }
            // The snippet element itself is attached, so its whole tree becomes part of the model.
            queuesElement.addChild(queue);
        }
    }

    /**
     * Searches for the specified queues element.
     *
     * @param _sdmDom
     * @param _id
     * @return the queues element or null, if the element cannot be found.
     */
    private Xpp3Dom findQueuesElementWithId(Xpp3Dom _sdmDom, String _id)
    {
        // Only direct Queues children of the model are searched, and the first with a matching Id
        // wins; an element without an Id child is skipped.
        for(Xpp3Dom queuesElement : _sdmDom.getChildren("Queues"))
        {
            Xpp3Dom idElement = queuesElement.getChild("Id");
            if(idElement != null && _id.equals(idElement.getValue()))
            {
                return queuesElement;
            }
        }
        return null;
    }

    /**
     * Reads the queue mapping configuration (user's custom queue-mappings.xml).
     *
     * @param _defaultQueuesElement the queue mapping to use, if the user's custom queue-mappings.xml cannot be read.
     * @return the queue mappings.
     * @throws MojoExecutionException if an error occurs.
     */
    private QueueMappings readQueueMappings(final String _defaultQueuesElement) throws MojoExecutionException
    {
        if (queueMappingsFile == null || !queueMappingsFile.canRead())
        {
            String fileName = (queueMappingsFile != null ? queueMappingsFile.getPath() : "(null)");
            getLog().info("Unable to read file: " + fileName + ". Using default queue mapping.");

            QueueMappings mappings = new QueueMappings();
            // The catch-all pattern .* sends every queue to the model's fallback Queues element.
            mappings.addMapping(new QueueMapping(_defaultQueuesElement, ".*"));
            return mappings;
        }
        
        try
        {
            // The file is validated against QueueMappings.xsd, loaded from the plugin's class
            // path, before parsing, so a malformed file fails with the validation message.
            Schema schema = SchemaFactory
                            .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                            .newSchema(
                              new StreamSource(getClass().getResourceAsStream("/schema/QueueMappings.xsd")));
            schema.newValidator().validate(new StreamSource(queueMappingsFile));
        }
        catch (SAXException e)
        {
            throw new MojoExecutionException("Unable to validate "+queueMappingsFile, e);
        }
        catch (IOException e)
        {
            throw new MojoExecutionException("Unable to read "+queueMappingsFile, e);
        }

        try
        {
            // A second read builds the tree passed to QueueMappings together with the default
            // Queues id.
            XmlStreamReader xmlReader = new XmlStreamReader(queueMappingsFile);
            Xpp3Dom mappingsDom = Xpp3DomBuilder.build(xmlReader);
            return new QueueMappings(mappingsDom, _defaultQueuesElement);
        }
        catch (IOException e)
        {
            throw new MojoExecutionException("Unable to read " + queueMappingsFile, e);
        }
        catch (XmlPullParserException e)
        {
            throw new MojoExecutionException("Unable to parse " + queueMappingsFile, e);
        }
    }

    /**
     * Creates the SDM container settings for all MF containers.
     *
     * @return the MF container elements.
     */
    private Collection<Xpp3Dom> getMFContainerSettings() throws Exception
    {
        List<Xpp3Dom> result = new ArrayList<>();

        // Keyed by MF container name, so each MF container is built once however many ESB
        // containers map to it.
        HashMap<String, IMFContainer> mfContainerMap = new HashMap<String, IMFContainer>();

        getLog().info("Matching ESBContainers to MFContainers ...");
        // Uses the cached ESB containers; in segmented mode these are the ones
        // generateContainerXar already built.
        for (IESBContainer esbContainer : getESBContainerSettings(false))
        {
		    getLog().info("Matching ESBContainer : " + esbContainer.getName());
		            
		    // MF settings are matched by the ESB container's name, the same lookup that
		    // generateModelTuningESBIncludes uses in inline mode.
		    Map<String, Properties> matches = containerMap.matchMFContainerSettings(esbContainer.getName()); 
		    if (matches.size() == 0 && containerMap.isUseMFDefaultIncludes())
		    {
		        getLog().warn("No matching MFContainer setting found...will use default...");
		        IContainerSetting defaultContainer = containerMap.getDefaultMFContainerSetting();
		        
		        String mfName = defaultContainer.getName();
		        String hosts = null;
		        String autoStart = null;
		        // A default setting without include patterns makes get(0) throw; the
		        // RuntimeException catch then falls back to the default host.
		        try
		        {
		        	hosts = defaultContainer.getIncludes().get(0).getIncludeProperties().getProperty("Hosts", DEFAULT_SDM_HOST_VALUE);
		        }
		        catch(RuntimeException e)
		        {
		        	hosts = DEFAULT_SDM_HOST_VALUE;
		        }
		        try
		        {
		        	// autostart as a setting within the MF Containers
		        	autoStart = defaultContainer.getIncludes().get(0).getIncludeProperties().getProperty("AutoStart");
		        	getLog().debug("XJK ----- GETTING THE AUTOSTART: - Value: " + autoStart);
		        	
		        }
		        catch(RuntimeException e)
		        {
		        	getLog().debug("XJK -------- No value found for Autostart Element for the ESB Container");
		        }
		        getLog().debug("ORSON is my Mate");
		        // TODO autostart to be added
		        Properties props = new Properties();
		        props.put("Hosts", hosts);
		        props.put("bootContainer", Boolean.toString(defaultContainer.isBootContainer()));
		        props.put("backupContainer", defaultContainer.getBackupContainer());
		        props.put("clone", Boolean.toString(defaultContainer.isClone()));
                props.put("Segment", defaultContainer.getSegment());
		        props.put("logDirectory", defaultContainer.getLogDirectory());
		        props.put("containerParameterSet",defaultContainer.getContainerParameterSet());
		        matches.put(mfName, props);
		    }

		    // An ESB container matching several MF settings is added to each of them.
		    for (Iterator<String> it = matches.keySet().iterator(); it.hasNext();)
		    {
		        String mfContainerName = it.next();
		        getLog().info("Adding ESBContainer " + esbContainer.getName() + " to MFContainer " + mfContainerName);
		        addESBContainerToMF(mfContainerMap, mfContainerName, esbContainer.getName(), matches.get(mfContainerName));
		    }
        }
    
        // Each MF container is converted with removeNamespaces8 before it is returned. The order
        // follows the HashMap, not the matching order.
        for (IMFContainer container : mfContainerMap.values())
	    {
	        result.add(container.removeNamespaces8());
	    }

        return result;
    }
    
    /**
     * Logs the container settings read from the tailoring file.
     *
     * @param _mode
     * @param _containers
     */
    private void printContainerTailoringContent(String _mode, ArrayList<DefaultContainerSetting> _containers)
    {
        DefaultContainerSetting cs = null;
        List<IIncludePattern> includes = null;
        
        Iterator it = null;
    
        // Only writes debug lines; no state is changed.
        for (Iterator<DefaultContainerSetting> iterator = _containers.iterator(); iterator.hasNext();)
        {
        	// Main Container Settings:
           cs = iterator.next();
            getLog().debug("MODE: " + _mode);
            getLog().debug("   Container Name:   " + cs.getName());
            getLog().debug("   Boot Container:   " + cs.isBootContainer());
            getLog().debug("   Backup Container: " + cs.getBackupContainer());
            getLog().debug("   Clone:            " + cs.isClone());
            getLog().debug("   Segment           " + cs.getSegment());
        
            includes = cs.getIncludes();
                        
            for (IIncludePattern includePattern : includes)
            {
	            getLog().debug("     Include Pattern: " + includePattern.getPattern());
	    
	            Properties props = includePattern.getIncludeProperties();
	    
	            for (it = props.keySet().iterator(); it.hasNext();)
	            {
	            		String key = (String)it.next();
	            		String value = props.getProperty(key);
	            		getLog().debug("          Key: " + key + " - Value: " + value);
	            }
	    
	        }
            
        }
    }
    
    /**
     * Reads the ESB and MF container settings from the container configuration file.
     *
     * @return the ESB container settings at index 0 and the MF container settings at index 1.
     */
    private ArrayList[] readESBContainerConfiguration() throws MojoExecutionException
    {
    	XmlStreamReader esbContainerReader = null;
    	Xpp3Dom esbContainerDom = null;
        // We need to read the configuration from properties file and overwrite the existing container hierarchy
        ArrayList<DefaultContainerSetting> esbContainerList = new ArrayList<DefaultContainerSetting>() ;
        ArrayList<DefaultContainerSetting> mfContainerList = new ArrayList<DefaultContainerSetting>() ;

		getLog().debug("XJK ----- Inserting ESBContainer Configuration ------");
   		getLog().debug("XJK ----- Check File " + containerPropFile);
        getLog().debug("XJK ----- Base-Dir: " + project.getBasedir());
        // A missing container configuration file is not an error: both returned lists are then
        // empty and the container map stays as given in the plugin configuration.
        if (containerPropFile.exists())
	    {
        	try
        	{
        		getLog().debug("Tailoring the ESBContainers");
			    esbContainerReader = new XmlStreamReader(containerPropFile);
			    esbContainerDom = Xpp3DomBuilder.build(esbContainerReader);

				DefaultContainerSetting ecsESB = null;
				// containerMap/esbContainerSettings and mfContainerSettings must both be present.
				// If either, or another expected element, is missing, the build fails below.
				for (Xpp3Dom child: esbContainerDom.getChild("containerMap").getChild("esbContainerSettings").getChildren())
				{
					getLog().debug("XJK ----- Configuration Element: " + child.getName());

					// name is required for every ESB setting. A missing child element throws, and
					// the throw ends in the wrapping MojoExecutionException.
					String name =  child.getChild("name").getValue();
					getLog().debug("XJK ----- Name of the Container: " + name);

					String busConnection;
					// Each optional child that is left out hands null to its setter below.
					if (child.getChild("busConnection") != null)
					{
						busConnection =  child.getChild("busConnection").getValue();
					}
					else
					{
						busConnection = null;
					}

					String routingHttpConnection;
					if (child.getChild("routingHttpConnection") != null)
					{
						routingHttpConnection = child.getChild("routingHttpConnection").getValue();
					}
					else
					{
						routingHttpConnection = null;
					}


					String enablePayloadCapture;

					if (child.getChild("enablePayloadCapture") != null)
					{
						enablePayloadCapture =  child.getChild("enablePayloadCapture").getValue();
					}
					else
					{
						enablePayloadCapture = null;
					}

					String useForLookingGlass;
					if (child.getChild("useForLookingGlass") != null)
					{
						useForLookingGlass = child.getChild("useForLookingGlass").getValue();
					}
					else
					{
						useForLookingGlass = null;
					}

					String useIntraContainerMessaging;
					if (child.getChild("useIntraContainerMessaging") != null)
					{
						useIntraContainerMessaging = child.getChild("useIntraContainerMessaging").getValue();
					}
					else
					{
						useIntraContainerMessaging = null;
					}


					ecsESB = new DefaultContainerSetting(name);
					ecsESB.setBusConnection(busConnection);
					ecsESB.setEnablePayloadCapture(enablePayloadCapture);
					ecsESB.setRoutingHttpConnection(routingHttpConnection);
					ecsESB.setUseForLookingGlass(useForLookingGlass);
					ecsESB.setUseIntraContainerMessaging(useIntraContainerMessaging);
					if (child.getChild("includes") != null)
					{
    					// When includes is present, every entry needs both pattern and
    					// includeProperties children, and every property needs name and value.
    					for (Xpp3Dom includepatterns: child.getChild("includes").getChildren())
    					{
		                    String pattern = includepatterns.getChild("pattern").getValue();
		                    getLog().debug("XJK ----- Pattern: " + pattern);
		                    DefaultIncludePattern expat = new DefaultIncludePattern(pattern);
		                    for (Xpp3Dom properties: includepatterns.getChild("includeProperties").getChildren())
		                    {
		                    		String propname = properties.getChild("name").getValue();
		                    		String propvalue = properties.getChild("value").getValue();
		                    		getLog().debug("XJK ---- Property ["+ propname + "] Value ["+  propvalue + "]");
		                    		// A later property with the same name overwrites an earlier
		                    		// one in the same pattern.
		                    		expat.getIncludeProperties().put(propname,propvalue);
		                    }
		                    ecsESB.getIncludes().add(expat);
					}

					}
					esbContainerList.add(ecsESB);
				}

				DefaultContainerSetting ecsMF = null;
				for (Xpp3Dom child: esbContainerDom.getChild("containerMap").getChild("mfContainerSettings").getChildren())
				{
					getLog().debug("XJK MF----- Configuration Element: " + child.getName());

					String name =  child.getChild("name").getValue();
					getLog().debug("XJK MF----- Name of the Container: " + name);

					// MF settings read optional backupContainer, bootContainer, clone,
					// LogDirectory, ContainerParameterSet and Segment children; the last three are
					// capitalised in the file.
					ecsMF = new DefaultContainerSetting(name);

					if (child.getChild("backupContainer") != null)
					{
						String backupContainer =  child.getChild("backupContainer").getValue();

						// Empty values are ignored and the setter is not called.
						if (StringUtils.isNotEmpty(backupContainer))
						{
							ecsMF.setBackupContainer(backupContainer);
						}
						getLog().debug("WVP MF----- Backup Container: " + backupContainer);
					}

					if (child.getChild("bootContainer") != null)
					{
						boolean bootContainer =  Boolean.parseBoolean(child.getChild("bootContainer").getValue());
						ecsMF.setBootContainer(bootContainer);
						getLog().debug("XJK MF----- Boot Container: " + bootContainer);
					}

					if (child.getChild("clone") != null)
					{
						boolean clone =  Boolean.parseBoolean(child.getChild("clone").getValue());
						ecsMF.setClone(clone);
						getLog().debug("XJK MF----- clone value: " + clone);
					}
					else
					{
						// clone is set to false explicitly when absent, while bootContainer is
						// left unset in that case.
						ecsMF.setClone(false);
					}


					if (child.getChild("LogDirectory") != null)
					{
						String ldir =  child.getChild("LogDirectory").getValue();

						if (StringUtils.isNotEmpty(ldir))
						{
							ecsMF.setLogDirectory(ldir);
						}
						getLog().debug("WVP MF----- Segment: " + ldir);
					}

					if (child.getChild("ContainerParameterSet") != null)
					{
						String cps =  child.getChild("ContainerParameterSet").getValue();

						if (StringUtils.isNotEmpty(cps))
						{
							ecsMF.setContainerParameterSet(cps);
						}
						getLog().debug("WVP MF----- Segment: " + cps);
					}

					if (child.getChild("Segment") != null)
					{
						String Segment =  child.getChild("Segment").getValue();

						if (StringUtils.isNotEmpty(Segment))
						{
							ecsMF.setSegment(Segment);
						}
						getLog().debug("WVP MF----- Segment: " + Segment);
					}

					if (child.getChild("includes") != null)
					{
    					for (Xpp3Dom includepatterns: child.getChild("includes").getChildren())
    					{
		                    String pattern = includepatterns.getChild("pattern").getValue();
		                    getLog().debug("XJK MF----- Pattern: " + pattern);
		                    DefaultIncludePattern expat = new DefaultIncludePattern(pattern);
		                    for (Xpp3Dom properties: includepatterns.getChild("includeProperties").getChildren())
		                    {
		                    		String propname = properties.getChild("name").getValue();
		                    		String propvalue = properties.getChild("value").getValue();
		                    		getLog().debug("XJK MF---- Property ["+ propname + "] Value ["+  propvalue + "]");
		                    		Properties props = expat.getIncludeProperties();
		                    		props.put(propname,propvalue);

		                    }
		                    ecsMF.getIncludes().add(expat);
					}
					}

					mfContainerList.add(ecsMF);


				}

        	}
        	catch(Exception e)
        	{
        		throw new MojoExecutionException("Problem encountered with the formatting of the file: " + containerPropFile, e);
        	}
            printContainerTailoringContent("ESB", esbContainerList);
            printContainerTailoringContent("MF", mfContainerList);
	    }
	    else
	    {
	    		getLog().info("No Tailoring File Found");
	    }

		// A raw array: callers must know that index 0 holds ESB and index 1 holds MF settings.
		ArrayList[] ret = new ArrayList[2];

		ret[0] = esbContainerList;
		ret[1] = mfContainerList;

        return ret;
    }

   /**
    * Adds the ESB container to the MF container, creating the MF container if needed.
    *
    * @param _containerMap
    * @param _mfContainerName
    * @param _esbContainerName
    * @param _includeProperties
    */
   private void addESBContainerToMF(HashMap<String, IMFContainer> _containerMap, String _mfContainerName, String _esbContainerName, Properties _includeProperties)
   {
       // The first ESB container mapped to an MF name creates that MF container with its own
       // properties. Later ones only add their hosts, so boot, backup and clone settings come from
       // the first match.
       IMFContainer mfContainer = _containerMap.get(_mfContainerName);
       // Hosts defaults to ESBHost when the match carries no Hosts property.
       String hosts = _includeProperties.getProperty("Hosts", DEFAULT_SDM_HOST_VALUE);
       if (mfContainer == null)
       {
           boolean bootContainer = Boolean.valueOf(_includeProperties.getProperty("bootContainer"));
           String backupContainer = _includeProperties.getProperty("backupContainer");
           boolean clone = Boolean.valueOf(_includeProperties.getProperty("clone"));
           getLog().debug("Creating configuration - ESBContainer: " + _esbContainerName + "  MFContainer: " + _mfContainerName
               + "  hosts: " + hosts + "  Clone: " + clone + "  Bootcontainer: " + bootContainer + "  backup: " + backupContainer);
           mfContainer = new DefaultMFContainer(_esbContainerName, _mfContainerName, bootContainer, backupContainer, hosts, clone);
           _containerMap.put(_mfContainerName, mfContainer);
       }
       else
       {
           ((DefaultMFContainer) mfContainer).addHosts(hosts);
       }
   }

   /**
    * Creates the Model.xml and Tuning.xml include files for all ESB containers.
    *
    * @throws Exception
    */
   private void generateESBContainerIncludes() throws Exception
   {
       getLog().info("Creating ESB Includes for Model.xml and Tuning.xml");
       // Reset on every call, so the map reflects only this run's include files.
       ContainerIncludeFiles = new HashMap<>();
       // inLine true reaches every service instance only when this call is the one that fills the
       // container cache.
       for (IESBContainer container : getESBContainerSettings(true))
       {
           if (containerMap != null)
           {
               generateModelTuningESBIncludes(container);
           }
           else
           {
               getLog().debug("XJK --------- ContainerMap: No Such object present: Need to find another way ... aborting here");
           }
       }
   }

   /**
    * Writes one model include per matched MF container and the tuning include of the ESB container.
    *
    * @param container
    */
   private void generateModelTuningESBIncludes(IESBContainer container)
   {
       // One model include is written per MF container matching this ESB container's name. With no
       // match none is written, but the tuning include below still is.
       Map<String, Properties> matches = containerMap.matchMFContainerSettings(container.getName());
       Iterator<String> itMF = matches.keySet().iterator();
       // modelincludes under the SDM directory holds all generated include files;
       // injectSDMSettings and the property scans look there.
       File includeDir = new File(getTargetSDMDir() + File.separator + "modelincludes");
       if (!includeDir.exists())
       {
           includeDir.mkdirs();
       }
       Xpp3Dom element = null;
       while (itMF.hasNext())
       {
           String key = itMF.next();
           // remember which ESB containers are mapped to the MF container
           if (!ESBtoMFMapping.containsKey(key))
           {
               ArrayList<String> esbList = new ArrayList<>();
               esbList.add(container.getName());
               ESBtoMFMapping.put(key, esbList);
           }
           else if (!ESBtoMFMapping.get(key).contains(container.getName()))
           {
               ESBtoMFMapping.get(key).add(container.getName());
           }
           Properties props = matches.get(key);
           Xpp3Dom esbContainer = new Xpp3Dom("ESBContainer");
           Xpp3Dom esbservices = new Xpp3Dom("Services");
           Xpp3Dom esbprocesses = new Xpp3Dom("Processes");
           Xpp3Dom logicalhosts = new Xpp3Dom("LogicalHosts");
           Xpp3Dom segmentElement = new Xpp3Dom("Segment");
           Xpp3Dom segID = new Xpp3Dom("Id");
           // Hosts is a comma-separated list, each item becoming a LogicalHost: Hosts=h1,h2 adds
           // two elements. An empty or missing Hosts adds no LogicalHosts element.
           if (props.getProperty("Hosts") != null && !props.getProperty("Hosts").equals(""))
           {
               SmartTokenizer st = new SmartTokenizer(props.getProperty("Hosts"), ",");
               while (st.hasMoreTokens())
               {
                   element = new Xpp3Dom("LogicalHost");
                   element.setValue(st.nextToken());
                   logicalhosts.addChild(element);
               }
               esbContainer.addChild(logicalhosts);
           }
           element = new Xpp3Dom("Id");
           element.setValue(container.getName());
           esbContainer.addChild(element);
           element = new Xpp3Dom("ParameterSet");
           // The name <container>_ContainerParameter matches the id of the ESBContainerParameters
           // element written to the tuning include, linking the two files.
           element.setValue(container.getName() + "_ContainerParameter");
           esbContainer.addChild(element);
           element = new Xpp3Dom("TargetContainer");
           element.setValue(key);
           esbContainer.addChild(element);
           if (props.getProperty("containerParameterSet") != null && !props.getProperty("containerParameterSet").equals(""))
           {
               element = new Xpp3Dom("ContainerParameterSet");
               element.setValue(props.getProperty("containerParameterSet"));
               esbContainer.addChild(element);
           }
           if (props.getProperty("logDirectory") != null && !props.getProperty("logDirectory").equals(""))
           {
               element = new Xpp3Dom("LogDirectory");
               element.setValue(props.getProperty("logDirectory"));
               esbContainer.addChild(element);
           }
           getLog().debug("AUTOSTART: " + props.getProperty("AutoStart"));
           String autoStart = props.getProperty("AutoStart");
           if (autoStart != null)
           {
               element = new Xpp3Dom("AutoStart");
               element.setValue(autoStart);
               esbContainer.addChild(element);
           }
           element = new Xpp3Dom("BootContainer");
           element.setValue(props.getProperty("bootContainer"));
           esbContainer.addChild(element);
           // BackupContainer and Clone are written together and only when a backup container is
           // named; Clone is never written alone.
           if (props.getProperty("backupContainer") != null && !props.getProperty("backupContainer").equals(""))
           {
               element = new Xpp3Dom("BackupContainer");
               element.setValue(props.getProperty("backupContainer"));
               esbContainer.addChild(element);
               element = new Xpp3Dom("Clone");
               element.setValue(props.getProperty("clone"));
               esbContainer.addChild(element);
           }
           // Service instances come from the container's data object list. An entry whose
           // service_ref is PROCESS becomes a Process; any other becomes a Service.
           DataObject services = container.getDataObject().getDataObject("services");
           List svclist = services.getList("serviceApplication");
           Iterator svcs = svclist.iterator();
           while (svcs.hasNext())
           {
               DataObject instance = (DataObject) svcs.next();
               Xpp3Dom svc;
               if (instance.getString("service_ref").equals("PROCESS"))
               {
                   svc = new Xpp3Dom("Process");
                   esbprocesses.addChild(svc);
               }
               else
               {
                   svc = new Xpp3Dom("Service");
                   esbservices.addChild(svc);
               }
               element = new Xpp3Dom("Id");
               element.setValue(instance.getString("name"));
               svc.addChild(element);
               element = new Xpp3Dom("ListenerCount");
               element.setValue(instance.getString("Instances"));
               svc.addChild(element);
               element = new Xpp3Dom("StartupPriorityLevel");
               element.setValue(instance.getString("startupPriorityLevel"));
               svc.addChild(element);
               element = new Xpp3Dom("ConcurrentCalls");
               element.setValue(instance.getString("ConcurrentCalls"));
               svc.addChild(element);
           }
           esbContainer.addChild(esbservices);
           esbContainer.addChild(esbprocesses);
           // With a Segment property the container is wrapped in Segment/Id. The file name
           // <esb>_<mf>_inc_model.xml is the same either way, for example ESB1_MF1_inc_model.xml.
           if (props.getProperty("Segment") != null && !props.getProperty("Segment").equals(""))
           {
               segID.setValue(props.getProperty("Segment"));
               segmentElement.addChild(segID);
               segmentElement.addChild(esbContainer);
               FileUtilities.writeFile(segmentElement.toString().getBytes(), new File(includeDir, container.getName() + "_" + key + "_inc_model.xml"));
           }
           else
           {
               FileUtilities.writeFile(esbContainer.toString().getBytes(), new File(includeDir, container.getName() + "_" + key + "_inc_model.xml"));
           }
           // Keyed by MF name, so a later ESB container mapped to the same MF container replaces
           // the entry.
           ContainerIncludeFiles.put(key, new File(includeDir, container.getName() + "_" + key + "_inc_model.xml").getName());
       }
       Xpp3Dom parameterSet = new Xpp3Dom("ESBContainerParameters");
       parameterSet.setAttribute("id", container.getName() + "_ContainerParameter");
       Xpp3Dom resources = new Xpp3Dom("Resources");
       Xpp3Dom actionalConfig = new Xpp3Dom("ActionalConfig");
       element = new Xpp3Dom("JmsDefaultConnection");
       // Connection and flag values come from the container's data object, which
       // createESBContainer fills from the include properties.
       element.setValue(container.getDataObject().getString("BusConnection"));
       parameterSet.addChild(element);
       element = new Xpp3Dom("HttpDefaultConnection");
       element.setValue(container.getDataObject().getString("RoutingHttpConnection"));
       parameterSet.addChild(element);
       element = new Xpp3Dom("UseIntraContainer");
       element.setValue(container.getDataObject().getString("useIntraContainerMessaging"));
       parameterSet.addChild(element);
       element = new Xpp3Dom("InterceptorEnabled");
       element.setValue(container.getDataObject().getString("useForLookingGlass"));
       actionalConfig.addChild(element);
       element = new Xpp3Dom("PayloadReportingEnabled");
       element.setValue(container.getDataObject().getString("enablePayloadCapture"));
       actionalConfig.addChild(element);
       parameterSet.addChild(actionalConfig);
       // The container's own CLASSPATH wins. The plugin-level override applies only when the
       // container has none, and with neither no Resources element is written.
       if (container.getDataObject().getString("CLASSPATH") != null && !container.getDataObject().getString("CLASSPATH").equals(""))
       {
           element = new Xpp3Dom("Classpath");
           element.setValue(container.getDataObject().getString("CLASSPATH"));
           resources.addChild(element);
           parameterSet.addChild(resources);
       }
       else if (eSBContainerClasspathOverride != null && !eSBContainerClasspathOverride.equals(""))
       {
           element = new Xpp3Dom("Classpath");
           element.setValue(eSBContainerClasspathOverride);
           resources.addChild(element);
           parameterSet.addChild(resources);
       }
       // The tuning include is named <esb>_inc_tuning.xml; injectSDMSettings adds an include for
       // it to Tuning.xml.
       FileUtilities.writeFile(parameterSet.toString().getBytes(), new File(includeDir, container.getName() + "_inc_tuning.xml"));
   }

   /**
    * Creates the xar archive with the ESB container configurations, jar files and resources.
    *
    * @throws Exception
    */
   private void generateContainerXar() throws Exception
   {
       getLog().info("Creating xar archive for the ESBContainers");
       String xarDirectory = getPackageXarDir();
       new File(xarDirectory, "ESB/Containers").mkdirs();
       new File(xarDirectory, "SonicFS").mkdirs();
       // copyJarFiles fills the staging directory before it is archived, so the jars ship in the
       // same xar as the container definitions.
       copyJarFiles();

       // Write ESBContainer configuration files.
       for (IESBContainer container : getESBContainerSettings(false))
       {
           String fileName = container.getName() + ".xml";
           FileUtilities.writeFile(container.toString().getBytes(), xarDirectory + "/ESB/Containers/" + fileName);
       }
       // Project resources from src/main/resources are copied under the staging directory into a
       // resources folder named after the project, so they ship inside the xar.
       FileUtilities.copyFiles(project.getBasedir() + "/src/main/resources", xarDirectory, "**/*", null,
           "SonicFS/" + getSonicFSProjectDir() + "/resources", false);

       // Create archive
       File xarFile = new File(getTargetSDMDir(), XARS_DIR_NAME + "/" + getFinalAssemblyBaseName() + ".xar");
       // The zip archiver packs the staging directory's contents, so the xar is a zip file under
       // another suffix.
       Archiver archiver = archiverManager.getArchiver("zip");
       archiver.setDestFile(xarFile);
       archiver.addDirectory(new File(xarDirectory));
       archiver.createArchive();
   }
   
   /**
    * Builds the ESB container settings from the service instance snippets of the dependencies.
    *
    * @return the ESB containers.
    */
   private Collection<IESBContainer> getESBContainerSettings(boolean inLine) throws Exception
   {

       // The container configuration file is read and merged into containerMap only on the first
       // call; later calls return the cached containers.
       if (esbContainers == null)
       {

       	   ArrayList[] configs = readESBContainerConfiguration();
           getLog().debug("Adding External ESB Configuration - Start");
           
           ArrayList<IContainerSetting>  esbConfig = configs[0];
           
           // if TAILORING --> override the default container
           for (Iterator<IContainerSetting> iterator = esbConfig.iterator(); iterator.hasNext(); ) {
		        	IContainerSetting container = iterator.next();
		        	containerMap.getESBContainerSettings().remove(container);
		        	containerMap.getESBContainerSettings().add(container);
		    }

		   getLog().info("ESB container mapping: " + containerMap.getESBContainerSettings());

           ArrayList<IContainerSetting>  mfConfig = configs[1];
           for (Iterator<IContainerSetting> iterator = mfConfig.iterator(); iterator.hasNext(); ) {
           	IContainerSetting container = iterator.next();
           	containerMap.getMFContainerSettings().remove(container);
                  containerMap.getMFContainerSettings().add(container);
           }

	        getLog().debug("MF container mapping: " + containerMap.getMFContainerSettings());      
               
           getLog().debug("Adding External ESB Configuration - Done");

           HashMap<String, IESBContainer> esbContainerMap = new HashMap<String, IESBContainer>();

           getLog().info("---------------------------------------------");
           getLog().debug("Building Container settings for SDM model...");

           // Unlike the clean variant, service instances keep their instance count text exactly as
           // given.
           List<Xpp3Dom> serviceInstances = Xpp3Utils.collectElements(getDependencyDirectory(), "**/*.instances.snippet");
           for (Xpp3Dom serviceInstance : serviceInstances)
           {
               String containerHint = serviceInstance.getAttribute(SnippetsProcessor.HINT_ATTRIBUTE);
               getLog().debug("Matching service instance " + serviceInstance.getAttribute("name") + "/" + serviceInstance.getAttribute("process") + "\r\n\t(containerHint: " + containerHint + ")");

               if (containerMap == null)
               {
                   throw new Exception("containerMap not specified in plugin configuration");
               }

               Map<String, Properties> matches = containerMap.matchESBContainerSettings(containerHint); 
               if (matches.size() == 0 && containerMap.isUseESBDefaultIncludes())
               {
                   getLog().warn("No matching ESBContainer setting found...will use default...");
                   matches.put(containerMap.getDefaultESBContainerSetting().getName(), new Properties());
               }
               for (Iterator<String> it = matches.keySet().iterator(); it.hasNext();)
               {
                   String matchedName = it.next();
                   addServiceInstance(esbContainerMap, matchedName, serviceInstance, matches.get(matchedName), inLine);
               }
           }
           // Only containers that received at least one instance exist, so a container setting
           // that matches no service produces no container.
           esbContainers = esbContainerMap.values();

       }

       return esbContainers;
   }
   
   
   /**
    * Adds a service instance to the ESB container, creating the container if needed.
    *
    * @param _containerMap
    * @param _esbContainerName
    * @param _serviceInstance
    * @param _includeProperties
    * @param inlineStatus
    */
   private void addServiceInstance(HashMap<String, IESBContainer> _containerMap, String _esbContainerName, Xpp3Dom _serviceInstance, Properties _includeProperties, boolean inlineStatus)
   {
       IESBContainer esbContainer = _containerMap.get(_esbContainerName);
       if (esbContainer == null)
       {
           esbContainer = createESBContainer(_containerMap, _esbContainerName, _includeProperties);
       }
       // The instance count defaults to 1 and is passed as a string, so a value such as @COUNT@
       // reaches the container unchanged here.
       String instances = "1";
       try
       {
    	   instances = _includeProperties.getProperty("instances", "1");
       }
       catch (Exception e)
       {
    	   // nothing to do here as we used "1" for the instances already
       }
       
       getLog().debug("Adding " + _serviceInstance.getAttribute("name") + " to ESBContainer " + _esbContainerName);
       // startupPriorityLevel and ConcurrentCalls default to 0; a non-numeric value throws
       // NumberFormatException and fails the build.
       esbContainer.addServiceInstance(_serviceInstance.getAttribute("name"), 
    		instances,
           _serviceInstance.getAttribute("process"), 
           Integer.parseInt(_includeProperties.getProperty("startupPriorityLevel", "0")), 
           Integer.parseInt(_includeProperties.getProperty("ConcurrentCalls", "0")),
           inlineStatus);
   }

   
   /**
    * Adds a service instance to the ESB container; @...@ instance counts are replaced by {...} placeholders.
    *
    * @param _containerMap
    * @param _esbContainerName
    * @param _serviceInstance
    * @param _includeProperties
    * @param inlineStatus
    * @param instanceReplaceMaps collects the placeholders mapped to the original values.
    */
   private void addCleanServiceInstance(HashMap<String, IESBContainer> _containerMap, String _esbContainerName, Xpp3Dom _serviceInstance, Properties _includeProperties, boolean inlineStatus, HashMap<String, String> instanceReplaceMaps)
   {
       IESBContainer esbContainer = _containerMap.get(_esbContainerName);
       if (esbContainer == null)
       {
           esbContainer = createESBContainer(_containerMap, _esbContainerName, _includeProperties);
       }
       String instances = "1";
       try
       {
    	   	String instancesStr = _includeProperties.getProperty("instances", "1");
    	   	// A value wrapped in @ signs becomes a brace placeholder: @COUNT@ becomes {COUNT}, and
    	   	// the pair {COUNT} to @COUNT@ is recorded. A lone @ passes both checks too, so
    	   	// substring(1, 0) throws and the catch keeps the count 1.
    	   	if (instancesStr.startsWith("@") && instancesStr.endsWith("@"))
    	   	{
    	   		instances = "{"+instancesStr.substring(1, instancesStr.length()-1)+"}";
    	   		getLog().info("SUBBING the tailoring : " + instances);
    	   		instanceReplaceMaps.put(instances, instancesStr);
    	   	}
    	   	else
    	   	{
    	   		instances = instancesStr;
    	   	}
       }
       catch (Exception e)
       {
    	   // nothing to do here as we used "1" for the instances already
       }
       
       getLog().debug("Adding " + _serviceInstance.getAttribute("name") + " to ESBContainer " + _esbContainerName);
       esbContainer.addServiceInstance(_serviceInstance.getAttribute("name"), 
    		instances,
           _serviceInstance.getAttribute("process"), 
           Integer.parseInt(_includeProperties.getProperty("startupPriorityLevel", "0")), 
           Integer.parseInt(_includeProperties.getProperty("ConcurrentCalls", "0")),
           inlineStatus);
   }
   

   /**
    * Creates an ESB container configuration and registers it in the map.
    *
    * @param _containerMap
    * @param _esbContainerName
    * @param _includeProperties
    * @return the new ESB container.
    */
   private IESBContainer createESBContainer(HashMap<String, IESBContainer> _containerMap, String _esbContainerName, Properties _includeProperties)
   {
       IESBContainer esbContainer = new DefaultESBContainer();

       getLog().info("Creating ESBContainer configuration: " + _esbContainerName);
       esbContainer.setName(_esbContainerName);

       // A classpathOverride include property replaces the computed classpath entirely.
       String classpathOverride = _includeProperties.getProperty("classpathOverride", null);

       getLog().info("ClasspathOverride ... Trying to get the Classpath Override " + classpathOverride);

       if (classpathOverride == null)
       {
           String extendedAppendCpPattern = _includeProperties.getProperty("classpathPatternEx", "^$");
           String appendCpPattern = _includeProperties.getProperty("classpathPattern", ".*");
           String classpathSortPattern = _includeProperties.getProperty("classpathSortPattern", null);

           // The classpathPatternEx result, default ^$, is passed into the second call, which uses
           // classpathPattern, default .*, and receives the first list.
           List<String> classPath = getDepAnalyzer().additionalContainerClassPath(extendedAppendCpPattern, null, false);
           classPath = getDepAnalyzer().additionalContainerClassPath(appendCpPattern, classPath, true);

           if (classpathSortPattern != null) {

               // Each ;-separated regex moves the entries it fully matches to the front, in
               // pattern order, and the rest follow in their old order. For [a.jar, lib-x.jar,
               // b.jar] and lib-.*;b.* the result is [lib-x.jar, b.jar, a.jar].
               String[] sortPatterns = classpathSortPattern.split(";");
               List<String> tempClassPath = new ArrayList<>();
               for (String regex : sortPatterns) {
                   // A copy is iterated, so entries can be removed from classPath inside the loop.
                   String[] entries = classPath.toArray(new String[classPath.size()]);
                   for (String entry : entries) {
                       if(entry.matches(regex))
                       {
                           classPath.remove(entry);
                           tempClassPath.add(entry);
                       }
                   }
               }
               tempClassPath.addAll(classPath);
               classPath = tempClassPath;
           }

           // An empty computed classpath sets no CLASSPATH, and the tuning include then falls back
           // to eSBContainerClasspathOverride in inline mode.
           if (classPath != null && classPath.size() > 0)
           {
               StringBuilder b = new StringBuilder();
               for (String s : classPath)
               {
                   b.append(s);
                   b.append(';');
               }
               
               // Joins with ; and drops the trailing separator: [x.jar, y.jar] gives x.jar;y.jar.
               String cp = b.substring(0, b.length() - 1);
               getLog().info("Setting container classpath to : " + cp);
               esbContainer.getDataObject().set("CLASSPATH", cp);
           }
       }
       else
       {
           // The override is stored as given, without sorting or joining.
           esbContainer.getDataObject().set("CLASSPATH", classpathOverride);  
       }

       
       // Connection and flag values are set only when non-empty. The three flags are stored as
       // Boolean, so any text other than true, ignoring case, stores false.
       if (!_includeProperties.getProperty("busConnection", "").equals(""))
           esbContainer.getDataObject().set("BusConnection", _includeProperties.getProperty("busConnection", ""));
       if (!_includeProperties.getProperty("routingHttpConnection", "").equals(""))
           esbContainer.getDataObject().set("RoutingHttpConnection", _includeProperties.getProperty("routingHttpConnection", "")); 
       if (!_includeProperties.getProperty("enablePayloadCapture", "").equals(""))
           esbContainer.getDataObject().set("enablePayloadCapture", new Boolean(_includeProperties.getProperty("enablePayloadCapture", ""))); 
       if (!_includeProperties.getProperty("useForLookingGlass", "").equals(""))
           esbContainer.getDataObject().set("useForLookingGlass", new Boolean(_includeProperties.getProperty("useForLookingGlass", ""))); 
       if (!_includeProperties.getProperty("useIntraContainerMessaging", "").equals(""))
           esbContainer.getDataObject().set("useIntraContainerMessaging", new Boolean(_includeProperties.getProperty("useIntraContainerMessaging", ""))); 
       // Registered in the caller's map, so later instances for this name reuse the same
       // container.
       _containerMap.put(_esbContainerName, esbContainer);

       return esbContainer;
   }
   
   /**
    * Creates generated.tailoring.properties and updates the other tailoring property files.
    *
    * @throws Exception
    */
   private void createProperties() throws Exception
   {
       getLog().info("Creating generated.tailoring.properties");

       Properties props = new Properties();
       List<String> varNames = new ArrayList<>();
       // ContainerProperties.xml is a key that makes getModelProperties read the configured
       // container file, not a file of that name.
       getModelProperties("Model.xml",varNames);
       getModelProperties("Tuning.xml",varNames);
       getModelProperties("DefaultTuning.xml",varNames);
       getModelProperties("ContainerProperties.xml",varNames);
       // Files in modelincludes ending in _refOnly.xml are scanned too.
       addModelPropertiesFromStaticFiles( new File(getTargetSDMDir() + File.separator + "modelincludes"), "_refOnly.xml", varNames);
       
       
       for (String varName : varNames)
       {
       	 getLog().info("Found Variable Name: " + varName);
            props.put(varName, "");
       }
       
      
       for (Xpp3Dom variable : Xpp3Utils.collectElements(getDependencyDirectory(), "**/*.variables.snippet"))
       {
           String name = variable.getAttribute("name");
           String value = variable.getValue();
           getLog().debug("Setting variable: [" + name + "] = [" + value + "]");
           props.put(name, value != null ? value : "");
       }

       // Sort the properties, so that they are easier to manage
       SortedSet<String> propNames = new TreeSet<>();
       Enumeration<Object> en = props.keys();
       while (en.hasMoreElements()) {
           propNames.add((String)en.nextElement());
       }

       // The lines are written raw, one key=value per name in sorted order, and are read back by
       // Properties.load in updateTailoringProperties.
       ByteArrayOutputStream bos = new ByteArrayOutputStream();
       for (String key : propNames) {
           bos.write((key + "=" + props.get(key) + "\n").getBytes());
       }
       
       // The generated properties file is overwritten on every run before the tailoring files are
       // merged from it.
       FileUtilities.writeFile(bos.toByteArray(), getGeneratedPropertiesFile());
       
       // Now update the tailoring.properties files ...
       updateTailoringProperties();
   }
   
   /**
    * Creates generated.Topology.xml from the variables of the model.
    *
    * @throws Exception
    */
   private void createTopology() throws Exception
   {
       getLog().info("Creating generated.Topology.xml");

       // Collects names the same way as createProperties; values stay empty unless a variable
       // snippet supplies one.
       Properties props = new Properties();
       List<String> varNames = new ArrayList<>();
       getModelProperties("Model.xml",varNames);
       getModelProperties("Tuning.xml",varNames);
       getModelProperties("DefaultTuning.xml",varNames);
       getModelProperties("ContainerProperties.xml",varNames);
       addModelPropertiesFromStaticFiles( new File(getTargetSDMDir() + File.separator + "modelincludes"), "_refOnly.xml", varNames);
       
       for (String varName : varNames)
       {
       	 getLog().info("Found Variable Name: " + varName);
            props.put(varName, "");
       }
       
      
       for (Xpp3Dom variable : Xpp3Utils.collectElements(getDependencyDirectory(), "**/*.variables.snippet"))
       {
           String name = variable.getAttribute("name");
           String value = variable.getValue();
           getLog().debug("Setting variable: [" + name + "] = [" + value + "]");
           props.put(name, value != null ? value : "");
       }

       // Sort the properties, so that they are easier to manage
       SortedSet<String> propNames = new TreeSet<>();
       Enumeration<Object> en = props.keys();
       while (en.hasMoreElements()) {
           propNames.add((String)en.nextElement());
       }

       // Same fixed base environment as createTopologyWithDefault, but every Value comes from the
       // property list alone.
       Xpp3Dom topology = new Xpp3Dom("Environment");

       Xpp3Dom id = new Xpp3Dom("Id");
       Xpp3Dom machines = new Xpp3Dom("Machines");
       Xpp3Dom machine = new Xpp3Dom("Machine");
       Xpp3Dom parameters = new Xpp3Dom("Parameters");
       id.setValue("GeneratedTopology");
       topology.addChild(id);
       machines.addChild(machine);
       Xpp3Dom element = null;
       Xpp3Dom child = null;
       Xpp3Dom paramId = null;
       Xpp3Dom defaultValue = null;
       Xpp3Dom parameter = null;
                

       element = new Xpp3Dom("Id");
       element.setValue("Generated_Machine");
       machine.addChild(element);
       element = new Xpp3Dom("AlternateId");
       element.setValue("Generated_Alternate");
       machine.addChild(element);
       element = new Xpp3Dom("LogicalHosts");
       machine.addChild(element);
       child = new Xpp3Dom("LogicalHost");
       child.setValue("GeneratedHost");
       element.addChild(child);
       element = new Xpp3Dom("Settings");
       // add default empty settings part
        
        
        
       // Create the Parameters for the "BASE TOPOLOGY" with the defaults from the property list.
       topology.addChild(machines);
       topology.addChild(element);
       topology.addChild(parameters);
       for (String key : propNames) {
            
   		   parameter = new Xpp3Dom("Parameter");
   		   paramId = new Xpp3Dom("Id");
            paramId.setValue(key);
   		   defaultValue = new Xpp3Dom("Value");
        	
   		   defaultValue.setValue(props.getProperty(key));
            parameter.addChild(paramId);
            parameter.addChild(defaultValue);
            parameters.addChild(parameter);
        	
       }
       FileUtilities.writeFile(topology.toString().getBytes(), getGeneratedTopologyFile());
       
   }
   
   /**
    * Creates the master topology including all environment topology files.
    *
    * @throws Exception 
    */
   private void generateMasterTopology() throws Exception
   {
       // Unlike the default-topology variant, this method always overwrites the master topology.
       Properties props = new Properties();
       List<String> varNames = new ArrayList<>();
       getModelProperties("Model.xml",varNames);
       getModelProperties("Tuning.xml",varNames);
       getModelProperties("DefaultTuning.xml",varNames);
       getModelProperties("ContainerProperties.xml",varNames);
       addModelPropertiesFromStaticFiles( new File(getTargetSDMDir() + File.separator + "modelincludes"), "_refOnly.xml", varNames);
       
       for (String varName : varNames)
       {
       	 getLog().info("Found Variable Name: " + varName);
            props.put(varName, "");
       }

       // Create a list of all topology files
       for (String toCompare : FileUtilities.getFileList(getTargetSDMDir().getAbsolutePath(), "*.Topology.xml",
               "generated.Topology.xml"))
       {
           // Parameter names found in the environment topology files are added with an empty
           // default, so the master declares every parameter that any environment sets.
           Properties envProperties = buildPropertiesFromTopology(new File(getTargetSDMDir().getAbsolutePath(), toCompare));
           for (Object envPropKey : envProperties.keySet())
           {
               if (props.containsKey(envPropKey.toString()) == false)
               {
            	   	getLog().info("Found Variable Name: " + envPropKey);
                   props.put(envPropKey, "");
               }
           }
       }

       for (Xpp3Dom variable : Xpp3Utils.collectElements(getDependencyDirectory(), "**/*.variables.snippet"))
       {
           String name = variable.getAttribute("name");
           String value = variable.getValue();
           getLog().debug("Setting variable: [" + name + "] = [" + value + "]");
           props.put(name, value != null ? value : "");
       }

       // Sort the properties, so that they are easier to manage
       SortedSet<String> propNames = new TreeSet<>();
       Enumeration<Object> en = props.keys();
       while (en.hasMoreElements()) {
           propNames.add((String)en.nextElement());
       }

       getLog().info("Generating Master Topology File");
       Xpp3Dom topology = new Xpp3Dom("Topology");
       Xpp3Dom includeDom = new Xpp3Dom("Id");
       Xpp3Dom parameters = new Xpp3Dom("Parameters");
       Xpp3Dom paramId = null;
       Xpp3Dom defaultValue = null;
       Xpp3Dom parameter = null;
       
       topology.setAttribute ("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
       topology.setAttribute("xsi:noNamespaceSchemaLocation","Topology.xsd");
       topology.setAttribute("xmlns:xi", "http://www.w3.org/2001/XInclude");
       
       // Add the parameters
       for (String key : propNames) {
           
       	parameter = new Xpp3Dom("Parameter");
       	paramId = new Xpp3Dom("Id");
           paramId.setValue(key);
       	defaultValue = new Xpp3Dom("DefaultValue");
           String keyValue = props.getProperty(key);
           
           if (keyValue != null)
           {
               defaultValue.setValue(props.getProperty(key));
           }

           parameter.addChild(paramId);
           parameter.addChild(defaultValue);
           parameters.addChild(parameter);
       	
       }
       
       topology.addChild(parameters);
       
       // Add references to the other topology files in the generated directory.
       for (String toCompare : FileUtilities.getFileList(getTargetSDMDir().getAbsolutePath(), "*.Topology.xml",
               "generated.Topology.xml"))
       {

            includeDom = new Xpp3Dom("xi:include");
            includeDom.setAttribute("href",toCompare);
            topology.addChild(includeDom);
       }

       Xpp3Dom environment = new Xpp3Dom("Environment");
       Xpp3Dom envId = new Xpp3Dom("Id");
       envId.setValue("default");
       environment.addChild(envId);
       
       Xpp3Dom machines = new Xpp3Dom("Machines");
       Xpp3Dom machine = new Xpp3Dom("Machine");
       Xpp3Dom machineId = new Xpp3Dom("Id");
       
       
       machineId.setValue("localhost");
       machine.addChild(machineId);
       Xpp3Dom altId = new Xpp3Dom("AlternateId");
       altId.setValue("127.0.0.1");
       machine.addChild(altId);
       altId = new Xpp3Dom("AlternateId");
       altId.setValue("::1");
       machine.addChild(altId);
       machines.addChild(machine);
       
       // the default environment
       environment.addChild(machines);
       topology.addChild(environment);

       
       // Write the master Topology
       FileUtilities.writeFile(topology.toString().getBytes(), getMasterTopologyFile());
       
   }
   
   
   /**
    * Read parameters from a model file so that a corresponding properties file can be generated.
    *
    * @param _modelFile the model file in the SDM directory, or "ContainerProperties.xml" for the container configuration file.
    * @param _names adds all found variable names to this list.
    * @throws Exception
    */
   private void getModelProperties(String _modelFile, List<String> _names) throws Exception
   {
	   // Files that do not exist are skipped silently, so Tuning.xml or DefaultTuning.xml may be
	   // absent.
	   if (_modelFile.equals("ContainerProperties.xml"))
	   {
		   if (containerPropFile.exists())
		   {
		   XmlStreamReader reader = new XmlStreamReader(containerPropFile);
		   Xpp3Dom modelDom = Xpp3DomBuilder.build(reader);
		   getVariableNamesFromModel(modelDom, _names);
		   }
	   }
	   else
	   {
	   
       File modelFile =  new File(getTargetSDMDir(), _modelFile);
       {
       	if (modelFile.exists())
       	{
	        XmlStreamReader reader = new XmlStreamReader(modelFile);
	        Xpp3Dom modelDom = Xpp3DomBuilder.build(reader);
	        getVariableNamesFromModel(modelDom, _names);
       	}
       }
       
	   }
   }
   
   
   /**
    * Collects the variable names of all files in the directory whose names end with the filter.
    *
    * @param directory
    * @param filter
    * @param varNames
    */
   private void addModelPropertiesFromStaticFiles(File directory, String filter, List<String> varNames ) throws MojoExecutionException
   {

       // A missing directory adds nothing; a matching file that cannot be read or parsed fails the
       // build.
       if (directory.exists())
       {
           
       	getLog().debug("XJK2 ------------ INCLUDES DIR FOUND .... for filter " + filter);
           File[] content = directory.listFiles( new FilenameFilter()
           {
           		public boolean accept (File dir, String name)
           		{
           			if (name.endsWith(filter))
           			{
           				return true;
           			}
           			return false;
           		}
           	});

           for (int i = 0; i < content.length; i++)
           {
               // should be the filename
           	getLog().info("XJK --- Found extra include file to check: " + content[i].getName());
           	try
           	{
           		XmlStreamReader reader = new XmlStreamReader(content[i]);
		        Xpp3Dom modelDom = Xpp3DomBuilder.build(reader);
		        getVariableNamesFromModel(modelDom, varNames);
           	}
           	catch (IOException e)
           	{
					throw new MojoExecutionException("Unable to read " + content[i], e);
           	}
           	catch (XmlPullParserException e)
           	{
					throw new MojoExecutionException("Unable to parse " + content[i], e);
				}
           }// for loop
       }
   }
   

   
   
   /**
    * Search for @...@ placeholders in given xml parent element, include sub elements.
    *
    * @param _element the parent element to search in.
    * @param _names adds all occurrences to this list.
    */
   private void getVariableNamesFromModel(Xpp3Dom _element, List<String> _names)
   {
       // Matches @, then any run of characters other than whitespace, ^ and @, then @; the match
       // keeps both @ signs. For jdbc:@DB_HOST@:@DB_PORT@ it adds @DB_HOST@ and @DB_PORT@, and @@
       // also matches.
       Pattern pattern = Pattern.compile("(@[^\\s^\\@]*@)");

       // getValue is the element's own text, without the text of its children.
       String content = _element.getValue();
       boolean valueFound = false;
       if (content != null) {
           Matcher matcher = pattern.matcher(content);
           while (matcher.find())
           {
        	   valueFound = true;
               // Names are kept once, in first-found order, across all files scanned with the same
               // list.
               if (_names.contains(matcher.group()) == false) {
                   _names.add(matcher.group());
               }
           }
       }


       // Children are searched only when this element's own text held no placeholder; an element
       // whose value matched is not descended into.
       if (valueFound == false) {
           for (Xpp3Dom child : _element.getChildren())
           {
               getVariableNamesFromModel(child, _names);
           }
       }
   }

   /**
    * Get access to a dependency analyzer instance.
    *
    * @return an instance of the dependency analyzer.
    */
   private DependencyAnalyzer getDepAnalyzer()
   {
       // Created once per mojo instance on the dependency directory and reused by copyXarArchives
       // and createESBContainer.
       if (depAnalyzer == null)
       {
           depAnalyzer = new DependencyAnalyzer(getDependencyDirectory());
       }
       return depAnalyzer;
   }
}

package com.dorvemex.maven.plugins.sonic.sdm;

import com.dorvemex.maven.plugins.sonic.utils.FileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Properties;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.codehaus.plexus.archiver.Archiver;
import org.codehaus.plexus.archiver.manager.ArchiverManager;

/**
 *
 * Maven goal to validate a SDM Model's properties files.
 *
 */
@Mojo(name = "sdm-validate-properties")
public class SdmValidatePropertiesMojo extends AbstractSdmMojo {

    protected String sonicTarget;

    /**
     * some parameters might be optional by nature but fail in case the property can´t be found in properties
     */
    @Parameter(defaultValue = "false")
    protected boolean failOnValidationWarning;
    
    @Component
    protected ArchiverManager archiverManager;
    
    /**
	 * {@inheritDoc}
	 */
    @Override
    protected void doExecute() throws MojoExecutionException, MojoFailureException {
    	try {
	    	validateTopologies();
	    	
	    	File sdmAssemblyFile =
	                new File(getOutputDirectory(), getFinalAssemblyFileName());
	    	
	        Archiver archiver = archiverManager.getArchiver("zip");
	        archiver.setDestFile(sdmAssemblyFile);	
	        // No createArchive call follows, so the zip is only configured and the artifact points
	        // at a file that this goal does not write.
	        archiver.addDirectory(getTargetSDMDir());	// Not sure we should include the Generated properties in this assembly.
	        project.getArtifact().setFile(sdmAssemblyFile);
    	} catch(Exception e) {
    		throw new MojoExecutionException("Error creating SDM Model - " + e.getMessage(), e);
    	}
    }
    
    /**
     * Validate the Topology file for Masters and Slaves
     * <p>
     * Create the generated Topology file and compare with
     * all the Master/Slave Topology files
     * </p>
     * 
     * @throws MojoExecutionException if there is an issue with the Topology files
     */
    private void validateTopologies() throws MojoExecutionException {
        getLog().info("Validating the Topology files");
        boolean isValid = true;
        Properties generated = null;
        Properties compare = null;
        
        // Generate the Properties from the generated Topology file
        generated = buildPropertiesFromTopology(getGeneratedTopologyFile());
        
        // Get a list of all the Topology Files
        for(String toCompare : FileUtilities.getFileList(getTargetSDMDir().getAbsolutePath(), "*.Topology.xml", "generated.Topology.xml")) {
            getLog().info("------------------------------------------------------------------------");		
            getLog().info("Verifying Topology file: " + toCompare);
            compare = buildPropertiesFromTopology(new File(getTargetSDMDir() + "/" + toCompare));
            
            // Compare the generated Properties with the Properties from the subsequent Slave File
            isValid = validateProperties(generated, compare) && isValid;
        }
        
        if(!isValid) {
            throw new MojoExecutionException("Properties validation failed");
        }
    }
    
    /**
     * Validate the Properties in the file.
     * <p>
     * Create the generated properties and compare with
     * all the Master/Slave properties files
     * </p>
     * 
     * @throws MojoExecutionException if there is an issue with the Properties files
     */
    private void validateProperties() throws MojoExecutionException {
    	boolean isValid = true;
    	Properties generated = null;
    	Properties compare = null;
    	
    	// Load the Properties from the generated properties file
    	try {
    		generated = new Properties();
    		FileInputStream fis = new FileInputStream(getGeneratedPropertiesFile());
    		generated.load(fis);
    		fis.close();
    	} catch (Exception e) {
    		throw new MojoExecutionException("Could not read generated properties files: " + getGeneratedPropertiesFile());
    	}
    	
    	// Get a list of all the Properties Files
    	for(String toCompare : FileUtilities.getFileList(getTargetSDMDir().getAbsolutePath(), "*.tailoring.properties", "generated.tailoring.properties")) {
    		try {
    			getLog().info("------------------------------------------------------------------------");		
    			getLog().info("Verifying property file: " + toCompare);
				
                compare = new Properties();
                FileInputStream fis = new FileInputStream(getTargetSDMDir() + "/" + toCompare);
                compare.load(fis);
                fis.close();
			} catch (Exception e) {
				getLog().warn("Could not read " + getTargetSDMDir() + "/" + toCompare);
	            isValid = false;
			}
    		
			// Compare the generated Properties with the Properties from the subsequent Slave File
    		isValid = validateProperties(generated, compare) && isValid;
    	}
    	
    	if(!isValid) {
            throw new MojoExecutionException("Properties validation failed");
        }
    }
    
    /**
     * Validate the properties.
     * 
     * @param _source The source Properties
     * @param _toCompare The Properties to compare to the source
     * @return true if the compare Properties is valid
     */
    private boolean validateProperties(Properties _source, Properties _toCompare) {
        Iterator<Object> it;
        String value;
        Object key;
        boolean result = true;
        
        // Only keys from the source are checked; extra keys in the compared properties are
        // ignored.
        for(it = _source.keySet().iterator(); it.hasNext();) {
            key = it.next();            
            value = _toCompare.getProperty(key.toString());

            if(value == null) {
                getLog().warn("Property file does not contain key: " +  key);
                
                // a missing or empty value only fails the validation when failOnValidationWarning is set
                result = result ? !failOnValidationWarning : result;
                continue;
            }

            if(value.trim().length() == 0) {
                getLog().warn("Property has no value defined : " +  key);
                result = result ? !failOnValidationWarning : result;
            }
        }
        
        return result;
    }
}

package com.dorvemex.maven.plugins.sonic.sdm.util;

import com.dorvemex.maven.plugins.util.JAXBHelper;
import com.progress.sonic.utilities.esb.admin.XarAnalyzer;
import com.bradetec.deploy.IArtifact;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An abastract implementation of the ESBModelContribution interface
 * that provides utility methods to assist in building contributions
 * that are related to XAR contents. 
 * 
 */
public abstract class AbstractModelContribution 
    implements ESBModelContribution
{
    
    private ESBDeploymentModelBuilder builder = null;
    private String contributionName = null;
    
    /**
     * Default constructor and should be declared as such by
     * concrete implementors.
     * 
     * @param contributionName      The name of the contribution.
     * @param builder               The ESBDeploymentModelBuilder
     */
    public AbstractModelContribution(
            String contributionName, 
            ESBDeploymentModelBuilder builder) 
    {
        this.builder = builder;
        this.contributionName = contributionName;
    }
    
    /**
     * @see com.dorvemex.maven.plugins.sonic.sdm.util.ESBModelContribution#getContributionName()
     */
    @Override
    public String getContributionName() {
        return contributionName;
    }
    
    /**
     * Concrete contributions reach the model, the SDM directory and the log through this builder.
     */
    protected ESBDeploymentModelBuilder getBuilder() {
        return builder;
    }
    
    /**
     * Retrieve a List of objects from the xars listed in the deployment model
     * with the artifact type passed in and assumes that the object is bound
     * to a Java Bean, with the fully qualified class name passed in.
     * <br /><br />
     * 
     * This implementation retrieves the XAR file names from the model
     * and expects the files to be in the xars directory.
     * 
     * 
     * @param type      The artifact type to look up in each XAR.
     * @param javaType  The class the artifact XML is unmarshalled into.
     * @return The unmarshalled artifacts of all XAR files.
     * @throws Exception If reading or unmarshalling an artifact fails.
     */
    protected List<Object> getArtifactList(IArtifact type, Class<?> javaType)
        throws Exception 
    {
        // The result is one flat list across every XAR, in XAR order and then artifact order. It
        // is empty when no XAR holds the type.
        List<Object> result = new ArrayList<Object>();

        // This runs while the builder is still filling the model, so it sees the partial model.
        // The XAR file list must already be stored, which holds only because the XAR file
        // contribution is first in the builder's array.
        ESBDeploymentModel model = getBuilder().getModel();
        for (String xarFileName : (List<String>)
                model.getModelObject(ESBDeploymentModel.CONTRIB_XAR_FILES)) 
        {
            
            // The XAR names are relative to the xars folder under the SDM directory, the same
            // folder the XAR file contribution scans.
            File xarFile = new File(
                    getBuilder().getSDMDir() + "/" + 
                    ESBDeploymentModelBuilder.XARS_DIR_NAME,
                    xarFileName);
            
            getBuilder().getLog().debug(
                    "Analyzing [" 
                    + xarFile.getAbsolutePath() 
                    + "] for " 
                    + type.getDisplayType());
            
            XarAnalyzer analyzer = new XarAnalyzer(xarFile);
            List<IArtifact> artifacts = analyzer.getArtifacts(type); 
            
            getBuilder().getLog().debug(
                    "Found [" + artifacts.size() + "] artifacs.");
            
            for (IArtifact artifact : artifacts) {
                
                // Each artifact's raw XML is unmarshalled into javaType. The first failure ends
                // the whole call with an exception, and no partial list is returned.
                byte[] rawXml = analyzer.getContent(artifact);
                Object obj = JAXBHelper.unmarshal(
                        javaType,
                        new ByteArrayInputStream(rawXml));
                
                getBuilder().getLog().debug(
                        "Analyzed Artifact []: " + artifact.getName());
                
                result.add(obj);
            }
        
        }
        return result;
    }
}

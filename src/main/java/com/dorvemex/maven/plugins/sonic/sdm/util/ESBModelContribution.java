package com.dorvemex.maven.plugins.sonic.sdm.util;

/**
 * 
 * The interface whose implementors represent a unit of data that is
 * populated during the DeploymentModel build process.
 * <br /><br />
 * 
 * The building of a good model is a little bit of a black art, hence
 * the "Contribution" metaphor. Whereas guidance will be provided to help
 * with building of contributions, the developer is ultimately responsible
 * for producing a correct result.
 * <br /><br />
 * 
 * It is worth noting that a contribution can be as simple as data from
 * the maven pom.xml file, or require iteration and processing of specific
 * configuration objects in the core of the artifact. Remember that all that
 * is really needed is the XAR artifacts that will form the base of what is
 * installed in the ESB. 
 * 
 */
public interface ESBModelContribution {
    
    /**
     * The name of the type of contribution being processed. Generally this
     * maps to a value in the Deployment Model
     * @return The name of the contribution.
     */
    public String getContributionName();
    
    /**
     * Get the real value that is contributed to the deployment model. It is 
     * up to the implementing class to determine whether or not a new instance
     * is created each time, or if a previously created object is returned from
     * the model.
     * @return The object that was contributed to the deployment model.
     * @throws Exception If an error occurs during contribution.
     */
    public Object getContribution() throws Exception;
    
}

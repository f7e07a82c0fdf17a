package com.dorvemex.maven.plugins.sonic.sdm.util;

import com.dorvemex.maven.plugins.sonic.utils.DependencyAnalyzer;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;

/**
 * This class builds a complete deployment model based on all of the
 * contributions available: the XAR files, processes, service types
 * and services.
 * <br /><br />
 * 
 * 
 */
public class ESBDeploymentModelBuilder {
    
    /**
     * Name of the directory that will contain all runtime XAR libs.
     */
    public static final String XARS_DIR_NAME = "xars";
    
    /**
     * The name of the SDM directory.
     */
    public static final String SDM_DIR_NAME = "sdm";
    
    /**
     * The name of the directory whose contents can be used to tailor the 
     * contents.
     */
    public static final String TAILOR_DIR_NAME = "tailor";
    
    /**
     * The name of the directory that will contain any snippets for
     * the SDM.
     */
    public static final String SDM_SNIPPET_DIR_NAME = "sdm-snippets";
    
    /**
     * The default name value for host in the SDM.
     */
    public static final String DEFAULT_SDM_HOST_VALUE = "ESBHost";
    
    /**
     * The default persistent name value to set on Machine elements in the
     * SDM.
     */
    public static final String DEFAULT_XAR_HOST_VALUE = "XARHost";
    
    private MavenProject project = null;
    private Log log = null;
    private DependencyAnalyzer depAnalyzer = null;
    private ESBModelContribution[] contributions = null;
    
    private ESBDeploymentModel model = null;
    
    public ESBDeploymentModelBuilder(MavenProject project, Log log) {
        this.project = project;
        this.log = log;
        
        // Initialize the contributions array.
        contributions = new ESBModelContribution[] { 
                new XarFileContribution(    
                        ESBDeploymentModel.CONTRIB_XAR_FILES, this),
                new ESBProcessesContribution(
                        ESBDeploymentModel.CONTRIB_PROCESSES, this),
                new ESBServiceTypesContribution(
                        ESBDeploymentModel.CONTRIB_SERVICETYPES, this),
                new ESBServicesContribution(
                        ESBDeploymentModel.CONTRIB_SERVICES, this)
       };
    }
    
    /**
     * The model is built once and cached. It is assigned before the contributions run, so their
     * own calls back into getModel return this partial model instead of recursing. The info
     * message is logged on every call, not only on the first build.
     */
    public ESBDeploymentModel getModel() throws Exception {
        getLog().info("Building ESB Deployment Model...");
        if (model == null) {
            model = new ESBDeploymentModel();
            model.setProject(project);
            for (ESBModelContribution contrib : contributions) {
                model.setModelObject(
                        contrib.getContributionName(), 
                        contrib.getContribution());
            }
        }
        return model;
    }
    
    public DependencyAnalyzer getDepAnalyzer() {
        // The analyzer is created lazily on first use and reused after that. It is rooted at the
        // dependency directory.
        if (depAnalyzer == null) {
            depAnalyzer = new DependencyAnalyzer(getDependencyDirectory());
        }
        return depAnalyzer;
    }
    
    public String getOutputDirectory() {
        return this.project.getBuild().getDirectory();
    }
    
    public String getDependencyDirectory() {
        // For example, a build directory of "target" gives "target/sonicesb/dependency".
        return getOutputDirectory() + "/sonicesb/dependency";
    }
    
    public String getTestDependencyDirectory() {
        return getOutputDirectory() + "/sonicesb/testDependency";
    }
    
    public String getSDMDir() {
        // For example, a build directory of "target" gives "target/sonicesb/sdm". XAR files are
        // read from its "xars" subfolder.
        return getOutputDirectory() + "/sonicesb/" + SDM_DIR_NAME;
    }
    
    public String getPackageXarDir() {
        return getOutputDirectory() + "/sonicesb/packageXar/fileSystem";
    }
    
    public Log getLog() {
        return log;
    }
}

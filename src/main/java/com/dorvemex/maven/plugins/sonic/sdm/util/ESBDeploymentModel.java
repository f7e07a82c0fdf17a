/*
 * Holds one built deployment model: the Maven project and a map from contribution name to the
 * object that contribution produced. ESBDeploymentModelBuilder fills the map, and readers fetch
 * entries by key and cast them.
 */
package com.dorvemex.maven.plugins.sonic.sdm.util;

import java.util.HashMap;

import org.apache.maven.project.MavenProject;

/**
 * The root object representing the ESB deployment model. Generally it
 * is built by the <code>ESBDeploymentModelBuilder</code> class 
 */
public class ESBDeploymentModel {
    /**
     * These are the keys the builder stores contributions under. The XAR files entry is a List of
     * file names that the other contributions read.
     */
    public static final String CONTRIB_XAR_FILES    = "xarFiles";
    public static final String CONTRIB_PROCESSES    = "processes";
    public static final String CONTRIB_SERVICES     = "services";
    public static final String CONTRIB_SERVICETYPES = "servicetypes";
    
    private MavenProject project = null;
    private HashMap<String, Object> objects = new HashMap<String, Object>();
    
    public ESBDeploymentModel() {
        super();
    }
    
    public void setProject(MavenProject project) {
        this.project = project;
    }
    
    public MavenProject getProject() {
        return project;
    }
    
    public void setModelObject(String key, Object obj) {
        objects.put(key, obj);
    }
    
    /**
     * This returns null for a key that was never set. setModelObject replaces any earlier value
     * stored under the same key.
     */
    public Object getModelObject(String key) {
        return objects.get(key);
    }
    
}

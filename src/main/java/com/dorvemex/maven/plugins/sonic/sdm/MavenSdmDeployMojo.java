/*
 * Registers the sdm-deploy Maven goal on the shared SDM base class; its doExecute writes only an
 * info line to the build log.
 */
package com.dorvemex.maven.plugins.sonic.sdm;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;

/**
 *
 * Maven goal to deploy a SDM Model. 
 *
 */
@Mojo(name = "sdm-deploy")
public class MavenSdmDeployMojo extends AbstractSdmMojo {
	
	@Override
	public void doExecute() throws MojoExecutionException, MojoFailureException {
		getLog().info("Deploying SDM Model ...");
    }
}

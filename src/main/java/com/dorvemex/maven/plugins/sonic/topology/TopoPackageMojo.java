/*
 * Zips the whole target topology directory, including the serialized holders, into
 * getFinalAssemblyFileName under the output directory, and makes that zip the project artifact's
 * file. It runs by default in the prepare-package phase. Any failure, from the archiver or
 * elsewhere, is wrapped in a MojoExecutionException that keeps the cause.
 */
package com.dorvemex.maven.plugins.sonic.topology;

import java.io.File;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.codehaus.plexus.archiver.Archiver;
import org.codehaus.plexus.archiver.manager.ArchiverManager;

/**
 *
 * 
 */
@Mojo(name = "topoPackage", defaultPhase = LifecyclePhase.PREPARE_PACKAGE)
public class TopoPackageMojo extends AbstractTopoMojo {
	/**
	 */
	@Component
	protected ArchiverManager archiverManager;

	@Override
	protected void doExecute() throws MojoExecutionException, MojoFailureException {
		try {
			File sdmFile = new File(getOutputDirectory(), getFinalAssemblyFileName());
			Archiver archiver = archiverManager.getArchiver("zip");
			archiver.setDestFile(sdmFile);
			archiver.addDirectory(getTargetTopologyDir());
			archiver.createArchive();
			// Setting the artifact file is what lets later install and deploy steps pick up this
			// zip as the project's output.
			project.getArtifact().setFile(sdmFile);
		} catch (Exception e) {
			throw new MojoExecutionException("Error creating Topology project - " + e.getMessage(), e);
		}
		
	}

}

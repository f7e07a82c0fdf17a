/*
 * Points the shared export base class at the main build: generated artifacts go to
 * sonicesbGeneratedSourceDirectory, and the working folders under /sonicesb use main-build names.
 */
package com.dorvemex.maven.plugins.sonic.esb;

import java.io.File;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * Exports the service generated artifacts to the respective source directory.
 */
@Mojo(name = "export-generated-src")
public class EsbExportGeneratedSrcMojo extends AbstractExportGeneratedSrcMojo {
	
	@Override
	protected File getDeployGenSrcDir() {
		return sonicesbGeneratedSourceDirectory;
	}

	@Override
	protected String getProjectProcessesXarDir() {
		return "/sonicesb/projectProcessesXar";
	}

	@Override
	protected String getTmpExportToGeneratedSrcDir() {
		return "/sonicesb/tmpExportToGeneratedSrc";
	}
}

package com.dorvemex.maven.plugins.sonic.esb;

import java.io.File;

/**
 * Exports the service generated artifacts to the respective source directory.
 */
public class EsbExportGeneratedSrcMojo extends AbstractExportGeneratedSrcMojo {
	
	@Override
	protected File getDeployGenSrcDir() {
		return deployGenSrcDir;
	}

	/**
	 * Main-source counterparts of the test export's directories; the different names keep the two
	 * exports apart.
	 */
	@Override
	protected String getProjectProcessesXarDir() {
		return "/sonicesb/projectProcessesXar";
	}

	@Override
	protected String getTmpExportToGeneratedSrcDir() {
		return "/sonicesb/tmpExportToGeneratedSrc";
	}
}

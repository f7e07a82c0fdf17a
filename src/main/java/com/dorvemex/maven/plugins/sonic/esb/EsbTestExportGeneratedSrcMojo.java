package com.dorvemex.maven.plugins.sonic.esb;

import com.dorvemex.maven.plugins.sonic.utils.ProjectAnalyzer;
import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.artifact.ESBArtifact;
import com.bradetec.deploy.tools.common.ExportPropertiesArtifact;

import java.io.File;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * Exports the test service generated artifacts to the respective test source directory.
 */
@Mojo(name = "test-export-generated-src")
public class EsbTestExportGeneratedSrcMojo extends AbstractExportGeneratedSrcMojo {
	
    private static final String ERROR_MSG_EMPTY_ROOT_LIST = "Using empty root list as export properties";


    /**
     * Only delegates; no test-specific ignores are added.
     */
    @Override
    protected void addExportIgnores(ExportPropertiesArtifact _expProps) {
        super.addExportIgnores(_expProps);
    }

    @Override
    protected File getDeployGenSrcDir() {
        return testableDeployGenSrcDir;
    }

	@Override
	protected String getProjectProcessesXarDir() {
		return "/sonicesb/testProjectProcessesXar";
	}

	@Override
	protected String getTmpExportToGeneratedSrcDir() {
		return "/sonicesb/tmpTestableExportToGeneratedSrc";
	}

    /**
     * Everything the parent reads through this getter uses the test sources instead of the main
     * ones.
     */
    @Override
    protected File getSonicEsbSourceDirectory() {
    	return getSonicEsbTestSourceDirectory();
    }

	/**
	 * Adds every generated test process under targetGenTestSrcDir as an export root, on top of the
	 * roots from the parent.
	 */
	@Override
	protected ExportPropertiesArtifact getExportProperties() throws MojoExecutionException {
		ExportPropertiesArtifact expProps = super.getExportProperties();

        getLog().info("Scan for generated processes to be included in domain export...");
        try {
	        // add all generated test processes
	        for (File processFile : ProjectAnalyzer.getProcessSourceFiles(targetGenTestSrcDir.getAbsolutePath())) {
	            String processName = ProjectAnalyzer.getProcessNameFromFile(processFile);
	            getLog().info("Found ESB Process : " + processName);
            	IArtifact artifact = new ESBArtifact(ESBArtifact.PROCESS, processName);
            	expProps.addRoot(artifact);
	        }
        } catch (Exception e) {
        	if (getLog().isDebugEnabled()) e.printStackTrace();
            getLog().warn(ERROR_MSG_EMPTY_ROOT_LIST);
            // Any failure while scanning drops every root, including those from the parent. The
            // export then continues with a fresh properties object instead of failing the build.
            expProps = new ExportPropertiesArtifact();
		}

		return expProps;
	}
}

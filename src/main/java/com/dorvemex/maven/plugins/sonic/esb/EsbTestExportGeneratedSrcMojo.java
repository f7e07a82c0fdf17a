/*
 * Test variant of the export. It reads the ESB test source directory and writes to
 * testableDeployGenSrcDir, using working folders with test names. It takes the export properties
 * built by the base class and adds each generated test process found in targetGenTestSrcDir as an
 * extra export root.
 */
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
	


    @Override
    protected void addExportIgnores(ExportPropertiesArtifact _expProps) {
        // Adds no ignores beyond those of the base class.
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

    @Override
    protected File getSonicEsbSourceDirectory() {
    	return getSonicEsbTestSourceDirectory();
    }

	@Override
	protected ExportPropertiesArtifact getExportProperties() throws MojoExecutionException {
		// The base roots come first; the generated test processes are added on top of them.
		ExportPropertiesArtifact expProps = super.getExportProperties();

        getLog().info("Scan for generated processes to be included in domain export...");
        try {
	        // add all generated test processes
	        for (File processFile : ProjectAnalyzer.getProcessSourceFiles(targetGenTestSrcDir.getAbsolutePath())) {
	            // The process name is read from the file and becomes the artifact name of a
	            // PROCESS root. One root is added for each generated process file.
	            String processName = ProjectAnalyzer.getProcessNameFromFile(processFile);
	            getLog().info("Found ESB Process : " + processName);
            	IArtifact artifact = new ESBArtifact(ESBArtifact.PROCESS, processName);
            	expProps.addRoot(artifact);
	        }
        } catch (Exception e) {
            // Any failure while scanning stops the export instead of exporting without these roots.
            throw new MojoExecutionException("Scan of generated processes failed: " + e.getMessage(), e);
		}

		return expProps;
	}
}

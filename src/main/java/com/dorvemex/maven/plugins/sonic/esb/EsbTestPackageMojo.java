/*
 * Points the shared package base class at the test build. It uses the test source directory,
 * testableDeployGenSrcDir, test resources, testParameterMatches, the test tailoring file and the
 * test dependency directory. Its assembly and package folders carry test names, so they stay apart
 * from the main package's folders.
 */
package com.dorvemex.maven.plugins.sonic.esb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.model.Resource;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * Packages test artifacts in a Sonic ESB Maven build to be deployed to a Sonic domain.
 */
@Mojo(name = "esb-test-package")
public class EsbTestPackageMojo extends AbstractEsbPackageMojo {

	/**
	 * Output directory for test classes
	 */
	private File testClassesDirectory;

	@Override
	protected String getGeneratedSrcDir() {
		return testableDeployGenSrcDir.getPath();
	}

	@Override
    protected String getAssemblyDir() {
        return getOutputDirectory() + "/sonicesb/testAssembly";
    }

	@Override
    protected String getPackageXarDir() {
        return getOutputDirectory() + "/sonicesb/testPackageXar/fileSystem";
    }

	@Override
	protected File getSonicEsbSourceDirectory() {
		return sonicesbTestSourceDirectory;
	}

	@Override
	protected String getClassifier() {
		// The tests classifier tells this package apart from the main one, while the type stays
		// esb.
		return "tests";
	}

	@Override
	protected String getType() {
		return "esb";
	}

	@Override
	protected File getEsbTailorPropFile() {
		return testEsbTailorPropFile;
	}

	@Override
	protected String getDependencyDirectory() {
		return getTestDependencyDirectory();
	}

	@Override
	protected ArrayList<String> getParameterMatches() {
		return testParameterMatches;
	}

	@Override
	protected List<Resource> getResources() {
		return project.getTestResources();
	}
}

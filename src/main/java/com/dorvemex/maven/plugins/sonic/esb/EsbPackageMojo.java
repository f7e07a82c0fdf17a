/*
 * Binds the shared package base class to the main build by supplying its settings: type esb, the
 * main tailoring properties file, the main generated source directory, the project's main
 * resources and parameterMatches. All working directories sit under the output directory in
 * sonicesb.
 */
package com.dorvemex.maven.plugins.sonic.esb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.model.Resource;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * Packages the artifacts in a Sonic ESB Maven build to be deployed to a Sonic domain.
 */
@Mojo(name = "esb-package")
public class EsbPackageMojo extends AbstractEsbPackageMojo {

    @Override
    protected String getType() {
        return "esb";
    }

    @Override
    protected File getEsbTailorPropFile() {
        return esbTailorPropFile;
    }

    @Override
    protected String getGeneratedSrcDir() {
        return sonicesbGeneratedSourceDirectory.getPath();
    }

    @Override
    protected String getAssemblyDir() {
        return getOutputDirectory() + "/sonicesb/assembly";
    }

    @Override
    protected String getPackageXarDir() {
        // The fileSystem folder holds the xar contents; its parent, returned by
        // getPackageXarFileDir, is the xar file directory.
        return getOutputDirectory() + "/sonicesb/packageXar/fileSystem";
    }

    @Override
    protected String getPackageXarFileDir() {
        return getOutputDirectory() + "/sonicesb/packageXar";
    }

    @Override
    protected ArrayList<String> getParameterMatches() {
        return parameterMatches;
    }

    @Override
    protected List<Resource> getResources() {
        return project.getResources();
    }

}

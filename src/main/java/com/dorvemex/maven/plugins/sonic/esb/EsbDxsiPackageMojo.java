/*
 * Extends the ESB packaging for DataXtend resources. Before the base class builds the xar, each
 * .xar found in targetDxsiDir is unzipped into unpackDxsiDir, and the unpacked tree is copied into
 * the package xar directory, skipping the xar exclude patterns. It also adds a stringReplaceMap
 * rule that points DataXtend sonicfs references at the project's versioned location.
 */
package com.dorvemex.maven.plugins.sonic.esb;

import com.dorvemex.maven.plugins.sonic.utils.FileUtilities;
import com.dorvemex.maven.plugins.sonic.utils.ZipUtilities;

import java.io.File;
import java.util.List;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.xml.Xpp3Dom;

/**
 * Packages the artifacts in a Sonic ESB Maven build to be deployed to a Sonic domain.
 * <pre>
 * - DXSI/DXSIS: Packages DataXtend resources unpacked from the xar files in the target DXSI directory.</pre>
 */
@SuppressWarnings("serial")
@Mojo(name = "dxsi-package")
public class EsbDxsiPackageMojo extends EsbPackageMojo {

    @Parameter(defaultValue = "${project.build.directory}/dxsi")
    protected File targetDxsiDir;
    @Parameter(defaultValue = "${project.build.directory}/sonicesb/dxsiUnpack")
    protected File unpackDxsiDir;


    @Override
    protected File createXarFile() throws Exception {
        String[] xarExtension = {"xar"};
        // Collects the .xar files under targetDxsiDir; each one is unpacked into the same
        // unpackDxsiDir.
        String[] xarFiles = FileUtils.getFilesFromExtension(targetDxsiDir.getPath(), xarExtension);

        for (String xarFilename : xarFiles) {
            ZipUtilities.doUnzipAction(xarFilename, unpackDxsiDir.getPath());
        }

        // The copy runs before super.createXarFile(), so the unpacked resources are already in the
        // package directory when the base xar is built.
        FileUtilities.copyFiles(unpackDxsiDir.getCanonicalPath(), getPackageXarDir(), "**/*", getXarExcludePatterns(), "", false);

        return super.createXarFile();
    }

    @Override
    protected void addArtifactReplaceRules(List<Xpp3Dom> _replaceRules) {
        String originalValue = "sonicfs:///DataXtend/" + getProjectName();
        String updatedValue = "sonicfs:///" + getSonicFSProjectRoot() + "/" + getGroupId().replace(".", "/") + "/" + getArtifactId() + "/" + getVersion();

        // Appended to the caller's list; name holds the text to find and updatedName its
        // replacement.
        Xpp3Dom projectReplace = new Xpp3Dom("stringReplaceMap");
        projectReplace.setAttribute("name", originalValue);
        projectReplace.setAttribute("updatedName", updatedValue);
        _replaceRules.add(projectReplace);
        getLog().info("Adding stringReplaceMap: " + originalValue + " -> " + updatedValue);
    }

    /**
     * Generate a relative path, from baseDir, to targetDxsiDir
     */
    private String getTargetDxsiDirRelativeToBasedir() {
        return targetDxsiDir.getAbsolutePath().replace(project.getBasedir().getAbsolutePath(), "").replace("\\", "/");
    }
}

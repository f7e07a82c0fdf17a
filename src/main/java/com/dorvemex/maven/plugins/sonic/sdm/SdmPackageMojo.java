/*
 * Zips the SDM staging directory into the project's final assembly file and sets that file as the
 * project artifact. By default the generated tailoring properties file is left out of the zip;
 * with forcePropertyGeneration set, the exclude entry no longer names it. After the archive is
 * written, the "unzip" directory under the output directory is deleted. Any failure in these
 * steps, including that delete, becomes a MojoExecutionException.
 */
package com.dorvemex.maven.plugins.sonic.sdm;

import com.dorvemex.maven.plugins.sonic.sdm.container.impl.DefaultContainerMap;

import java.io.File;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.codehaus.plexus.archiver.Archiver;
import org.codehaus.plexus.archiver.manager.ArchiverManager;
import org.codehaus.plexus.util.FileUtils;

/**
 *
 * Maven goal to Assemble the Deployment Model Artifact (.sdmz)
 *
 */
@Mojo(name = "sdm-package")
public class SdmPackageMojo extends AbstractSdmMojo {

    /**
     * Type of tailoring to enforce, if true will enforce full tailoring to local environment. </br>
     * default: false
     */
    @Parameter(defaultValue = "false", property = "sonicesb.sdm.generate-model.forcePropertyGeneration")
    protected boolean forcePropertyGeneration;

    /**
     * container definition properties file
     */
    protected File containerPropFile;

    /**
     * queuemapping definitions file
     */
    protected File queueMappingsFile;

    /**
     * Maven injects this; it supplies the "zip" archiver.
     */
    @Component
    protected ArchiverManager archiverManager;

    protected DefaultContainerMap containerMap;

    @Override
    protected void doExecute() throws MojoExecutionException, MojoFailureException {
        // addDirectory below gets null includes, so this array is the only filter on what goes
        // into the archive.
        String[] excludeFiles =
                new String[] {getGeneratedPropertiesFile().getName()};

        // The entry is blanked rather than removed, so the array keeps its single slot but no
        // longer names the generated properties file.
        if (forcePropertyGeneration) {
            excludeFiles[0] = "";
        }

        try {
            File sdmFile =
                    new File(getOutputDirectory(), getFinalAssemblyFileName());
            Archiver archiver = archiverManager.getArchiver("zip");
            archiver.setDestFile(sdmFile);
            archiver.addDirectory(getTargetSDMDir(), null, excludeFiles);
            archiver.createArchive();
            // Setting the artifact file lets later build phases such as install pick up this
            // archive as the project's output.
            project.getArtifact().setFile(sdmFile);

            // clean up the left over unzip directory
            FileUtils.forceDelete(new File(getOutputDirectory(), "unzip"));
        } catch (Exception e) {
            // The cause's message is added to the text so that the build log shows which step
            // failed.
            throw new MojoExecutionException("Error creating SDM Model - " + e.getMessage(), e);
        }
    }
}

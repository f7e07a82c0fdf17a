/*
 * Builds an ESBDeploymentModel from the Maven project and renders each configured Velocity
 * template with it into the aiOutputDirName directory ("ai" by default). The model must be built
 * before any template runs; if that fails, nothing is rendered. Templates run in list order, and
 * the first one that fails stops the rest with a MojoExecutionException.
 */
package com.dorvemex.maven.plugins.sonic.sdm;

import com.dorvemex.maven.plugins.sonic.sdm.util.ESBDeploymentModel;
import com.dorvemex.maven.plugins.sonic.sdm.util.ESBDeploymentModelBuilder;
import com.dorvemex.maven.plugins.util.VelocityRunner;

import java.io.File;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * This Mojo generates AI queue file using Velocity engine.
 * 
 * the AI queue files are based on the SDM model
 *
 */
@Mojo(name = "velocity-generate")
public class VelocityGeneratorMojo extends AbstractSdmMojo {

    /**
     * list of velocity templates to generate the output for
     */
    @Parameter
    private List<String> templateFiles;

    /**
     * velocity properties file
     */
    @Parameter
    private String propFileName;

    /**
     * Defines the target directory for velocity output
     */
    @Parameter(defaultValue = "ai")
    private String aiOutputDirName = "ai";

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doExecute() throws MojoExecutionException, MojoFailureException {
        final ESBDeploymentModelBuilder builder =
                new ESBDeploymentModelBuilder(project, getLog());

        // The model is built once and shared by all templates.
        ESBDeploymentModel model = null;
        try {
            model = builder.getModel();
        } catch (Exception e) {
            throw new MojoExecutionException("Error building Deployment Model", e);
        }

        getLog().info("Executing Velocity ....");
        VelocityRunner runner = VelocityRunner.getInstance(project);
        runner.setOutputDirectory(aiOutputDirName);
        // Templates can read four context entries: env (the process environment), system (the JVM
        // properties), user (properties loaded from propFileName) and model.
        runner.addProperty("env", System.getenv());
        runner.addProperty("system", System.getProperties());
        runner.addProperties("user", propFileName);
        runner.addProperty("model", model);

        for (String tplFile : templateFiles) {
            getLog().debug("Generating Template: " + tplFile);
            try {
                // The output name is the template's last path segment, so "src/vm/queues.xml"
                // renders to "queues.xml". Two templates with the same file name in different
                // folders therefore write to the same output name, and the later one is written
                // last.
                runner.run(tplFile, new File(tplFile).getName());
            } catch (Exception e) {
                throw new MojoExecutionException("Template generation failed." , e);
            }
        }
    }
}

package com.dorvemex.maven.plugins.sonic.esb.ai;

import com.dorvemex.maven.plugins.sonic.esb.AbstractESBMojo;
import com.dorvemex.maven.plugins.util.VelocityRunner;

import java.io.File;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * Generate source file for ESB Service Group joined to ESB Routes
 * 
 */
@Mojo(name = "generate-sources")
public class ServiceGroupGeneratorMojo extends AbstractESBMojo
{
   /**
    * The Velocity Templates to merge
    * 
    */
   @Parameter
   private List <String>templateFiles;

   /**
    * The property files (normally one)
    * 
    */
   @Parameter
   private String propFileName;

   /**
    * alternate directory to place the output
    * 
    */
   @Parameter(defaultValue = "ai")
   private String aiOutputDirName = "ai";

   /*
    * (non-Javadoc)
    * @see com.dorvemex.maven.plugins.sonic.esb.AbstractESBMojo#doExecute()
    */
   @Override
   protected void doExecute() throws MojoExecutionException, MojoFailureException
   {
      getLog().info("Executing Velocity ....");

      VelocityRunner runner = VelocityRunner.getInstance(project);

      // aiOutputDirName is handed to VelocityRunner unchanged. It defaults to "ai".
      runner.setOutputDirectory(aiOutputDirName);
      // add property files
      runner.addProperties("user", propFileName);

      runner.addProperty("project", project);

      // templateFiles has no default, so running without it configured fails with a
      // NullPointerException.
      for (String tplFile : templateFiles)
      {
         getLog().debug("Generating Template: " + tplFile);
         try
         {
            // Output takes only the template's file name, so two templates with the same name in
            // different folders write to the same output.
            runner.run(tplFile, new File(tplFile).getName());
         }
         catch (Exception e)
         {
            throw new MojoExecutionException("Template generation failed.", e);
         }
      }
   }

}

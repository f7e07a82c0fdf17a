/*
 * Wraps one process-wide Velocity setup: the first getInstance(project) points the template loader
 * at the project's base directory and creates a shared context, and later calls return that same
 * instance whatever project they pass. addProperties and addProperty fill the context,
 * setOutputDirectory picks a folder under the build directory, and run merges a template with the
 * context into a file there, so setOutputDirectory must come before run.
 */
package com.dorvemex.maven.plugins.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;

import org.apache.maven.project.MavenProject;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class VelocityRunner {

	private static VelocityRunner instance = null;

	private VelocityContext context = null;
	// project is the maven project object, used to set the base directory
	// of the maven project in the velocity engine.
	private MavenProject project = null;

	/**
	 * Stays null until setOutputDirectory is called.
	 */
	private File outputDirectory = null;

	private VelocityRunner(MavenProject project) {
		try {
			// Any failure here is thrown, so no half-initialised instance is kept.
			Velocity.setProperty("file.resource.loader.path",
					project.getBasedir().getPath());
			Velocity.init();
			context = new VelocityContext();
			this.project = project;
		} catch (Exception e) {
			throw new IllegalStateException("Velocity could not be initialised", e);
		}
	}

	public static VelocityRunner getInstance(MavenProject project) {
		if (instance == null) {
			instance = new VelocityRunner(project);
		}
		return instance;
	}

	public static VelocityRunner getInstance() throws Exception {
		if (instance == null) {
			throw new Exception("VelocityRunner not initialized.");
		}
		return instance;
	}

	public void setOutputDirectory(String outputDirName) {
		outputDirectory = new File(project.getBuild().getDirectory(),
				outputDirName);
	}

	/**
	 * The Properties object is put under prefix even when the name is null, the file is missing or
	 * unreadable, or loading fails, so it may be empty or only partly filled.
	 */
	public void addProperties(String prefix, String propFileName) {

		Properties props = new Properties();
		if (propFileName != null) {
			File propFile = new File(project.getBasedir() + "/" + propFileName);
			if (propFile.exists() && propFile.canRead()) {
				try (FileInputStream in = new FileInputStream(propFile)) {
					props.load(in);
				} catch (Exception e) {
				}
			}
		}
		addProperty(prefix, props);
		
	}

	public void addProperty(String key, Object value) {
		context.put(key, value);
	}

	public void run(String tplFile, String outFileName) throws Exception {
		if (!outputDirectory.exists()) {
			outputDirectory.mkdirs();
		}

		BufferedWriter out = null;
		try {

			// Template names resolve against the project base directory set as the loader path.
			Template template = Velocity.getTemplate(tplFile);

			File outFile = new File(outputDirectory.getAbsoluteFile(),
					(outFileName) );

			// Creates any subfolders named in outFileName, so "gen/a.xml" makes a gen folder under
			// the output directory.
			outFile.getParentFile().mkdirs();

			out = new BufferedWriter(new FileWriter(outFile));

			template.merge(context, out);
		} catch (Exception e) {
			throw new Exception("Template generation failed ...");
		} finally {
			// A failed flush or close is thrown to the caller.
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}
}

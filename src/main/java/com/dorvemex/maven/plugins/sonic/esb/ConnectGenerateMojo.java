/*
 * Runs the CXF wadl2java plugin once for each entry in the comma separated wadlFiles list, each
 * into its own folder under the generated connect source directory. It then rewrites each
 * generated resource type. The rewrite reads the WADL, from a local file relative to the project
 * base directory or else from a URL, and takes its base attribute. It inserts a SonicConnect
 * import, plus an annotation carrying that base URL, in front of the type declaration.
 */
package com.dorvemex.maven.plugins.sonic.esb;

import static org.twdata.maven.mojoexecutor.MojoExecutor.*;

import com.dorvemex.maven.plugins.sonic.utils.FileUtilities;
import com.dorvemex.maven.plugins.sonic.utils.Xpp3Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.BuildPluginManager;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.xml.XmlStreamReader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.twdata.maven.mojoexecutor.MojoExecutor.Element;

@Mojo(name = "connect-generate")
public class ConnectGenerateMojo extends AbstractESBConnectMojo {
	
	@Component
	protected BuildPluginManager pluginManager;
	
	@Parameter(required = true, defaultValue = "${session}", readonly = true)
	protected MavenSession session;
	
	@Override
	protected final void doExecute() throws MojoExecutionException, MojoFailureException {

		super.doExecute();
		
		generateSonicConnectClient();

	}
	
	protected void generateSonicConnectClient() throws MojoExecutionException {

		// skip this phase if we have no wadl's
		if (wadlFiles == null || "".equals(wadlFiles)) {
			return;
		}
		
		if (wadlBaseUrl == null) {
			wadlBaseUrl = "";
		}
		
		getLog().info("Generating Sonic Connect client code for WADL files ...");

		String outputDir = getOutputDirectory() + "/generated/src/main/java/connect";

		// clean previously generated class files
		try {
			// The whole connect directory is removed, so wadlN folders left by an earlier run with
			// more entries disappear too.
			FileUtils.deleteDirectory(outputDir);
			new File(outputDir).mkdirs();
		} catch (IOException e) {
			e.printStackTrace();
			throw new MojoExecutionException(e.getMessage(), e);
		}
		
		// wadlFiles may hold a comma separated list of wadl's
		String[] files = wadlFiles.split(",");
		
		for (int i = 0; i < files.length; i++) {
			
			// Entries are trimmed, so "a.wadl, b.wadl" passes "b.wadl".
			String wadl = files[i].trim();

			// --> execute wadl2java mojo
			List<Element> wadlOptions = new ArrayList<Element>();

			// add wadlOption
			Element wadlOption = element(
					name("wadlOption"), 
					element(name("wadl"), wadl));
			wadlOptions.add(wadlOption);
			
			// The index names the folder, so the second entry goes to wadl1. Each WADL's output
			// can then be listed and rewritten on its own; the folder is both sourceRoot and
			// markerDirectory.
			File wadlOutputDir = new File(outputDir, "wadl" + i);
			
			try {
				
				executeMojo(
						plugin(
								groupId("org.apache.cxf"), 
								artifactId("cxf-wadl2java-plugin"), 
								version("3.1.7"),
								dependencies(
										dependency("javax.xml.bind", "jaxb-api", "2.3.1"),
										dependency("com.sun.xml.bind", "jaxb-impl", "2.3.3"),
										dependency("com.sun.xml.bind", "jaxb-xjc", "2.3.3"),
										dependency("javax.activation", "activation", "1.1.1"))
								), 
						goal("wadl2java"), 
						configuration(
								element(name("sourceRoot"), wadlOutputDir.getAbsolutePath()),
								element(name("markerDirectory"), wadlOutputDir.getAbsolutePath()),
								element(name("defaultOptions"), 
										element(name("packagename"), wadlPackage)
										),
								element(name("wadlOptions"), wadlOptions.toArray(new Element[wadlOptions.size()]))
								),
						executionEnvironment(
								project, 
								session, 
								pluginManager)
						);
				
			} catch (MojoExecutionException ex) {
				
				ex.printStackTrace();
				throw ex;

			}
			// <-- wadl2java mojo
			
			String[] generatedFiles = FileUtilities.getFileList(wadlOutputDir.getAbsolutePath(), "**/*.java", null);
			
			// With no generated Java files the WADL is not read, and the loop moves to the next
			// entry.
			if (generatedFiles == null || generatedFiles.length == 0) {
				
				getLog().warn("No generated files found for wadl = " + wadl);
				continue;
			}

			try {
				
				String basePath = null;
				
				XmlStreamReader reader = null;
				
				// A path that does not exist below the base directory is treated as a URL; a
				// malformed one throws an IOException, which the catch below turns into a
				// MojoExecutionException.
				File wadlFile = FileUtils.resolveFile(project.getBasedir(), wadl);
	
				if (wadlFile.exists()) {
					reader = new XmlStreamReader(wadlFile);
				} else {
					
					URL wadlUrl = new URL(wadl);
					reader = new XmlStreamReader(wadlUrl);
				}
	
				Xpp3Dom dom = Xpp3DomBuilder.build(reader);
	
				basePath = (String) Xpp3Utils.evaluateXPath(dom, "//@base", XPathConstants.STRING);
				
				if (basePath == null) {
					
					basePath = wadlBaseUrl;
					
				} else {
					
					// The test ignores case, so "HTTPS..." is kept unchanged, while "/api" with
					// wadlBaseUrl "svc" becomes "svc/api".
					if (!basePath.toLowerCase().startsWith("http")) {
						basePath = wadlBaseUrl + basePath;
					}
				}
				
				// add @SonicConnect annotation with basePath to the interface
				
				for (String f : generatedFiles) {
					
					File javaFile = new File(wadlOutputDir, f);
					
					String javaSource = new String(FileUtilities.readFile(javaFile.getAbsolutePath()), "UTF-8");

					// find index of class declaration
					int classDeclaration = calculateClassStart(javaSource);
					
					if (classDeclaration < 0) {
						getLog().warn("Can't find a valid class declaration for file = " + javaFile.getAbsolutePath());
						continue;
					}
					
					// make sure this code is for a resource file (otherwise it will be ProviderFactory)
					int resourceDeclaration = javaSource.indexOf("@Path");
					// The first @Path must come before the type declaration; files lacking it, or
					// having it only later in the body, are skipped.
					if (resourceDeclaration < 0 || resourceDeclaration > classDeclaration) {
						getLog().warn("Can't find a valid resource declaration (@Path) for file = " + javaFile.getAbsolutePath());
						continue;
					}

					// add import statement before class declaration

					// first find the javax.ws.rs.Path import
					int importDeclaration = javaSource.indexOf("import javax.ws.rs.Path");
					// The new import is placed directly before this import so it stays inside the
					// import block.
					if (importDeclaration < 0) {
						getLog().warn("Can't find a valid import declaration (javax.ws.rs.Path) for file = " + javaFile.getAbsolutePath());
						continue;
					}
					
					// Output order: text up to the Path import, the new import, the rest up to the
					// declaration, the annotation, then the type body.
					StringBuilder sb = new StringBuilder();
					
					sb.append(javaSource.substring(0, importDeclaration));
					sb.append("import com.dorvemex.sonic.esb.connect.annotation.SonicConnect;\n");
					sb.append(javaSource.substring(importDeclaration, classDeclaration));
					sb.append("@SonicConnect(baseUrl = \"" + basePath + "\", client = true)\n");
					// The replacements run only on the body; the leading space limits them to
					// names preceded by a blank, such as declarations.
					String classSource = javaSource.substring(classDeclaration);
					// replace method declaration
					// public Response root() -> public Response root_method()
					classSource = classSource.replace(" root(", " root_method(");
					// replace method declaration
					// public Response application.wadl() -> public Response application_wadl()
					classSource = classSource.replace(" application.wadl(", " application_wadl(");
					
					sb.append(classSource);
					
					// The generated file is overwritten in place, encoded as UTF-8 like it was
					// read.
					try (
							
							// write data to file
							FileOutputStream fos = new FileOutputStream(javaFile)
							
							){
						
						fos.write(sb.toString().getBytes("UTF-8"));

					}
				}

			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();
				throw new MojoExecutionException(e.getMessage(), e);
			}
		}
		
	}
	
	/**
	 * Returns the index of the first "public interface", or of the first "public class" only when
	 * no interface is found, and -1 when neither appears.
	 */
	private int calculateClassStart(String javaSource) {
		
		// find index of class declaration
		int classDeclaration = javaSource.indexOf("public interface");
		
		if (classDeclaration < 0) {
			classDeclaration = javaSource.indexOf("public class");
		}
		
		return classDeclaration;
	}
}

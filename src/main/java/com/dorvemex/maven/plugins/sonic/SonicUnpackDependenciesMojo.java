/*
 * Unpacks and copies the project's Maven dependencies into sub-folders of the sonicesb dependency
 * directory by running maven-dependency-plugin goals in-process through the mojo executor, one run
 * per artifact type and scope. doExecute runs the steps in a fixed order, and all of them share
 * one markers directory that most steps delete once they finish. DXSI archives are also unzipped
 * and, when the management URL answers a ping, copied into the domain's directory-service storage
 * over a lazily created MFUtils connection. Domain, user, password and management URL come from
 * sonic.* properties.
 */
package com.dorvemex.maven.plugins.sonic;

import static org.twdata.maven.mojoexecutor.MojoExecutor.*;

import com.dorvemex.maven.plugins.sonic.utils.ZipUtilities;
import com.progress.sonic.utilities.esb.admin.ESBArtifactCopyJob;
import com.progress.sonic.utilities.mfutils.MFUtils;
import com.progress.sonic.utilities.mfutils.NullArtifactNotificationListener;
import com.bradetec.deploy.artifact.SonicFSArtifact;
import com.bradetec.deploy.storage.FileArtifactStorage;
import com.bradetec.deploy.tools.common.ExportPropertiesArtifact;

import java.io.File;
import java.io.IOException;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.BuildPluginManager;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.codehaus.plexus.util.FileUtils;

@Mojo(name = "unpack-dependencies", requiresDependencyResolution = ResolutionScope.COMPILE_PLUS_RUNTIME)
public class SonicUnpackDependenciesMojo extends AbstractSonicMojo{
	/**
	 * Passed as the timeout argument to MFUtils.pingDomain before any connection is attempted in
	 * unpackDxsiXars.
	 */
	private static final int DOMAIN_PING_TIMEOUT = 1000;
    /**
     * Domain name given to the MFUtils connection; it defaults to the sonic.domain property and is
     * only read when a connection is made.
     */
    @Parameter(defaultValue = "${sonic.domain}")
    private String domain;
    
    @Parameter(defaultValue = "${sonic.user}")
    private String user;
    
    @Parameter(defaultValue = "${sonic.password}")
    private String password;
    
    @Parameter(defaultValue = "${sonic.management.url}")
    private String mgmtUrl;

    /**
     * The current build session, needed together with project and pluginManager to build the
     * execution environment that each nested goal runs in.
     */
    @Parameter(defaultValue = "${session}", readonly = true, required = true)
	private MavenSession session;

	@Component
	protected BuildPluginManager pluginManager;
	
	/**
	 * Set at the start of doExecute to the markers sub-folder of the dependency directory; every
	 * nested goal is told to write its marker files there.
	 */
	private File markersDirectory = null;
	/**
	 * Lazy reference to a mf utilities' object.  
	 */
	protected MFUtils mfUtils = null;


	/**
	 * Creates the MFUtils connection on the first call and returns the same object afterwards, so
	 * the connection settings are read once per mojo instance; only unpackDxsiXars calls it, and
	 * only after a successful ping.
	 */
	protected MFUtils getMFUtils() throws MojoExecutionException {
		if (mfUtils == null){
            getLog().info("Connecting to Sonic Domain ...");
            getLog().debug("Domain: "+getDomainName());
            getLog().debug("ManagementURL: "+getManagementUrl());
            getLog().debug("User: "+getAdminUser());
            // The password itself is never logged, only a fixed mask.
            getLog().debug("Password: ********");
            mfUtils = new MFUtils(getDomainName(), getManagementUrl(), getAdminUser(), getAdminPassword());
		}

		return mfUtils;
	}

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Core Logic
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
	protected void doExecute() throws org.apache.maven.plugin.MojoExecutionException,	org.apache.maven.plugin.MojoFailureException {

		try {
			// Must be set before any step below, because each step passes its absolute path to the
			// dependency plugin.
			markersDirectory = new File(getDependencyDirectory(), "markers");
			// Each step writes to its own sub-folder of the dependency directory, except the two
			// jar copies, which share the jar folder.
			unpackSonicCompile();
			unpackDxsiXars();
			unpackTopologyConfig();
			unpackSonicProvided();

			// The second copy goes to the same jar folder with the same markers directory. The
			// extension group ids are the ones excluded from the first copy, except the com.dorvemex
			// mq and esb groups.
			copyDependentJars();
			copySonicExtensions();
		} catch (Exception ex) {
			// An exception whose cause message contains the text MDEP-98 is only printed and the
			// build goes on; any other exception is rethrown and fails the goal.
			if ((ex.getCause() != null)
					&& (ex.getCause().getMessage() != null)
					&& (ex.getCause().getMessage().contains("MDEP-98"))) {
				ex.printStackTrace();
			} else {
				throw ex;
			}
		}
	}

	/**
	 * Unpacks non-provided dependencies of type topology flat into the topology folder, with no
	 * repository layout and no per-type sub-folder.
	 */
	private void unpackTopologyConfig() throws MojoExecutionException {
		executeMojo(
				plugin(groupId("org.apache.maven.plugins"),
						artifactId("maven-dependency-plugin"), version("2.7")),
				goal("unpack-dependencies"),
				configuration(
						element(name("outputDirectory"),
								getDependencyDirectory() + "/topology"),
						element(name("excludeScope"), "provided"),
						element(name("markersDirectory"), markersDirectory.getAbsolutePath()),
						element(name("includeTypes"), "topology"),
						element(name("useRepositoryLayout"), "false"),
						element(name("useSubDirectoryPerType"), "false")),
				executionEnvironment(project, session, pluginManager));

		try {
			// The dependency plugin skips artifacts that already have a marker file, so the
			// markers are removed to let the next step unpack its artifacts. A failed delete is
			// only printed.
			FileUtils.deleteDirectory(markersDirectory);
		} catch (IOException e) {
			e.printStackTrace();	
		}
		
	}

	 /**
	  * Unpacks non-provided zip, esb, esbstyp and connect dependencies with repository layout and
	  * one sub-folder per type; with build directory target they land under
	  * target/sonicesb/dependency/xar/compile.
	  */
	 private void unpackSonicCompile() throws MojoExecutionException {
		executeMojo(
				plugin(groupId("org.apache.maven.plugins"),
						artifactId("maven-dependency-plugin"), version("2.7")),
				goal("unpack-dependencies"),
				configuration(
						element(name("outputDirectory"),
								getDependencyDirectory() + "/xar/compile"),
						element(name("excludeScope"), "provided"),
						element(name("markersDirectory"), markersDirectory.getAbsolutePath()),
						element(name("includeTypes"), "zip,esb,esbstyp,connect"),
						element(name("useRepositoryLayout"), "true"),
						element(name("useSubDirectoryPerType"), "true")),
				executionEnvironment(project, session, pluginManager));
		try {
			FileUtils.deleteDirectory(markersDirectory);
		} catch (IOException e) {
			e.printStackTrace();	
		}
	}

	/**
	 * Works in three phases: unpack compile-scope dxsi dependencies into dxsi/dependencyTmp, unzip
	 * every xar found there into dxsi/xarTmp, then copy that tree into the domain's directory
	 * service.
	 */
	private void unpackDxsiXars() throws MojoExecutionException {

		File dxsiExtractDir = new File(getDependencyDirectory(), "dxsi");
		File dependencyTmpDir = new File(dxsiExtractDir, "dependencyTmp");
		File xarTmpDir = new File(dxsiExtractDir, "xarTmp");

		executeMojo(
				plugin(groupId("org.apache.maven.plugins"),
						artifactId("maven-dependency-plugin"), version("2.7")),
				goal("unpack-dependencies"),
				configuration(
						element(name("outputDirectory"),
								dependencyTmpDir.getPath()),
						element(name("excludeScope"), "provided"),
						element(name("includeScope"), "compile"),
						element(name("markersDirectory"), markersDirectory.getAbsolutePath()),
						element(name("includeTypes"), "dxsi"),
						element(name("useRepositoryLayout"), "true"),
						element(name("useSubDirectoryPerType"), "true")),
				executionEnvironment(project, session, pluginManager));

		String[] xarExtension = { "xar" };
		// Collects the xar files found under the temporary tree; an empty result skips the unzip
		// loop, and the later phases then see an empty or missing folder.
		String[] xarFiles = FileUtils.getFilesFromExtension(
				dependencyTmpDir.getPath(), xarExtension);
		for (String xarFilename : xarFiles) {
			// Every xar is extracted into the same xarTmp folder, so their contents are merged
			// into one tree.
			ZipUtilities.doUnzipAction(xarFilename, xarTmpDir.getPath());
		}
		
		
		try {
		    // The ESB sub-tree is removed so that only the rest of the unzipped content reaches
		    // the copy job.
		    FileUtils.deleteDirectory(new File(xarTmpDir, "ESB"));
		} catch (IOException e) {
			e.printStackTrace();	
		}
		

		try{            
			// File storage rooted at the unzipped xar folder is the copy source; the export
			// properties take the whole tree from the root but ignore workspace/.
			FileArtifactStorage fas = new FileArtifactStorage();
			fas.addNotificationListener(new NullArtifactNotificationListener());
			fas.setRoot(xarTmpDir.getAbsolutePath());
            ExportPropertiesArtifact expProperties = new ExportPropertiesArtifact();
            expProperties.addRoot(new SonicFSArtifact("/"));
            expProperties.addIgnore(new SonicFSArtifact("workspace/"));

            
        	// If the management URL does not answer the ping, only a warning is logged and nothing
        	// is imported; the goal does not fail.
        	if (!MFUtils.pingDomain(getManagementUrl(),DOMAIN_PING_TIMEOUT)){
    			getLog().warn("Could not connect to Sonic Domain at " + getManagementUrl());
    		} else {
            
		        // Copies from the local file storage into the domain storage returned by
		        // getMFUtils, which opens the connection here on first use.
		        ESBArtifactCopyJob copyJob = new ESBArtifactCopyJob(fas, getMFUtils().getDSArtifactStorage() , expProperties, false);
                
		        copyJob.copy();
		        
		        getLog().info("DXSI Environment Imported!");
    		}
        }catch (Exception e) {
            // Any failure during the import, including connection errors, is logged and not
            // rethrown.
            getLog().error("Failed to import ESB Service Type into local DS", e);
        }finally{
        	// Only a connection that was opened is cleaned up; none is opened when the ping failed.
        	if (mfUtils != null) {
        		mfUtils.cleanup();
        	}
        }
	}

	protected String getDomainName() throws MojoExecutionException{
		return domain;
	}

	protected String getAdminUser() throws MojoExecutionException{
		return user;
	}

	protected String getAdminPassword() throws MojoExecutionException{
		return password;
	}

	/**
	 * Used both for the ping and for the MFUtils connection; it defaults to the
	 * sonic.management.url property.
	 */
	protected String getManagementUrl() throws MojoExecutionException{
		return mgmtUrl;
	}
	
	
	/**
	 * Unpacks provided-scope esbstyp and esb dependencies into xar/provided, kept apart from the
	 * compile-scope copies made earlier.
	 */
	private void unpackSonicProvided() throws MojoExecutionException{
		executeMojo(
				plugin(groupId("org.apache.maven.plugins"),
						artifactId("maven-dependency-plugin"), version("2.7")),
				goal("unpack-dependencies"),
				configuration(
						element(name("outputDirectory"),
								getDependencyDirectory() + "/xar/provided"),
						element(name("excludeScope"), "compile"),
						element(name("includeScope"), "provided"),
						element(name("markersDirectory"), markersDirectory.getAbsolutePath()),
						element(name("includeTypes"), "esbstyp,esb"),
						element(name("useRepositoryLayout"), "true"),
						element(name("useSubDirectoryPerType"), "true")),
				executionEnvironment(project, session, pluginManager));
		
		try {
			FileUtils.deleteDirectory(markersDirectory);
		} catch (IOException e) {
			e.printStackTrace();	
		}
	}

	/**
	 * Copy all runtime jar dependencies into the jar sub-folder of the
	 * dependency directory.
	 * 
	 * @throws MojoExecutionException
	 *             If fails to copy the jar files.
	 */
	private void copyDependentJars() throws MojoExecutionException {
		getLog().debug("TBO-DEBUG- COPY JAR FILES");
		getLog().debug(
				"TBO-DEBUG- Output Directory: " + getDependencyDirectory()
						+ "/jar");

		// Copies runtime-scope jar files into the jar folder with repository layout, leaving out
		// the listed group ids and the esb_mockups artifact.
		executeMojo(
				plugin(groupId("org.apache.maven.plugins"),
						artifactId("maven-dependency-plugin"), version("2.7")),
				goal("copy-dependencies"),
				configuration(
						element(name("outputDirectory"),
								getDependencyDirectory() + "/jar"),
						element(name("excludeScope"), "test"),
						element(name("includeScope"), "runtime"),
						element(name("markersDirectory"), markersDirectory.getAbsolutePath()),
						element(name("excludeGroupIds"),
								"com.dorvemex.sonic.mq,com.dorvemex.sonic.esb,junit,org.mockito"),
						element(name("excludeArtifactIds"), "esb_mockups"),
						element(name("includeTypes"), "jar"),
						element(name("useRepositoryLayout"), "true"),
						element(name("useSubDirectoryPerType"), "false")),
				executionEnvironment(project, session, pluginManager));
		getLog().debug("TBO-DEBUG- COPY JAR FILES - END");
		
		try {
			FileUtils.deleteDirectory(markersDirectory);
		} catch (IOException e) {
			e.printStackTrace();	
		}
	}
	
	private void copySonicExtensions() throws MojoExecutionException {
		// Only jars from the four listed extension group ids are copied, into the same jar folder,
		// and only the runtime include scope limits which scopes qualify.
		executeMojo(
				plugin(groupId("org.apache.maven.plugins"),
						artifactId("maven-dependency-plugin"), version("2.7")),
				goal("copy-dependencies"),
				configuration(
						element(name("outputDirectory"),
								getDependencyDirectory() + "/jar"),
						element(name("includeScope"), "runtime"),
						element(name("markersDirectory"), markersDirectory.getAbsolutePath()),
						element(name("includeGroupIds"),
								"com.progress.sonic.mqx,com.progress.sonic.esbx,com.dorvemex.sonic.mqx,com.dorvemex.sonic.esbx"),
						element(name("includeTypes"), "jar"),
						element(name("useRepositoryLayout"), "true"),
						element(name("useSubDirectoryPerType"), "false")),
				executionEnvironment(project, session, pluginManager));

		try {
			FileUtils.deleteDirectory(markersDirectory);
		} catch (IOException e) {
			e.printStackTrace();	
		}
	}
	
}

package com.dorvemex.maven.plugins.sonic.esb;

import com.dorvemex.maven.plugins.sonic.utils.FileUtilities;
import com.dorvemex.maven.plugins.sonic.utils.ProjectAnalyzer;
import com.dorvemex.maven.plugins.sonic.utils.xmlsorter.XMLSort;
import com.progress.sonic.utilities.esb.admin.ESBAdmin;
import com.progress.sonic.utilities.esb.admin.ESBArtifactCopyJob;
import com.progress.sonic.utilities.esb.admin.EndpointAdmin;
import com.progress.sonic.utilities.esb.admin.ProcessAdmin;
import com.progress.sonic.utilities.esb.admin.ServiceAdmin;
import com.progress.sonic.utilities.mfutils.MFUtils;
import com.progress.sonic.utilities.mfutils.NullArtifactNotificationListener;
import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.artifact.ArtifactFactory;
import com.bradetec.deploy.artifact.ESBArtifact;
import com.bradetec.deploy.storage.DSArtifactStorage;
import com.bradetec.deploy.storage.FileArtifactStorage;
import com.bradetec.deploy.tools.common.ExportPropertiesArtifact;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.maven.plugin.BuildPluginManager;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Parameter;
import org.codehaus.plexus.util.FileUtils;

/**
 * Exports the project's ESB artifacts from a live Sonic Domain into a temporary directory, merges
 * extracted xar contents, sorts the XML, then replaces the generated source directory with the
 * result.
 */
abstract public class AbstractExportGeneratedSrcMojo extends AbstractESBConnectMojo {

	@Component
	protected BuildPluginManager pluginManager;
	private static final int DOMAIN_PING_TIMEOUT = 1000;
	@Parameter(defaultValue = "false")
	protected boolean failOnExportError;
	@Parameter(defaultValue = "false")
	protected boolean skipExport;
	@Parameter(defaultValue = "export.properties")
	protected String exportPropFileName;

	abstract protected File getDeployGenSrcDir();

	abstract protected String getProjectProcessesXarDir();
	
	abstract protected String getTmpExportToGeneratedSrcDir();
	
	@Override
	protected final void doExecute() throws MojoExecutionException, MojoFailureException {
		
		super.doExecute();
		
		try {

			// An unreachable domain only logs a warning and returns, skipping the
			// generated-directory check; with skipExport the ping is not attempted and the
			// existing directory must already be there.
			if (!skipExport && !MFUtils.pingDomain(super.getManagementUrl(), DOMAIN_PING_TIMEOUT)) {
			    
				getLog().warn("Could not connect to Sonic Domain");
				return;
				
			}
			
			if (!skipExport) {

				exportToDeployGeneratedSrc();

			} else {
				
				getLog().info("Skipping export of resources from the directory Service");
				
			}

			// Runs whether or not the export was skipped, so a build with skipExport still fails
			// when no generated sources exist.
			validateGeneratedSrc();

		} finally {

			// Cleanup also runs in exportToDeployGeneratedSrc, so it is reached twice on the
			// export path; none is opened when the ping failed.
			if (mfUtils != null) {
				mfUtils.cleanup();
			}
			
		}
	}

	private void validateGeneratedSrc() throws MojoExecutionException {
		
		if (!getDeployGenSrcDir().exists() || !getDeployGenSrcDir().isDirectory()) {
			
			throw new MojoExecutionException("The generated directory " + getDeployGenSrcDir() + " does not exist. Build cannot continue.");
		}
	}

	protected void exportToDeployGeneratedSrc() throws MojoExecutionException {

		try {

			// artifacts are exported to a temporary directory first
			String tmpExportDir = getOutputDirectory() + getTmpExportToGeneratedSrcDir();
			File tmpExportDirFile  = new File(tmpExportDir);
			
			tmpExportDirFile.mkdirs();
			
			FileArtifactStorage destStorage = new FileArtifactStorage();
			destStorage.addNotificationListener(new NullArtifactNotificationListener());
			destStorage.setRoot(tmpExportDir);

			ExportPropertiesArtifact expProps;

			// get export properties ready (if it exists)
			expProps = getExportProperties();

			// add some excludes to the properties
			addExportIgnores(expProps);
			
			// set the source domain storage
			DSArtifactStorage storage = getMFUtils().getDSArtifactStorage();

			ESBArtifactCopyJob copyJob = new ESBArtifactCopyJob(storage, destStorage, expProps, failOnExportError);
			// Cleaning the temporary root before copying keeps artifacts from an earlier run out
			// of the merge.
			copyJob.setCleanBeforeCopy(true);
			
			getLog().info("Exporting resources from Sonic Domain ...");

			copyJob.copy();

			// also take over the extracted xar contents from the dependency directory
			File dxsiExtractDir = new File(getDependencyDirectory(), "dxsi");
			File xarTmpDir = new File(dxsiExtractDir, "xarTmp");
			
			// Runs after the domain copy, so files from the extracted xar directory overwrite
			// exported ones with the same path.
			FileUtilities.copyFiles(xarTmpDir.getPath(), tmpExportDir, null, null, null, false);
			
			// Sorting happens in the temporary directory before the final copy, so only normalised
			// XML reaches the generated source directory.
			beautifyXarDirectory(tmpExportDirFile);
			 
			getLog().info("Deleting all files from " + getDeployGenSrcDir().getPath()+ " directory.");
			// The target directory is emptied only after the export and xar copy succeeded, so a
			// failed domain export leaves the previous generated sources in place.
			FileUtilities.deleteFilesInDir(getDeployGenSrcDir().getPath(), "**/*", "**/.*");

			new File(getDeployGenSrcDir().getPath()).mkdirs();
			
			getLog().info("Copying files to " + getDeployGenSrcDir().getPath()+ " directory.");
			FileUtilities.copyFiles(tmpExportDir, getDeployGenSrcDir().getPath(), null, null, null, false);
			
		} catch (Exception e) {

			getLog().error("Export of resources failed", e);
			// Any failure, including failOnExportError handling inside the copy job, ends the
			// build here.
			throw new MojoExecutionException(e.getMessage(), e);

		} finally {

			getMFUtils().cleanup();
		}

	}
	
	/**
	 * Adds ignores for dependencies, the helper scripts under System/SonicESB, and this project's
	 * own workspace folder so they are not exported.
	 */
	protected void addExportIgnores(ExportPropertiesArtifact _expProps) {

		addExportIgnoresForDependencies(_expProps);

		IArtifact sonicfs = ArtifactFactory.createArtifact("SonicFS", "System/SonicESB/jsHelperFunctions.js");
		_expProps.addIgnore(sonicfs);

		sonicfs = ArtifactFactory.createArtifact("SonicFS", "System/SonicESB/7.6/jsHelperFunctions.js");
		_expProps.addIgnore(sonicfs);

		sonicfs = ArtifactFactory.createArtifact("SonicFS", "System/SonicESB/7.6/Common/jsHelperFunctions.js");
		_expProps.addIgnore(sonicfs);

		// exclude the project's own workspace folder
		sonicfs = ArtifactFactory.createArtifact("SonicFS", "workspace/" + getProjectName() + "/");
		_expProps.addIgnore(sonicfs);

		getLog().info("Done...Building Artifact ignore List from Dependencies : ...");
	}

	/**
	 * Builds export properties from the optional properties file, then imports every local service
	 * config, the Sonic Connect config and every process into the domain and adds each as an
	 * export root.
	 */
	protected ExportPropertiesArtifact getExportProperties() throws MojoExecutionException {

		ExportPropertiesArtifact expProps = new ExportPropertiesArtifact();

		File expPropFile = getExportPropFile();

		// if export properties were passed in, initialize with these.
		try {
			
			getLog().debug("ABC ---- File Information: " + expPropFile.getAbsolutePath());
			
			if (expPropFile.exists() && expPropFile.isFile() && expPropFile.canRead()) {

				expProps.init(expPropFile);
				// Default ignores are added only when the file was read; an unreadable or missing
				// file yields plain properties.
				expProps.addIgnore(ExportPropertiesArtifact.getDefaultIgnore());
				getLog().info("Using existing property file : " + getExportPropFile());
			}

		} catch (Exception e) {
			
			getLog().warn("Error reading " + getExportPropFile() + "! Will not use it.");
			// A broken properties file is discarded rather than failing the build.
			expProps = new ExportPropertiesArtifact();

		}
		
		// get admin utility classes for our import
		ESBAdmin esbAdmin = getMFUtils().getESBAdmin();
		ProcessAdmin processAdmin = new ProcessAdmin(esbAdmin.getEsbApi());
		ServiceAdmin serviceAdmin = new ServiceAdmin(esbAdmin.getEsbApi());
		EndpointAdmin endpointAdmin = new EndpointAdmin(esbAdmin.getEsbApi());

		try {
			
			getLog().info("Scan for local service configurations to be included in domain export...");
			
			// try to determine the service configs from the local project
			for (File serviceFile : ProjectAnalyzer.getServiceConfigSourceFiles(getSonicEsbSourceDirectory().getAbsolutePath())) {

				String serviceConfigName = ProjectAnalyzer.getServiceConfigNameFromFile(serviceFile);

				getLog().info("Found ESB Service Configuration : " + serviceConfigName);

				getLog().info("Importing '" + serviceConfigName + "' service config in Sonic Domain");
				serviceAdmin.importServiceConfig(serviceFile, true);

				// after importing the service configuration, also try to see if this service uses an endpoint reference
				String endpoint = ProjectAnalyzer.getServiceConfigEntryRefFromFile(serviceFile);
				if (endpoint != null && !endpoint.isEmpty()) {

					getLog().info("Creating '" + endpoint + "' endpoint in Sonic Domain for ESB Service " + serviceConfigName);
					endpointAdmin.createTopicEndpoint(endpoint);
				}

				// add service config to root, so only this service will be retrieved from Sonic Domain
				IArtifact artifact = new ESBArtifact(ESBArtifact.SERVICE, serviceConfigName);
				// Roots restrict the export to the artifacts named here instead of the whole
				// domain.
				expProps.addRoot(artifact);
			}

			getLog().info("Scan for Sonic Connect service configuration to be included in domain export...");
			
			// try to determine the SonicConnect service config from the local project
			File defaultSonicConnectServiceConfig = new File(project.getBasedir(), connectServiceLocation);
			// The Connect config is optional; it is handled only when the file exists.
			if (defaultSonicConnectServiceConfig.exists()) {
				
				String serviceConfigName = ProjectAnalyzer.getServiceConfigNameFromFile(defaultSonicConnectServiceConfig);
				
				getLog().info("Found ESB Service Configuration : " + serviceConfigName);
				
				getLog().info("Importing '" + serviceConfigName + "' service config in Sonic Domain");
				serviceAdmin.importServiceConfig(defaultSonicConnectServiceConfig, true);
				
				// after importing the service configuration, also try to see if this service uses an endpoint reference
				String endpoint = ProjectAnalyzer.getServiceConfigEntryRefFromFile(defaultSonicConnectServiceConfig);
				if (endpoint != null && !endpoint.isEmpty()) {
					
					getLog().info("Creating '" + endpoint + "' endpoint in Sonic Domain for ESB Service " + serviceConfigName);
					endpointAdmin.createTopicEndpoint(endpoint);
				}
				
				// add service config to root, so only this service will be retrieved from Sonic Domain
				IArtifact artifact = new ESBArtifact(ESBArtifact.SERVICE, serviceConfigName);
				expProps.addRoot(artifact);
			}

			getLog().info("Scan for local processes to be included in domain export...");
			
			// try to determine the processes from the local project
			for (File processFile : ProjectAnalyzer.getProcessSourceFiles(getSonicEsbSourceDirectory().getAbsolutePath())) {

				String processName = ProjectAnalyzer.getProcessNameFromFile(processFile);

				getLog().info("Found ESB Process : " + processName);

				getLog().info("Importing '" + processName + "' process in Sonic Domain");
				processAdmin.importProcess(processFile, true);

				// add process artifact to root, so only this process will be retrieved from Sonic Domain
				IArtifact artifact = new ESBArtifact(ESBArtifact.PROCESS, processName);
				expProps.addRoot(artifact);
			}

		} catch (Exception e) {
			// Any failure during import stops the export, so the generated sources stay as they
			// are.
			throw new MojoExecutionException("Import into Sonic Domain failed: " + e.getMessage(), e);
		}

		return expProps;
	}

	protected File getExportPropFile() {
		
		return new File(getSonicEsbSourceDirectory(), exportPropFileName);
		
	}
	
	/**
	 * Sorts the XML files in ESB/Endpoints and ESB/Services recursively; unreadable directories
	 * are skipped and IO errors are only logged.
	 */
	private void beautifyXarDirectory(File xarDir) {
		
		getLog().info("Beautifying ESB artifacts");
		
		String[] dirsToBeautify = {
				"ESB/Endpoints",
				"ESB/Services"
		};
		
		// beautify this directory
		for (String dir: dirsToBeautify) {
			File workDir = new File(xarDir, dir);
			
			if (workDir.canRead()) {
				try {
					List<File> workFiles = FileUtils.getFiles(workDir, "**/*.xml", "", true);
					for (File workFile: workFiles) {
						getLog().debug("Beautifying file " + workFile.getName());
						XMLSort.sortXMLFile(workFile);
					}
				} catch (IOException e) {
					getLog().error(e);
				}
			}
		}		
	}
}

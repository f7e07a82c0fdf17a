/*
 * Shared base for ESB mojos, with two helpers over the dependency directory and the process
 * sources. getDependencyProcessNames opens each .xar found at any depth of the dependency
 * directory and collects the names of the artifacts whose root directory is "Processes".
 * copyProcessFilesReplacingEsbpWithXml creates ESB and SonicFS folders in the target and copies
 * each process source to ESB/Processes/<name>.xml.
 */
package com.dorvemex.maven.plugins.sonic.esb;

import com.dorvemex.maven.plugins.sonic.AbstractSonicMojo;
import com.dorvemex.maven.plugins.sonic.utils.FileUtilities;
import com.dorvemex.maven.plugins.sonic.utils.ProjectAnalyzer;
import com.progress.sonic.utilities.esb.admin.XarAnalyzer;
import com.bradetec.deploy.IArtifact;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import org.codehaus.plexus.util.FileUtils;

public abstract class AbstractESBMojo extends AbstractSonicMojo {

	protected File xarUnzipDir;

	protected HashSet<String> getDependencyProcessNames() {
		final HashSet<String> hs = new HashSet<String>();
		final String[] xarFiles = FileUtilities.getFileList(getDependencyDirectory(), "**/*.xar", null);
		for (String currXarFile : xarFiles) {
			final File currXarFullPath = new File(getDependencyDirectory(), currXarFile);

			// get XAR Artifacts from XarAnalyzer
			final XarAnalyzer xa = new XarAnalyzer(currXarFullPath);
			final List<IArtifact> aa = xa.getAllArtifacts();

			getLog().debug("    Searching xar: " + currXarFullPath.getAbsolutePath());
			getLog().debug("    Found artifacts: " + aa);
			for (IArtifact artifact : aa) {
				getLog().debug("      getName: " + artifact.getName());
				getLog().debug("      getPath: " + artifact.getPath());
				getLog().debug("      getRootDirectory: " + artifact.getRootDirectory());
				// The check is exact and case-sensitive; a name found in several XARs is stored
				// once.
				if ("Processes".equals(artifact.getRootDirectory())) {
					hs.add(artifact.getName());
				}
			}
		}
		return hs;
	}

	/**
	 * Copies the Src-Dir ESBP-Files( XML format ) into the Target-Folder
	 * 
	 * @param _srcDir
	 * @param _targetDir
	 */
	protected void copyProcessFilesReplacingEsbpWithXml(String _srcDir, String _targetDir) {
		getLog().info("Copying process files from " + _srcDir + " to " + _targetDir);
		new File(_targetDir, "ESB").mkdirs();
		new File(_targetDir, "SonicFS").mkdirs();

		getLog().debug("TBO: Directories Created: ESB + SonicFS");
		getLog().debug("TBO: Source-Directory: " + _srcDir);
		for (File processFile : ProjectAnalyzer.getProcessSourceFiles(_srcDir)) {
			getLog().debug("TBO: ProcessFile: " + processFile);
			try {
				getLog().info("  Found process file : " + processFile);

				// The target name comes from the process name rather than the source file name, so
				// two sources that map to one process name end in the same target file.
				final File processTargetFile = new File(_targetDir,
						"ESB/Processes/" + ProjectAnalyzer.getProcessNameFromFile(processFile) + ".xml");

				processTargetFile.getParentFile().mkdirs();
				FileUtils.copyFile(processFile, processTargetFile);
			} catch (Exception e) {
				getLog().warn("  Error copying process file :" + processFile + e.getMessage());
			}
		}
	}
}

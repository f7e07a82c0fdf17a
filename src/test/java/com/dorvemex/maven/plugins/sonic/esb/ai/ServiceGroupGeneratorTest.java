/*
 * Copies a sample project into a fresh folder under target, points the project mock at it, runs
 * the generate-sources goal configured by plugin-config.xml and compares the trimmed routes.txt it
 * writes.
 */
package com.dorvemex.maven.plugins.sonic.esb.ai;

import com.dorvemex.maven.plugins.sonic.esb.MavenProjectMock;

import java.io.File;

import org.apache.maven.plugin.testing.AbstractMojoTestCase;
import org.codehaus.plexus.util.FileUtils;

/**
 * Tests that templates load from the project's base directory, not from the folder Maven was
 * started in.
 */
public class ServiceGroupGeneratorTest extends AbstractMojoTestCase {

	public void testTemplateFromProjectBaseDir() throws Exception {
		File resources = getTestFile("src/test/resources/ServiceGroupGenerator");
		File testDir = getTestFile("target/unit-tests/ServiceGroupGenerator");
		// Removing the old copy first keeps files from an earlier run from passing the check.
		FileUtils.deleteDirectory(testDir);
		FileUtils.copyDirectoryStructure(new File(resources, "projectArchive"), testDir);
		MavenProjectMock.setBaseDir(testDir.getAbsolutePath());

		lookupMojo("generate-sources", new File(resources, "plugin-config.xml")).execute();
		assertEquals("Service group of TestArtifact",
				FileUtils.fileRead(new File(testDir, "target/ai/routes.txt")).trim());
	}

}

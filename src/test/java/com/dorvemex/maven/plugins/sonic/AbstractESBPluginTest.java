package com.dorvemex.maven.plugins.sonic;

import com.dorvemex.maven.plugins.sonic.esb.MavenProjectMock;

import java.io.File;

import org.apache.maven.plugin.Mojo;
import org.apache.maven.plugin.testing.AbstractMojoTestCase;
import org.apache.maven.plugin.testing.ArtifactStubFactory;
import org.codehaus.plexus.util.FileUtils;

/**
 * This is an abstract JUnit test case to be used by a Mockito based test case.
 */
public abstract class AbstractESBPluginTest extends AbstractMojoTestCase {

	/**
	 * The test directory.
	 */
	protected File testDir = null;

	/**
	 * The default mojo tested, it may not be used.
	 */
	protected Mojo mojoUnderTest = null;

	/**
	 * The artifact stub factory to use for test cases.
	 */
	protected ArtifactStubFactory stubFactory = null;

	/**
	 * Must return the name of the test.
	 * 
	 * @return the name of the test
	 */
	protected abstract String getTestName();

	/**
	 * Must return the name of the goal (@goal of the Mojo) under test.
	 * 
	 * @return the name of the goal
	 */
	protected abstract String getMojoGoal();

	/**
	 * Must return the sources folder to use for the test
	 * 
	 * @return the default value is src/main/java which corresponds to the maven
	 *         default source folder. Tests classes that extends
	 *         AbstractESBPluginTest may need to override this method if they
	 *         wish to use a different source folder.
	 */
	protected String getSourceDirectory() {
		return "src/main/java";
	}

	/**
	 * This set up method does multiple things, it :
	 * <ul>
	 * <li>create the test folder and clean it</li>
	 * <li>create a stub factory</li>
	 * <li>copy a project archive to the test folder</li>
	 * <li>do the Mock magic to set up mocks to pretend that the getBasedir()
	 * and the getSourceDirectory() of the MavenProject point to the test
	 * folder</li>
	 * </ul>
	 * 
	 */
	protected void setUp() throws Exception {
		super.setUp();
		// The trailing separator is harmless to File; the folder is per test name, so two tests
		// sharing a name would wipe each other's output.
		testDir = new File(getBasedir(), "target" + File.separatorChar
				+ "unit-tests" + File.separatorChar + getTestName()
				+ File.separatorChar);
		// Clean up
		FileUtils.deleteDirectory(testDir.getAbsolutePath());

		// Guards against a failed delete leaving stale files from an earlier run that would mask a
		// broken copy.
		assertFalse(testDir.exists());
		testDir.mkdirs();
		assertTrue("'" + testDir + "' does not exist", testDir.exists());

		// Stub Factory
		stubFactory = new ArtifactStubFactory(testDir, true);

		// Copy the project files to the test directory
		String testResourcesDir = getTestResourcesDir();
		File testResources = new File(testResourcesDir);
		assertTrue("Directory : " + testResourcesDir + " : does not exist.",
				testResources.exists());
		assertTrue("Directory : " + testResourcesDir + " is not a directory",
				testResources.isDirectory());
		// Each test's resources must hold a projectArchive folder; its contents become the project
		// root in testDir.
		File projectDirectory = new File(testResources, "projectArchive");
		assertTrue(projectDirectory.exists());
		assertTrue(projectDirectory.isDirectory());

		// Checked here so a missing config fails in setUp rather than later inside the mojo
		// lookup.
		File pluginCfg = getPluginConfigFile();
		assertTrue(pluginCfg.exists());
		assertTrue(pluginCfg.isFile());

		FileUtils.copyDirectoryStructure(projectDirectory, testDir);

		// Point the mocked MavenProject at the test directory.
		MavenProjectMock.setBaseDir(testDir.getAbsolutePath());
		// Must run after setBaseDir; both write to static mocks, so every test in the JVM sees the
		// last values set.
		MavenProjectMock.setSourceDirectory(testDir.getAbsolutePath() + "/"
				+ getSourceDirectory());
	}

	/**
	 * Returns the testResourcesDir, for example "src/test/resources/" +
	 * getTestName()
	 * 
	 * @return the test resources directory path
	 */
	protected String getTestResourcesDir() {
		return "src/test/resources/" + getTestName();
	}

	/**
	 * returns a File pointing to the plugin-config.xml
	 * 
	 * @return the plugin configuration file
	 */
	protected File getPluginConfigFile() {
		return new File(getTestResourcesDir(), "plugin-config.xml");
	}

	/**
	 * The method that is used to test.
	 * 
	 * @throws Exception
	 */
	public void testMojo() throws Exception {
		// To be overridden; by default the goal must be found in the plugin descriptor
		mojoUnderTest = lookupMojo(getMojoGoal(), getPluginConfigFile());
		assertNotNull(mojoUnderTest);
	}

	/**
	 * tearDown method, delegates to the parent.
	 */
	@Override
	protected void tearDown() throws Exception {
		// Nothing is deleted here; testDir stays for inspection and is wiped by the next setUp.
		super.tearDown();
	}

}

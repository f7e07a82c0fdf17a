/*
 * Runs the inherited setUp and testMojo against the PackageProcessProject resources, checking that
 * the esb-package goal can be looked up from that folder's plugin-config.xml.
 */
package com.dorvemex.maven.plugins.sonic.esb;

import com.dorvemex.maven.plugins.sonic.AbstractESBPluginTest;

/**
 * Tests the Project Packager
 */
public class PackageProcessProjectTest extends AbstractESBPluginTest {

	public PackageProcessProjectTest() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorvemex.maven.plugins.sonic.AbstractESBPluginTest#getTestName()
	 */
	@Override
	protected String getTestName() {
		return "PackageProcessProject";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorvemex.maven.plugins.sonic.AbstractESBPluginTest#getMojoGoal()
	 */
	@Override
	protected String getMojoGoal() {
		return "esb-package";
	}

}

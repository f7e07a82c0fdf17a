/*
 * Runs the inherited setUp and testMojo against the PackageServiceType resources, checking that
 * the esbstyp-package goal resolves from its plugin-config.xml. The test name selects both the
 * resource folder and the output folder under target/unit-tests.
 */
package com.dorvemex.maven.plugins.sonic.esb;

import com.dorvemex.maven.plugins.sonic.AbstractESBPluginTest;

/**
 * Tests the ServiceTypePackager.
 */
public class PackageServiceTypeTest extends AbstractESBPluginTest {
	/**
	 * Simple constructor
	 */
	public PackageServiceTypeTest() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorvemex.maven.plugins.sonic.AbstractESBPluginTest#getTestName()
	 */
	@Override
	protected String getTestName() {
		return "PackageServiceType";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorvemex.maven.plugins.sonic.AbstractESBPluginTest#getMojoGoal()
	 */
	@Override
	protected String getMojoGoal() {
		return "esbstyp-package";
	}
}

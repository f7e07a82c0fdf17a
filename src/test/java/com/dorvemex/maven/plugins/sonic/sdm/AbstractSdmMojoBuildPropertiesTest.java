/*
 * Checks how buildPropertiesFromTopology of an SdmGenerateModelMojo turns topology XML files from
 * the test classpath into Properties. An Id alone must yield no entries, and a missing Id must
 * raise MojoExecutionException. An Id with either a plain or an encrypted value must yield an
 * entry under "@TestUserPassword@".
 */
package com.dorvemex.maven.plugins.sonic.sdm;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import junit.framework.TestCase;

import org.apache.maven.plugin.MojoExecutionException;

public class AbstractSdmMojoBuildPropertiesTest extends TestCase {

	private AbstractSdmMojo sdmGenerateModel;

	private Properties props = null;

	/**
	 * Initialize test variables
	 */
	protected void setUp() throws Exception {

		// A fresh mojo is built for each test method, so no state carries over between tests.
		sdmGenerateModel = new SdmGenerateModelMojo();
	}

	public void testBuildPropertiesFromTopologyWithoutOptional() {
		try {
			// getResource returns null when the file is not on the classpath, so a missing
			// resource shows up as a NullPointerException rather than the "Unable to access test
			// files" failure.
			URL onlyID = getClass().getResource(
					"/AbstractSdmMojoTest/OnlyId.Topology.xml");
			props = sdmGenerateModel.buildPropertiesFromTopology(new File(
					onlyID.toURI()));
			// An Id with no optional elements must contribute no properties at all.
			assertEquals(props.size(), 0);
		} catch (URISyntaxException e) {
			fail("Unable to access test files");
		} catch (MojoExecutionException e) {
			fail(e.getMessage());
		}
	}

	public void testBuildPropertiesFromTopologyWithoutMandatory() {
		try {
			URL noId = getClass().getResource(
					"/AbstractSdmMojoTest/NoId.Topology.xml");
			props = sdmGenerateModel.buildPropertiesFromTopology(new File(noId
					.toURI()));
			// Reached only if no exception was thrown, meaning the mandatory Id check did not
			// fire.
			fail("Should throw Mojo Exception because Id is mandatory element");
		} catch (URISyntaxException e) {
			fail("Unable to access test files");
		} catch (MojoExecutionException e) {
			// expected: Id is mandatory
		}
	}

	public void testBuildPropertiesFromTopology() {
		try {
			URL idAndValue = getClass().getResource(
					"/AbstractSdmMojoTest/IdAndValue.Topology.xml");
			props = sdmGenerateModel
					.buildPropertiesFromTopology(new File(idAndValue.toURI()));
			assertNotNull(props.get("@TestUserPassword@"));

			URL idAndEncryptedValue = getClass().getResource(
					"/AbstractSdmMojoTest/IdAndEncryptedValue.Topology.xml");
			props = sdmGenerateModel
					.buildPropertiesFromTopology(new File(idAndEncryptedValue
							.toURI()));
			// The same key must be present whether the value was stored plain or encrypted.
			assertNotNull(props.get("@TestUserPassword@"));
		} catch (URISyntaxException e) {
			fail("Unable to access test files");
		} catch (MojoExecutionException e) {
			fail(e.getMessage());
		}
	}
}

/*
 * Pins down how QueueMappings picks a mapping for a queue name. The tests expect a queue to go to
 * the earliest added mapping whose includes match and whose excludes do not, with a catch-all ".*"
 * added last as the fallback. Mappings are built either with the two-argument constructor (an id
 * and one include) or with setId plus addInclude and addExclude.
 */
package com.dorvemex.maven.plugins.sonic.sdm;

import junit.framework.TestCase;

import org.apache.maven.plugin.MojoExecutionException;

public class QueueMappingsTest extends TestCase {
	/**
	 * The mappings under test.
	 */
	private QueueMappings mappings;

	/**
	 * Set up test
	 */
	protected void setUp() throws Exception {
		// A new, empty set of mappings is created for each test.
		mappings = new QueueMappings();
	}

	/**
	 * Tests only one default
	 * 
	 * @throws MojoExecutionException
	 */
	public void testOnlyDefault() throws MojoExecutionException {
		// With only the catch-all, any name, even one containing a space, resolves to it.
		mappings.addMapping(new QueueMapping("default", ".*"));
		assertEquals("default", mappings.getMappingForQueue("some queue")
				.getId());
	}

	/**
	 * Tests a single include mapping before the default
	 * 
	 * @throws MojoExecutionException
	 */
	public void testSingleInclude() throws MojoExecutionException {
		mappings.addMapping(new QueueMapping("single", "Sample.*"));
		mappings.addMapping(new QueueMapping("default", ".*"));
		assertEquals("default", mappings.getMappingForQueue("some queue")
				.getId());
		// Sample.Q1 matches both mappings, and "single" wins because it was added before the
		// catch-all.
		assertEquals("single", mappings.getMappingForQueue("Sample.Q1").getId());
	}

	/**
	 * Tests a single mapping with an include and an exclude
	 * 
	 * @throws MojoExecutionException
	 */
	public void testSingleWithExclude() throws MojoExecutionException {
		QueueMapping m = new QueueMapping();
		m.setId("single");
		// The escaped dot makes the include require a literal "Sample." prefix followed by
		// anything.
		m.addInclude("Sample\\..*");
		m.addExclude("Sample\\.Q2");
		mappings.addMapping(m);

		mappings.addMapping(new QueueMapping("default", ".*"));
		assertEquals("default", mappings.getMappingForQueue("some queue")
				.getId());
		assertEquals("single", mappings.getMappingForQueue("Sample.Q1").getId());
		// Sample.Q2 matches the include but also the exclude, so it falls through to the next
		// mapping, the default.
		assertEquals("default", mappings.getMappingForQueue("Sample.Q2")
				.getId());
	}

	/**
	 * Tests a mapping with multiple includes
	 * 
	 * @throws MojoExecutionException
	 */
	public void testMultipleIncludes() throws MojoExecutionException {
		QueueMapping m = new QueueMapping();
		m.setId("multiple");
		m.addInclude("Sample\\..*");
		// Includes are alternatives: matching either one is enough, as the Sample.Q1 and Test.Q1
		// checks expect.
		m.addInclude("Test\\..*");
		mappings.addMapping(m);

		mappings.addMapping(new QueueMapping("default", ".*"));
		assertEquals("default", mappings.getMappingForQueue("some queue")
				.getId());
		assertEquals("multiple", mappings.getMappingForQueue("Sample.Q1")
				.getId());
		assertEquals("multiple", mappings.getMappingForQueue("Test.Q1").getId());
	}

	/**
	 * Tests a mapping with multiple includes and excludes
	 * 
	 * @throws MojoExecutionException
	 */
	public void testMultipleIncludesAndExcludes()
			throws MojoExecutionException {
		QueueMapping m = new QueueMapping();
		m.setId("multiple");
		m.addInclude("Sample\\..*");
		m.addInclude("Test\\..*");
		m.addExclude("Sample.Q2");
		// Each Q2 name matches just one of the two excludes, and that alone is expected to send it
		// past this mapping.
		m.addExclude("Test.Q2");
		mappings.addMapping(m);

		mappings.addMapping(new QueueMapping("default", ".*"));
		assertEquals("default", mappings.getMappingForQueue("some queue")
				.getId());
		assertEquals("multiple", mappings.getMappingForQueue("Sample.Q1")
				.getId());
		assertEquals("multiple", mappings.getMappingForQueue("Test.Q1").getId());
		assertEquals("default", mappings.getMappingForQueue("Sample.Q2")
				.getId());
		assertEquals("default", mappings.getMappingForQueue("Test.Q2").getId());
	}

	/**
	 * Tests multiple mappings before the default
	 * 
	 * @throws MojoExecutionException
	 */
	public void testMultipleMappings() throws MojoExecutionException {
		QueueMapping m = new QueueMapping();
		m.setId("samples");
		m.addInclude("Sample\\..*");
		m.addExclude("Sample.Q2");
		mappings.addMapping(m);

		QueueMapping m2 = new QueueMapping();
		m2.setId("tests");
		m2.addInclude("Test\\..*");
		m2.addExclude("Test.Q2");
		mappings.addMapping(m2);

		mappings.addMapping(new QueueMapping("default", ".*"));
		assertEquals("default", mappings.getMappingForQueue("some queue")
				.getId());
		assertEquals("samples", mappings.getMappingForQueue("Sample.Q1")
				.getId());
		// Test.Q1 skips "samples" because its include does not match, and lands on "tests".
		// Test.Q2 is excluded from both specific mappings and reaches the default.
		assertEquals("tests", mappings.getMappingForQueue("Test.Q1").getId());
		assertEquals("default", mappings.getMappingForQueue("Sample.Q2")
				.getId());
		assertEquals("default", mappings.getMappingForQueue("Test.Q2").getId());
	}
}

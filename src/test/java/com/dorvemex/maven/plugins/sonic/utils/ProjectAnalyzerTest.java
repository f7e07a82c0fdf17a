/*
 * Exercises the static ProjectAnalyzer helpers against a sample project under src/test/resources.
 * Its processes folder is expected to yield exactly two processes, SampleProcess and
 * SampleProcessWS. The tests check how many process files are found, the set of process names, how
 * many subprocesses one process references, and the name read from a single file. All paths are
 * relative, so the tests depend on the working directory being the project root.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;

import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.SAXException;

public class ProjectAnalyzerTest
{

	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{

	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{

	}

	@Before
	public void setUp() throws Exception
	{

	}

	@After
	public void tearDown() throws Exception
	{

	}

	@Test
	public void testGetProcessSourceFiles()
	{
		// The analyzer is given the sonicesb source root, not the processes folder, so it has to
		// find the process files beneath it. The expected count of 2 matches the two files named
		// in the later tests.
		File[] processes = ProjectAnalyzer.getProcessSourceFiles( "src/test/resources/PackageProcessProject/projectArchive/src/main/sonicesb" );
		Assert.assertTrue( "Incorrect number of processes identified", processes.length == 2 );
	}

	@Test
	public void testGetProcessNames()
	{
		// A HashSet collapses duplicate names and carries no order, so only the size and
		// membership of each name are asserted.
		HashSet<String> processNames = ProjectAnalyzer.getProcessNames( "src/test/resources/PackageProcessProject/projectArchive/src/main/sonicesb" );
		Assert.assertTrue( "Incorrect number of processes identified", processNames.size() == 2 );
		Assert.assertTrue( processNames.contains( "SampleProcess" ) );
		Assert.assertTrue( processNames.contains( "SampleProcessWS" ) );
	}

	@Test
	public void testGetSubProcessesOfProcess()
	{
		// The file is resolved from the source root plus a path relative to it. Only the number of
		// subprocesses is checked, not which one is found.
		HashSet<String> subprocesses = ProjectAnalyzer.getSubProcessesOfProcess( new File( "src/test/resources/PackageProcessProject/projectArchive/src/main/sonicesb", "processes/SampleProcessWS.esbp" ) );
		Assert.assertTrue( subprocesses.size() == 1 );
	}

	@Test
	public void testGetProcessNameFromFileName()
	{
		// Each expected name equals the file's base name without the .esbp extension, for example
		// SampleProcessWS for processes/SampleProcessWS.esbp.
		String processName = ProjectAnalyzer.getProcessNameFromFile( new File( "src/test/resources/PackageProcessProject/projectArchive/src/main/sonicesb", "processes/SampleProcess.esbp" ) );
		Assert.assertTrue( "SampleProcess".equals( processName ) );

		processName = ProjectAnalyzer.getProcessNameFromFile( new File( "src/test/resources/PackageProcessProject/projectArchive/src/main/sonicesb", "processes/SampleProcessWS.esbp" ) );
		Assert.assertTrue( "SampleProcessWS".equals( processName ) );
	}

	@Test
	public void testXY() throws ParserConfigurationException, SAXException, IOException, XmlPullParserException
	{

	}
}

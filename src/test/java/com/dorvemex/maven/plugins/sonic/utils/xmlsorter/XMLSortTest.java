/*
 * Verifies XMLSort against a pair of classpath resources: an unsorted input document and the
 * expected sorted result. One test sorts an in-memory Xpp3Dom tree, and the other sorts a file on
 * disk. Both compare the outcome to the expected document with XMLUnit's Diff. Any parse or I/O
 * error is printed and then turned into an assertion failure.
 */
package com.dorvemex.maven.plugins.sonic.utils.xmlsorter;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.xml.XmlStreamReader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.custommonkey.xmlunit.Diff;
import org.junit.Assert;
import org.junit.Test;
import org.xml.sax.SAXException;

public class XMLSortTest
{
	/**
	 * The leading slash makes getResource and getResourceAsStream resolve from the classpath root
	 * rather than from this class's package.
	 */
	String inputFilename = "/xmlsorter/presort.xml";
	String outputFilename = "/xmlsorter/postsort.xml";

    /**
     * Test sorting XML using the Xpp3Dom objects directly
     */
	@Test
	public void test1()
	{
		try
		{
			XmlStreamReader inputReader = new XmlStreamReader( getClass().getResourceAsStream( inputFilename ) );
			Xpp3Dom inputDom = Xpp3DomBuilder.build( inputReader );
			// The tree is sorted in place with these exact arguments, and the expected document
			// must match the result they produce.
			XMLSort.sortChildNodes( inputDom, 2, new AttributeNameComparator() );

			XmlStreamReader outputReader = new XmlStreamReader( getClass().getResourceAsStream( outputFilename ) );
			Xpp3Dom outputDom = Xpp3DomBuilder.build( outputReader );

			// Both trees are serialized with toString before comparison. similar() accepts some
			// differences that identical() would reject.
			Diff myDiff = new Diff( inputDom.toString(), outputDom.toString() );
			Assert.assertTrue( myDiff.similar() );
		}
		catch( XmlPullParserException e )
		{
			e.printStackTrace();
			Assert.assertTrue( "Could not find or parse test input file", false );
		}
		catch( IOException e )
		{
			e.printStackTrace();
			Assert.assertTrue( "Could not find or parse test input file", false );
		}
		catch( SAXException e )
		{
			e.printStackTrace();
			Assert.assertTrue( "Could not find or parse test input file", false );
		}
	}

    /**
     * Test sorting using the XML file.
     */
	@Test
	public void test2()
	{
		try
		{
			// The input is copied to a temporary file because the test reads the sorted result
			// back from the file it passed in. This leaves the classpath resource unchanged for
			// test1.
			File tmpFile = File.createTempFile( "tmpXml", ".xml" );
			tmpFile.deleteOnExit();
			// new File(URI) accepts only file URIs, so this works while resources sit as plain
			// files on disk. A malformed URI ends in the URISyntaxException branch.
			FileUtils.copyFile( new File( getClass().getResource( inputFilename ).toURI() ), tmpFile );

			XMLSort.sortXMLFile( tmpFile );

			XmlStreamReader tmpReader = new XmlStreamReader( tmpFile );
			Xpp3Dom tmpDom = Xpp3DomBuilder.build( tmpReader );
			XmlStreamReader outputReader = new XmlStreamReader( getClass().getResourceAsStream( outputFilename ) );
			Xpp3Dom outputDom = Xpp3DomBuilder.build( outputReader );

			Diff myDiff = new Diff( tmpDom.toString(), outputDom.toString() );
			Assert.assertTrue( myDiff.similar() );

			// If an assertion fails first, this line is skipped and deleteOnExit removes the file
			// when the JVM exits.
			tmpFile.delete();
		}
		catch( URISyntaxException e )
		{
			e.printStackTrace();
			Assert.assertTrue( "Could not find or parse test input file", false );
		}
		catch( IOException e )
		{
			e.printStackTrace();
			Assert.assertTrue( "Could not find or parse test input file", false );
		}
		catch( XmlPullParserException e )
		{
			e.printStackTrace();
			Assert.assertTrue( "Could not find or parse test input file", false );
		}
		catch( SAXException e )
		{
			e.printStackTrace();
			Assert.assertTrue( "Could not parse temporary test result file", false );
		}
	}
}

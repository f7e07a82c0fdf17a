/*
 * Each test gives the tools a fresh domains root through the sonic.domains property, builds a
 * domain by running DomainFolder's main in a child JVM, may write artifact XML into it, then runs
 * one tool and checks its console text and the files it leaves behind. write and process always
 * target the localhost:2506 domain, so the test using another URL only reads.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import com.bradetec.mf.DomainFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.IOUtil;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the command-line tools, each in its own JVM, against stand-in domains kept in a temporary
 * folder.
 */
public class DomainToolsTest
{
    /**
     * Namespace declaration spliced into the root element of every artifact that process and the
     * service loop write, so their xq-prefixed names parse.
     */
    private static final String XQ = "xmlns:xq=\"http://www.bradetec.com/sonicxq\"";

    /**
     * JUnit makes a new empty folder before each test and deletes it afterwards, so no domain
     * carries over.
     */
    @Rule
    public final TemporaryFolder domains = new TemporaryFolder();

    @Before
    public void pointAtTheTemporaryFolder()
    {
        // run passes the same root to each child JVM with -D, so helpers here and the tools agree.
        System.setProperty( "sonic.domains", domains.getRoot().getPath() );
    }

    @After
    public void forgetTheTemporaryFolder()
    {
        // Cleared so a later test in this JVM does not see the path of a folder the rule removes.
        System.clearProperty( "sonic.domains" );
    }

    private String run( Class<?> main, String... args ) throws Exception
    {
        List<String> command = new ArrayList<String>( Arrays.asList( System.getProperty( "java.home" ) + "/bin/java", "-cp",
                System.getProperty( "java.class.path" ), "-Dsonic.domains=" + domains.getRoot(), main.getName() ) );
        command.addAll( Arrays.asList( args ) );
        // Merging stderr into stdout lets tests find stack traces in the returned text, as the
        // NullPointerException check relies on.
        Process process = new ProcessBuilder( command ).redirectErrorStream( true ).start();
        // Reading to end of stream before waitFor keeps the child from blocking on a full pipe;
        // the exit status is not used.
        String output = IOUtil.toString( process.getInputStream() );
        process.waitFor();
        return output;
    }

    private String read( String url, String path ) throws Exception
    {
        return FileUtils.fileRead( new File( DomainFolder.of( url ), path ) );
    }

    private void write( String path, String xml ) throws Exception
    {
        // mkdirs creates folders such as ESB/Processes when absent, and an existing file is
        // replaced.
        File file = new File( DomainFolder.of( "localhost:2506" ), path );
        file.getParentFile().mkdirs();
        FileUtils.fileWrite( file, xml );
    }

    private void process( String name, String entry, String steps ) throws Exception
    {
        // entry is raw attribute text with its leading space, or empty for none; steps is raw
        // itinerary XML, e.g. giving ESB/Processes/subProcess.xml for subProcess.
        write( "ESB/Processes/" + name + ".xml", "<xq:process " + XQ + " name=\"" + name + "\"" + entry + "><xq:itinerary>"
                + steps + "</xq:itinerary></xq:process>" );
    }

    @Test
    public void createESBContainerCreatesTheContainerAndAddsItToTheManagementContainer() throws Exception
    {
        run( DomainFolder.class, "localhost:2506", "Domain1" );
        Assert.assertTrue( run( CreateESBContainer.class ).contains( "Container Saved" ) );
        Assert.assertTrue( read( "localhost:2506", "ESB/Containers/TestDomainESB.xml" ).contains( "name=\"TestDomainESB\"" ) );
        Assert.assertTrue( read( "localhost:2506", "ESB/Connections/jms_defaultConnection.xml" ).contains( ">tcp://localhost:2506<" ) );
        Assert.assertTrue( read( "localhost:2506", "MF/Containers/ctSampleMsg.properties" ).contains( "component.TestDomainESB=TestDomainESB,true" ) );
        // a second run leaves the existing container alone
        Assert.assertTrue( run( CreateESBContainer.class ).contains( "Container was existing" ) );
    }

    @Test
    public void createESBContainerReportsAConnectionItCannotRead() throws Exception
    {
        run( DomainFolder.class, "localhost:2506", "Domain1" );
        write( "ESB/Connections/broken.xml", "not a connection" );
        String output = run( CreateESBContainer.class );
        Assert.assertTrue( output, output.contains( "Error happened" ) );
    }

    @Test
    public void offLineDSConfiguratorMovesTheManagementBrokerAndContainer() throws Exception
    {
        run( DomainFolder.class, "localhost:3606", "Domain1" );
        // With the domain at 3606, the management broker and container are expected at 3506 while
        // ctSampleMsg keeps 3606; backslashes before colons are java.util.Properties escaping.
        Assert.assertTrue( run( OffLineDSConfigurator.class ).contains( "Acceptor port changed" ) );
        Assert.assertTrue( read( "localhost:3606", "MF/Brokers/brManagement.properties" ).contains( "acceptor.TCP_ACCEPTOR.url=tcp\\://localhost\\:3506" ) );
        Assert.assertTrue( read( "localhost:3606", "MF/Containers/ctManagement.properties" ).contains( "connectionURLs=tcp\\://localhost\\:3506" ) );
        Assert.assertTrue( read( "localhost:3606", "MF/Containers/ctSampleMsg.properties" ).contains( "connectionURLs=localhost\\:3606" ) );
    }

    @Test
    public void processDependencyFinderAddsWhatTheRootProcessesUse() throws Exception
    {
        run( DomainFolder.class, "localhost:2506", "Domain1" );
        run( CreateESBContainer.class );
        // testProcess calls svcA and subProcess, and subProcess calls svcB, so svcB is reachable
        // only through a nested process.
        process( "testProcess", " entry_ref=\"test.Entry\"", "<xq:step type=\"SERVICE\" endpoint_ref=\"svcA\"/>"
                + "<xq:step type=\"PROCESS\" endpoint_ref=\"subProcess\"/>" );
        process( "subProcess", " entry_ref=\"sub.Entry\"", "<xq:step type=\"SERVICE\" endpoint_ref=\"svcB\"/>" );
        process( "ESBPluginTester", " entry_ref=\"tester.Entry\"", "" );
        process( "Proc.Dealer_CarLookup", " entry_ref=\"lookup.Entry\"", "" );
        process( "Proc.RecreateToyotaEnvironment", "", "" );
        process( "unused", " entry_ref=\"unused.Entry\"", "" );
        for ( String service : new String[] { "svcA", "svcB" } )
        {
            write( "ESB/Services/" + service + ".xml", "<xq:service " + XQ + " name=\"" + service + "\"/>" );
        }
        String output = run( ProcessDependencyFinder.class );
        // svcB in the output shows the walk went through the PROCESS step into subProcess.
        Assert.assertTrue( output, output.contains( "Service Name: svcB" ) );
        String container = read( "localhost:2506", "ESB/Containers/TestDomainESB.xml" );
        for ( String added : new String[] { "svcA", "svcB", "testProcess", "subProcess", "ESBPluginTester" } )
        {
            Assert.assertTrue( added, container.contains( "name=\"" + added + "\"" ) );
        }
        // a process without an entry endpoint, and one that no root uses, stay out
        Assert.assertFalse( container.contains( "Proc.RecreateToyotaEnvironment" ) );
        Assert.assertFalse( container.contains( "unused" ) );
    }

    @Test
    public void processDependencyFinderStopsWhenARootProcessIsMissing() throws Exception
    {
        run( DomainFolder.class, "localhost:2506", "Domain1" );
        run( CreateESBContainer.class );
        // No process files exist here, so the roots the tool looks for cannot be read.
        String output = run( ProcessDependencyFinder.class );
        Assert.assertTrue( output, output.contains( "The root processes could not be traversed" ) );
        Assert.assertFalse( output, output.contains( "NullPointerException" ) );
    }

    @Test
    public void toolsRefuseAMissingDomainOrAnotherDomainName() throws Exception
    {
        // With no domain folder yet, the tool must fail to connect and must not create the folder.
        Assert.assertTrue( run( CreateESBContainer.class ).contains( "Unable to connect to the domain at tcp://localhost:2506" ) );
        Assert.assertFalse( DomainFolder.of( "localhost:2506" ).exists() );
        run( DomainFolder.class, "tcp://localhost:2506", "Other" );
        Assert.assertTrue( run( CreateESBContainer.class ).contains( "is Other, not Domain1" ) );
        Assert.assertFalse( new File( DomainFolder.of( "localhost:2506" ), "ESB/Containers" ).exists() );
    }
}

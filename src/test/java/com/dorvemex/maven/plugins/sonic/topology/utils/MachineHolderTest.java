/*
 * Checks that machine configurations registered with a MachineHolder are written out as XML under
 * a caller-supplied root element. The expected shape is a Machines child holding one Machine per
 * configuration, each with an Id and a LogicalHosts list. The test registers two configurations,
 * renders them into an Environment node, then reads the tree back by element name and compares
 * each value.
 */
package com.dorvemex.maven.plugins.sonic.topology.utils;

import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.hamcrest.CoreMatchers;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;

public class MachineHolderTest
{
    /**
     * JUnit creates a new test instance for each test method, so configurations added to this
     * holder stay within the one test.
     */
    private final MachineHolder machineHolder = new MachineHolder();

    /**
     * ErrorCollector records each failed check and reports them all at the end, so a single run
     * shows every wrong Id or host name instead of stopping at the first mismatch.
     */
    @Rule
    public final ErrorCollector errorCollector = new ErrorCollector();

    @Test
    public void shouldCreateMachineXmlContentInEnvironmentElement()
    {
        final MachineConfig machineConfig1 = new MachineConfig();
        machineConfig1.setMachineId( "machine1" );
        machineConfig1.addLogicalHosts( "m1-host1" );
        machineConfig1.addLogicalHosts( "m1-host2" );
        machineHolder.addMachineConfig( machineConfig1 );

        final MachineConfig machineConfig2 = new MachineConfig();
        machineConfig2.setMachineId( "machine2" );
        machineConfig2.addLogicalHosts( "m2-host1" );
        machineConfig2.addLogicalHosts( "m2-host2" );
        machineHolder.addMachineConfig( machineConfig2 );

        final Xpp3Dom topology = new Xpp3Dom( "Environment" );
        machineHolder.createMachineXmlContent( topology );

        // A missing Machines element throws a NullPointerException here rather than becoming a
        // collected failure. The array indexes below expect registration and insertion order to be
        // kept, so machineArray[1] must be machine2 and its second LogicalHost must be m2-host2.
        Xpp3Dom machines = topology.getChild( "Machines" );
        Xpp3Dom[] machineArray = machines.getChildren( "Machine" );

        errorCollector.checkThat( machineArray[0].getChild( "Id" ).getValue(), CoreMatchers.equalTo( "machine1" ) );
        errorCollector.checkThat( machineArray[1].getChild( "Id" ).getValue(), CoreMatchers.equalTo( "machine2" ) );

        Xpp3Dom[] machine1LogicalHostArray = machineArray[0].getChild( "LogicalHosts" ).getChildren( "LogicalHost" );
        errorCollector.checkThat( machine1LogicalHostArray[0].getValue(), CoreMatchers.equalTo( "m1-host1" ) );
        errorCollector.checkThat( machine1LogicalHostArray[1].getValue(), CoreMatchers.equalTo( "m1-host2" ) );

        Xpp3Dom[] machine2LogicalHostArray = machineArray[1].getChild( "LogicalHosts" ).getChildren( "LogicalHost" );
        errorCollector.checkThat( machine2LogicalHostArray[0].getValue(), CoreMatchers.equalTo( "m2-host1" ) );
        errorCollector.checkThat( machine2LogicalHostArray[1].getValue(), CoreMatchers.equalTo( "m2-host2" ) );
    }
}

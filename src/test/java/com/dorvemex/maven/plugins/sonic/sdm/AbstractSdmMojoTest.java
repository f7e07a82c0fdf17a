/*
 * Uses a JUnit 4 ErrorCollector so both empty-value parameters are checked and reported together,
 * instead of stopping at the first failed assertion. An empty value element must make
 * buildPropertiesFromTopology leave that property out entirely.
 */
package com.dorvemex.maven.plugins.sonic.sdm;

import java.io.File;
import java.net.URL;
import java.util.Properties;

import org.hamcrest.CoreMatchers;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;

public class AbstractSdmMojoTest {

    private AbstractSdmMojo sdmGenerateModel;

    @Rule
    public final ErrorCollector errorCollector = new ErrorCollector();

    @Before
    public void setUp() {

        sdmGenerateModel = new SdmGenerateModelMojo();
    }

    @Test
    public void givenEmptyValueTagWhenBuildPropertiesFromTopologyThenSkipProperty() throws Exception {
        // Any exception, including a missing resource, fails the test through the throws clause.
        URL idAndValue = getClass().getResource("/AbstractSdmMojoTest/IdAndEmptyValue.Topology.xml");
        Properties props = sdmGenerateModel.buildPropertiesFromTopology(new File(idAndValue.toURI()));
        errorCollector.checkThat(props.containsKey("@TestParam1@"), CoreMatchers.is(false));
        errorCollector.checkThat(props.containsKey("@TestParam2@"), CoreMatchers.is(false));
    }
}

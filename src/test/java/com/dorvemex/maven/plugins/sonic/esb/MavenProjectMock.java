/*
 * Backs a MavenProjectStub with one Mockito mock of MavenProject shared by the whole class, so
 * every instance, INSTANCE included, answers group, artifact, version, build, base directory and
 * artifact from the same static state. The static block stubs fixed coordinates, a Build mock and
 * an Artifact mock. setBaseDir and setSourceDirectory then re-stub the base, build and source
 * directories for each test. Because the state is static, values set by one test stay in place
 * until a later call replaces them.
 */
package com.dorvemex.maven.plugins.sonic.esb;

import java.io.File;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.handler.ArtifactHandler;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.VersionRange;
import org.apache.maven.model.Build;
import org.apache.maven.plugin.testing.stubs.MavenProjectStub;
import org.apache.maven.project.MavenProject;
import org.mockito.Mockito;

/**
 * A Mock of MavenProject that is global/static.
 */
public class MavenProjectMock extends MavenProjectStub {

    /**
     * Each overridden getter reads PROJECT_MOCK at call time, so it returns whatever the latest
     * stubbing set. This also holds for INSTANCE, which is built before PROJECT_MOCK is assigned.
     */
    @Override
    public String getGroupId() {
        return PROJECT_MOCK.getGroupId();
    }

    @Override
    public String getArtifactId() {
        return PROJECT_MOCK.getArtifactId();
    }

    @Override
    public String getVersion() {
        return PROJECT_MOCK.getVersion();
    }
    
    /* (non-Javadoc)
     * @see org.apache.maven.plugin.testing.stubs.MavenProjectStub#getBuild()
     */
    @Override
    public Build getBuild(){
        // Returns BUILD_MOCK, so the directories set through the static setters are visible
        // through getBuild().
        return PROJECT_MOCK.getBuild();
    }
    
    /* (non-Javadoc)
     * @see org.apache.maven.plugin.testing.stubs.MavenProjectStub#getBasedir()
     */
    @Override
    public File getBasedir() {
        // Returns Mockito's default of null until setBaseDir has stubbed it.
        return PROJECT_MOCK.getBasedir();
    }

    /* (non-Javadoc)
     * @see org.apache.maven.plugin.testing.stubs.MavenProjectStub#getArtifact()
     */
    @Override
    public Artifact getArtifact(){
        return PROJECT_MOCK.getArtifact();
    }
    
    /**
     * Static method for people who wish to set the basedir in a test.
     * 
     * @param _baseDir
     *            a file path
     */
    public static void setBaseDir(String _baseDir){
        // Stubbing the same call again replaces the earlier answer, so the last setBaseDir wins.
        // The build directory follows it: a base of "/tmp/t" gives "/tmp/t/target".
        Mockito.stub(PROJECT_MOCK.getBasedir()).toReturn(new File(_baseDir));
        Mockito.stub(BUILD_MOCK.getDirectory()).toReturn(new File(_baseDir,"target").getAbsolutePath());
    }

    /**
     * Static method for navigating the Build and setting the sourceDirectory
     * 
     * @param _srcDir
     *            the srcDir to use
     */
    public static void setSourceDirectory(String _srcDir) {
        // Changes only the Build mock, which callers reach through getBuild().
        Mockito.stub(BUILD_MOCK.getSourceDirectory()).toReturn(_srcDir);
    }

    /**
     * An Instance of MavenProjectMock. All properties are accessed via the
     * PROJECT_MOCK
     */
    public static MavenProjectMock INSTANCE = new MavenProjectMock();

    /**
     * The singleton project mock instance.
     */
    private static MavenProject PROJECT_MOCK = Mockito
            .mock(MavenProject.class);
    
    /**
     * Assigned in the static block below, which finishes before either static setter can run.
     */
    private static Build BUILD_MOCK;
    /**
     * Static part
     */
    static {
        // Defaults
        Mockito.stub(PROJECT_MOCK.getArtifactId()).toReturn("TestArtifact");
        Mockito.stub(PROJECT_MOCK.getGroupId()).toReturn("TestGroup");
        Mockito.stub(PROJECT_MOCK.getVersion()).toReturn("1.0-TEST");
        
        // Build
        BUILD_MOCK = Mockito.mock(Build.class);
        // The final name joins the default artifact id and version: "TestArtifact" + "-" +
        // "1.0-TEST".
        Mockito.stub(BUILD_MOCK.getFinalName()).toReturn("TestArtifact-1.0-TEST");
        Mockito.stub(PROJECT_MOCK.getBuild()).toReturn(BUILD_MOCK);
        
        // Artifact
        Artifact artifact = Mockito.mock(Artifact.class);
        ArtifactHandler artifactHandler = Mockito.mock(ArtifactHandler.class);
        // The artifact handler reports zip as the packaging extension.
        Mockito.stub(artifactHandler.getExtension()).toReturn("zip");
        Mockito.stub(artifact.getArtifactHandler()).toReturn(artifactHandler);
        
        VersionRange versionRange = Mockito.mock(VersionRange.class);
        ArtifactVersion artifactVersion = Mockito.mock(ArtifactVersion.class);
        // The recommended version splits into major 1, minor 0 and incremental 0, matching the
        // "1.0" prefix of the version string.
        Mockito.stub(artifactVersion.getMajorVersion()).toReturn(1);
        Mockito.stub(artifactVersion.getMinorVersion()).toReturn(0);
        Mockito.stub(artifactVersion.getIncrementalVersion()).toReturn(0);
        
        Mockito.stub(versionRange.getRecommendedVersion()).toReturn(artifactVersion);
        Mockito.stub(artifact.getVersionRange()).toReturn(versionRange);
        
        Mockito.stub(artifact.getVersion()).toReturn("1.0-TEST");
        Mockito.stub(artifact.getArtifactId()).toReturn("TestArtifact");
        Mockito.stub(artifact.getGroupId()).toReturn("TestGroup");
        Mockito.stub(PROJECT_MOCK.getArtifact()).toReturn(artifact);
    }

}

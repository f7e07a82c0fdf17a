package com.dorvemex.maven.plugins.sonic.esb;

import static org.twdata.maven.mojoexecutor.MojoExecutor.artifactId;
import static org.twdata.maven.mojoexecutor.MojoExecutor.configuration;
import static org.twdata.maven.mojoexecutor.MojoExecutor.element;
import static org.twdata.maven.mojoexecutor.MojoExecutor.executeMojo;
import static org.twdata.maven.mojoexecutor.MojoExecutor.executionEnvironment;
import static org.twdata.maven.mojoexecutor.MojoExecutor.goal;
import static org.twdata.maven.mojoexecutor.MojoExecutor.groupId;
import static org.twdata.maven.mojoexecutor.MojoExecutor.name;
import static org.twdata.maven.mojoexecutor.MojoExecutor.plugin;
import static org.twdata.maven.mojoexecutor.MojoExecutor.version;

import com.dorvemex.maven.plugins.sonic.utils.FileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.maven.artifact.handler.ArtifactHandler;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.BuildPluginManager;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.codehaus.plexus.archiver.ArchiverException;
import org.codehaus.plexus.archiver.zip.ZipArchiver;
import org.codehaus.plexus.util.FileUtils;

/**
 * Packages a Sonic Connect artifact.
 */
@Mojo(name = "connect-package", requiresDependencyResolution = ResolutionScope.RUNTIME)
public class ConnectPackageMojo extends EsbPackageMojo {

    @Parameter(defaultValue = "${session}", readonly = true, required = true)
    private MavenSession session;

    @Component
    protected BuildPluginManager pluginManager;

    @Component(role = ArtifactHandler.class, hint = "connect")
    ArtifactHandler handler;

    /**
     * The file location (relative to the current maven module) containing
     * the spring.xml to be used for the connect CSAR.
     */
    @Parameter(defaultValue = "spring.xml")
    protected String connectSpringLocation;

    /**
     * Optionally, point to a location (relative to the current maven module)
     * for a properties file that is useful for the deployment of this artifact.
     * Default is ${project.artifactId}.properties.
     */
    @Parameter
    protected String connectPropertiesLocation;

    /**
     * Optionally, point to a location (relative to the current maven module)
     * of the PM/VM/OSBs.
     */
    @Parameter(defaultValue = ".services")
    protected String connectServicesFolder;


    @Override
    protected void doExecute() throws MojoExecutionException, MojoFailureException {
        // Order matters: the CSAR and properties file are written into lib first, then lib is
        // copied into the package directory, and only then does the inherited ESB packaging run,
        // so the package holds the fresh files.
        getLog().info("Packaging Sonic Connect artifact");

        // replace the artifact handler of the packaged project artifact
        project.getArtifact().setArtifactHandler(handler);

        // A MojoExecutionException is logged and rethrown wrapped; a MojoFailureException passes
        // through unchanged.
        try {
            createConnectFiles();
            copyLibFilesToPackageDir();
            super.doExecute();
        } catch (MojoExecutionException e) {
            getLog().error("Error packaging Sonic Connect artifact : " + e.getMessage(), e);
            throw new MojoExecutionException("Error packaging Sonic Connect artifact : ", e);
        }
    }

    private void copyLibFilesToPackageDir() throws MojoExecutionException {
        // Example: with project name P, lib goes to
        // target/sonicesb/packageXar/fileSystem/SonicFS/workspace/P/lib.
        String targetLibDir = getPackageXarDir() + "/SonicFS/workspace/" + getProjectName() + "/lib";
        try {
            FileUtilities.copyFiles(project.getBasedir() + "/lib", targetLibDir);
        } catch (Exception e) {
            e.printStackTrace();
            throw new MojoExecutionException("Error copy files from lib directory: " + e.getMessage(), e);
        }
    }

    /**
     * Creates a new CSAR archive containing the spring configuration, the .services files,
     * the wsdl and xsd files, the project jar and the jars from the lib directory, and
     * writes the merged properties to lib/${project.artifactId}.properties.
     *
     * @throws MojoExecutionException
     */
    protected void createConnectFiles() throws MojoExecutionException {
        // Both outputs share this stem, e.g. basedir/lib/P.csar and basedir/lib/P.properties.
        String packagedConnectFileTemplate = project.getBasedir() + "/lib/" + getProjectName() ;

        File connectCsarFile = new File(packagedConnectFileTemplate + ".csar");
        File connectPropertiesFile = new File(packagedConnectFileTemplate + ".properties");
        String baseDir = project.getBasedir().getAbsolutePath();

        // first delete previously generated artifacts
        connectCsarFile.getParentFile().mkdirs();
        // The delete results are not checked, so a file that does not exist yet is not an error.
        connectCsarFile.delete();
        connectPropertiesFile.delete();

        //now, put all of the dependencies into the lib directory
        refreshDependenciesInLib();

        try {
            // Entries are only collected here; nothing is written until createArchive.
            ZipArchiver za = new ZipArchiver();
            za.setDestFile(connectCsarFile);

            // add spring
            za.addFile(new File(baseDir, connectSpringLocation), "config/spring.xml");

            // add .services files
            String servicesDir = new File(baseDir, connectServicesFolder).getPath();
            // Paths stay relative to the services folder, e.g. sub/a.esbcamel becomes
            // .services/sub/a.esbcamel.
            String [] esbCamelFiles = FileUtilities.getFileList(servicesDir, "**/*.esbcamel"    , null);
            for (String fileName : esbCamelFiles) {
                File file = new File(servicesDir, fileName);
                za.addFile(file, ".services/" + fileName);
            }

            // add wsdl and xsd files from the base directory, retaining path structure
            String[] wsdlFileNames = FileUtilities.getFileList(baseDir, "**/*.wsdl,**/*.xsd", null);
            for (String fileName : wsdlFileNames) {
                // The entry name equals the path relative to basedir, e.g. wsdl/x.wsdl stays
                // wsdl/x.wsdl.
                za.addFile(new File(baseDir, fileName), fileName);
            }

            // add the actual JAR from target
            String jarFileName = project.getArtifactId() + "-" + project.getVersion() + ".jar";
            // The name is built as artifactId-version.jar, e.g. svc-1.0.jar, and the jar is taken
            // from the build directory, so the project jar has to be built before this goal runs.
            za.addFile(new File(project.getBuild().getDirectory(), jarFileName), jarFileName);

            // add all jar files from the lib directory
            String[] dependentJars = new String[]{"*.jar"};
            // Only *.jar directly in lib is matched, so the markers folder and the generated .csar
            // are not added.
            za.addDirectory(new File(baseDir, "lib"), dependentJars, null);

            za.createArchive();
        } catch (ArchiverException e) {
            throw new MojoExecutionException(e.getMessage(), e);
        } catch (IOException e) {
            throw new MojoExecutionException(e.getMessage(), e);
        }

        //now produce a properties file from the top level properties file and the properties files in the services directory
        SortedProperties completePropertyList = new SortedProperties();
        // Sorted keys give the stored file a stable order across builds, apart from the date line
        // that store writes.
        try{
            // default connect properties file name
            String connectProperties = connectPropertiesLocation != null ? connectPropertiesLocation : project.getArtifactId()+".properties";
            String[] topLevelPropertiesFileNames = FileUtilities.getFileList(baseDir, connectProperties , null);
            // add top level properties files from the base directory
            for (String fileName : topLevelPropertiesFileNames) {
                Properties props = new Properties();
                try (FileInputStream in = new FileInputStream(new File(baseDir, fileName))) {
                    props.load(in);
                }

                completePropertyList.putAll(props);
            }
            // add .services properties files
            String [] servicesPropertiesFileNames= FileUtilities.getFileList(new File(baseDir, connectServicesFolder).getAbsolutePath(), "**/*.properties", null);
            for (String fileName : servicesPropertiesFileNames) {
                Properties props = new Properties();
                try (FileInputStream in = new FileInputStream(new File(new File(baseDir, connectServicesFolder), fileName))) {
                    props.load(in);
                }

                // putAll overwrites, so a key in a services properties file replaces the same key
                // from a top-level file.
                completePropertyList.putAll(props);
            }
            // write "lib/" project.properties file
            try (FileOutputStream out = new FileOutputStream(new File(new File(baseDir, "lib"),project.getArtifactId()+".properties"))) {
                completePropertyList.store(out, "Generated by maven-sonicesb-plugin:connect-package");
            }

        } catch (FileNotFoundException e) {
            throw new MojoExecutionException(e.getMessage(), e);
        } catch (IOException e) {
            throw new MojoExecutionException(e.getMessage(), e);
        }
    }

    /**
     * Copies the runtime jar dependencies into the lib directory.  Dependencies in lib are used in the
     * final CSAR container folder.
     *
     * @throws MojoExecutionException
     */
    private void refreshDependenciesInLib() throws MojoExecutionException {
        // Markers live inside lib. Deleting them afterwards keeps them out of lib, which is later
        // copied into the package.
        String libDirName = project.getBasedir() + "/lib/";
        final File markersDirectory = new File( libDirName, "markers" );
        //remove all existing files in the lib directory
        FileUtilities.deleteFilesInDir(project.getBasedir() + "/lib/", "*", "");

        // Copies runtime-scope jar dependencies flat into lib, with no repository layout or type
        // subfolders.
        executeMojo(
                plugin(
                        groupId("org.apache.maven.plugins"),
                        artifactId("maven-dependency-plugin"),
                        version("2.7")
                ),
                goal("copy-dependencies"),
                configuration(
                        element(name("outputDirectory"), project.getBasedir() + "/lib"),
                        element(name("includeScope"), "runtime"),
                        element(name("markersDirectory"), markersDirectory.getAbsolutePath()),
                        element(name("includeTypes"), "jar"),
                        element(name("useRepositoryLayout"), "false"),
                        element(name("useSubDirectoryPerType"), "false")
                ),
                executionEnvironment(
                        project,
                        session,
                        pluginManager
                )
        );

        // remove the markers' directory
        try
        {
            // A failure to remove the markers is only logged and does not stop the build.
            FileUtils.deleteDirectory( markersDirectory );
        }
        catch ( IOException e )
        {
            getLog().error( e );
        }
    }

    /**
     * Properties whose keys are enumerated in sorted order, so that stored files are sorted.
     */
    @SuppressWarnings("unchecked")
    class SortedProperties extends Properties {
        /**
         * Copies all keys into a Vector and sorts them by natural order. The keys must be mutually
         * Comparable, which holds for the String keys loaded from files.
         */
        @Override
        public Enumeration keys() {
            Enumeration keysEnum = super.keys();
            Vector keyList = new Vector();
            while (keysEnum.hasMoreElements()) {
                keyList.add(keysEnum.nextElement());
            }
            Collections.sort(keyList);
            return keyList.elements();
        }
    }
}

package com.dorvemex.maven.plugins.sonic;

import com.dorvemex.maven.plugins.sonic.utils.DependencyAnalyzer;
import com.dorvemex.maven.plugins.sonic.utils.RegexUtil;

import java.io.File;
import java.io.IOException;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.xml.XmlStreamReader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;

public abstract class AbstractSonicMojo extends AbstractMojo {


    //Fields----------------------------------------------------------------------------------------------------------

    /**
     * Returns a file reference for the folder that was / will be used for keeping generated topologies.
     * <p>
     * This defaults to the <code>outputDirectory/sonicesb/topology</code> sub-folder, where <code>outputDirectory</code>
     * will be <code>target/</code> usually (unless sub-classes override the {@link #getOutputDirectory()} method).
     * </p>
     * 
     * @return a file reference pointing to the folder used for keeping generated topologies.
     */
    protected File getTargetTopologyDir() {
        // The path is resolved against the build directory, not the working directory.
        return new File(getOutputDirectory(), "sonicesb/topology");
    }
    


    private String sdmDirName = "sdm";

    @Parameter
    private boolean includeVersionInXarName;

    @Parameter
    private String sonicFSProjectRoot;

    @Parameter
    private String sonicFSProjectDir;

    @Parameter
    protected String defaultTopologyPrefix;

    @Parameter(defaultValue = "ESBResources")
    private String sonicFSResourcesRoot;



    @Parameter(property = "project")
    protected MavenProject project;

    private String systemTempDir = null;

    private String pluginTempDir = null;

    @Parameter(defaultValue = "${project.basedir}/src/main/resources")
    protected File sonicesbSourceDirectory;
    
    @Parameter(defaultValue = "${project.basedir}/src/test/resources")
    protected File sonicesbTestSourceDirectory;
    
    @Parameter(defaultValue = "${project.build.outputDirectory}/sonicesb/generated")
    protected File sonicesbGeneratedSourceDirectory;

    private String projectName = null;

    // names of xar sub-directories
    protected static final String XARS_DIR_NAME = "xars";
    protected static final String TAILOR_DIR_NAME = "tailor";
    protected static final String SDM_SNIPPET_DIR_NAME = "sdm-snippets";

    /**
     * Text to attach to the generated xar file.
     * <p>
     *  For example, setting the classifier with the value 'client' would generate a xar file named as <code>${project.build.finalName}-client.xar</code>
     * </p>
     * <p>
     *  If this property is not set, then the generated xar file would be named as <code>${project.build.finalName}.xar</code>
     * </p>
     */
    @Parameter(property="classifier")
    private String classifier;


    //Methods---------------------------------------------------------------------------------------------------------

    /**
     * Gets this plug-in's {@link Mojo} parameter representing the maven project's group id.
     * 
     * @return the maven project's group id.
     */
    protected String getGroupId() {
        return project.getGroupId();
    }

    /**
     * Gets this plug-in's {@link Mojo} parameter representing the maven project's artifact id.
     * 
     * @return the maven project's artifact id.
     */
    protected String getArtifactId() {
        return project.getArtifactId();
    }

    /**
     * Gets this plug-in's {@link Mojo} parameter representing the maven project's version descriptor.
     * 
     * @return this maven project's version descriptor.
     */
    protected String getVersion() {
        return project.getVersion();
    }
        
    /**
     * 
     * @return the final assembly name (i.e. without the binary suffix, such as .xar) 
     */
    protected String getFinalAssemblyBaseName() {
        return getFinalAssemblyBaseName(includeVersionInXarName);
    }
    
    /**
     * 
     * @param includeVersion - indicates whether the <code>${version}</code> of this artifact should be part of the xar Name.
     * @return the final assembly name (i.e. without the binary suffix, such as .xar), with the classifier appended if set.
     */
    protected String getFinalAssemblyBaseName(boolean includeVersion) {
    	String classifierSuffix = "";
    	// A non-blank classifier without a leading dash gets one, so "client" becomes "-client". A
    	// blank classifier, or one that already starts with "-", is appended as is.
    	if ( getClassifier() != null ) {
    		if ((getClassifier().trim().length() > 0) 
    				&& !getClassifier().startsWith("-")){
    			classifierSuffix = "-" + getClassifier();
    		} else {
    			classifierSuffix = getClassifier();
    		}
        }
        
        String result = project.getBuild().getFinalName();
        // Without the version, the artifact id is used in place of the build final name, so any
        // finalName customisation is dropped as well.
        if(!includeVersion){
            result = project.getArtifact().getArtifactId();
        }
        return result + classifierSuffix;
    }
    
    /**
     * 
     * @return the final assembly file name (i.e. with the binary/packaging suffix, such as .xar)
     */
    protected String getFinalAssemblyFileName() {
    	String extension = project.getArtifact().getArtifactHandler().getExtension();
    	// Falls back to the packaging when the artifact handler gives no extension. The file name
    	// always uses the versioned base name, whatever includeVersionInXarName says.
    	if((extension == null) || ("".equals(extension))){
    		extension = project.getPackaging();
    	}
        return getFinalAssemblyBaseName(true) + "." + extension;
    }
    
    /**
     * @return the base output directory for this project.
     */
    protected String getOutputDirectory(){
        return project.getBuild().getDirectory();
    }
    
    /**
	 * @return the target dependency folder.
	 */
	protected String getDependencyDirectory() {
		return getOutputDirectory() + "/sonicesb/dependency";
	}
    
	/**
	 * @return the target test dependency folder.
	 */
	protected String getTestDependencyDirectory() {
		return getOutputDirectory() + "/sonicesb/testDependency";
	}
    /**
     * @return a reference to the directory used as source for esb artifacts, configuration files and others.
     */
    protected File getSonicEsbSourceDirectory() {
        return sonicesbSourceDirectory;
    }

    /**
     * @return a reference to the directory used as source for test esb artifacts, configuration files and others.
     */
    protected File getSonicEsbTestSourceDirectory() {
        return sonicesbTestSourceDirectory;
    }   
    
	/**
	 * @return the project name.
	 */
	protected String getProjectName() {
	    File projectFile = null;
		// The name is resolved once per mojo instance and cached. An Eclipse .project file wins,
		// and otherwise it is "artifactId-version".
		if (projectName == null){
			try {
			    projectFile = new File(project.getBasedir(), ".project");
				if(projectFile.exists() && projectFile.isFile() && projectFile.canRead()){
					XmlStreamReader reader = new XmlStreamReader(projectFile);
					Xpp3Dom projectDom = Xpp3DomBuilder.build(reader);
					projectName = projectDom.getChild("name").getValue();
				}
			} catch (Exception e){
			    // projectFile is set before any call that can throw here, so it is not null in
			    // this handler. A .project with no name element lands here too and falls back to
			    // the default.
			    getLog().warn("Cannot read project file: " + projectFile.getAbsolutePath(), e);
			} finally{
				if(projectName == null){
					projectName = project.getArtifactId() + "-"+getVersion();
				}
			}
			
			getLog().debug("Resolved project name to: " + projectName);
		}
		
	    return projectName;
	}
	
	@Override
	public final void execute() throws MojoExecutionException, MojoFailureException {
		//set plugin execution environment
		getLog().info("=========================================================================");
		getLog().info("Executing Mojo : " + this.getClass().getName());
		getLog().info("Project        : " + getArtifactId());
		getLog().info("Group          : " + getGroupId());
		getLog().info("Version        : " + getVersion());
		getLog().info("Project Name   : " + getProjectName());
		getLog().info("Source         : " + getSonicEsbSourceDirectory().getAbsolutePath());
		getLog().info("Build          : " + getOutputDirectory());
		getLog().info("BaseDirectory  : " + project.getBasedir());
		getLog().info("SonicFS dir    : " + getSonicFSProjectDir());
		setPluginTempDir();
		
		try {
			//execute mojo's custom code
			doExecute();
		} finally {
			//restore plugin's environment
			resetTempDir();
		}
		
		getLog().info("======================= Mojo finished ===================================");
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Abstract methods
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * This is the method that should be overriden on sub-classes to implement custom plug-in goal behavior.
	 */
	protected abstract void doExecute() throws org.apache.maven.plugin.MojoExecutionException, org.apache.maven.plugin.MojoFailureException;

	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Mojo parameters read from configuration
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
     * 
     * @return the ESB version to use, as read from the maven project's <code>esb.version</code> property, or 14.0 if not present.
     */
    protected String getESBVersion(){
        return project.getProperties().getProperty("esb.version", "14.0");
    }
    
    protected String getSonicFSProjectRoot() {
        return sonicFSProjectRoot;
    }
    
    protected String getSonicFSProjectDir() {
        // Defaults are filled in lazily on first call and kept in the fields, so later calls to
        // getSonicFSProjectRoot see "ESBArtifacts" as well.
        if (sonicFSProjectRoot == null) {
            sonicFSProjectRoot = "ESBArtifacts";
        }
        if (sonicFSProjectDir == null) {
            sonicFSProjectDir = "#{" + project.getGroupId() + "}/" + project.getArtifactId() + "/" + project.getVersion();
        }
        // Every "." in the configured dir becomes "/", group id included. For example, group
        // "a.b", artifact "x" and version "1.0" give "ESBArtifacts/#{a/b}/x/1/0". A "/" is added
        // only when the root does not already end with one.
        return sonicFSProjectRoot + (sonicFSProjectRoot.endsWith("/") ? "" : "/") + RegexUtil.applyReplaceFunction(sonicFSProjectDir, ".", "/");
    }

    protected String getSonicFSResourcesDir() {
        return sonicFSResourcesRoot;
    }

    protected String getSDMDir() {
        return getOutputDirectory() + "/" + sdmDirName;
    }

	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Temporary folder management
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void setPluginTempDir(){
        systemTempDir = System.getProperty("java.io.tmpdir");
        String pluginDirName = getGroupId() + "--" + getArtifactId() + "--" + getVersion();
        // The directory name joins a hash of the group, artifact and version with the current
        // time, so builds of different projects, or repeated runs of one project, get distinct
        // folders under the system temp dir.
        pluginDirName = "mvnesbplugin" + pluginDirName.hashCode() + System.currentTimeMillis();
        File f = new File(systemTempDir,pluginDirName);
        f.mkdirs();
        pluginTempDir = f.getAbsolutePath();
        // From here until resetTempDir runs, java.io.tmpdir in this JVM points at the plugin
        // folder, so temporary files made by any code during doExecute land in it and are deleted
        // afterwards.
        System.setProperty("java.io.tmpdir", pluginTempDir);
    }

    private void resetTempDir(){
        // The property is restored before the delete is attempted, so a failed delete still leaves
        // the system temp dir in effect.
        System.setProperty("java.io.tmpdir", systemTempDir);
        getLog().debug("Deleting directory : " + pluginTempDir);
        try{
            FileUtils.deleteDirectory(new File(pluginTempDir));
        } catch (IOException ioe){
            getLog().warn("Temporary directory could not be deleted: " + pluginTempDir);
        }
    }
    
	protected String getSonicEsbSourceDirectoryFromBase() {
		// Strips the base directory prefix and normalises Windows separators, giving a path such
		// as "/src/main/resources" relative to the project.
		return getSonicEsbSourceDirectory().getAbsolutePath().replace(project.getBasedir().getAbsolutePath(), "").replaceAll("\\\\", "/");
	}
	
    protected String getClassifier() {
        return classifier;
    }
    
	protected String getPackageXarDir() {
		return getOutputDirectory() + "/sonicesb/packageXar/fileSystem";
	}
    
	protected String getPackageXarFileDir() {
		return getOutputDirectory()+ File.separator + "sonicesb" + File.separator + "packageXar";
	}
	
	protected String getInlineESBDir() {
		return getOutputDirectory() + "/sonicesb/packageXar/inlineSystem";
	}


    /**
     * Copies the unpackaged dependency jar files into the SonicFS resources folder of the xar file system.
     */
    protected void copyJarFiles() throws Exception {
        getLog().info("Copying jar files into xar archive ...");

        DependencyAnalyzer da = new DependencyAnalyzer(
                            getDependencyDirectory());

        for(String jarFile : da.getUnpackagedJarFiles()){
            getLog().info("Copying: " + getDependencyDirectory() + "/" + jarFile);
            File src = new File(da.getJarDependencyDir(), jarFile);
            // Jars go to SonicFS/<resources dir>/<jar> under the package xar folder. If the
            // resources root is unset, the path segment reads "null".
            File dest = new File(getPackageXarDir(),"SonicFS/"+getSonicFSResourcesDir()+"/" + jarFile);
            FileUtils.copyFile(src, dest);
        }
        
        getLog().debug("Leaving copyJarFile");
    }

}

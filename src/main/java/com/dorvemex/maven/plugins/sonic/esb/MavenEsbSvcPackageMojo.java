package com.dorvemex.maven.plugins.sonic.esb;

import com.dorvemex.maven.plugins.sonic.sdm.container.impl.DefaultServiceType;
import com.dorvemex.maven.plugins.sonic.utils.FileUtilities;
import com.progress.sonic.utilities.esb.admin.ESBAdmin;
import com.progress.sonic.utilities.esb.admin.ESBArtifactCopyJob;
import com.progress.sonic.utilities.esb.admin.EndpointAdmin;
import com.progress.sonic.utilities.esb.admin.ServiceAdmin;
import com.progress.sonic.utilities.mfutils.MFUtils;
import com.progress.sonic.utilities.mfutils.NullArtifactNotificationListener;
import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.artifact.ESBArtifact;
import com.bradetec.deploy.artifact.SonicFSArtifact;
import com.bradetec.deploy.storage.FileArtifactStorage;
import com.bradetec.deploy.tools.common.ExportPropertiesArtifact;
import com.bradetec.esb.mgmtapi.config.IEndpointConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import no.geosoft.cc.util.SmartTokenizer;

import org.apache.maven.artifact.handler.ArtifactHandler;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProjectHelper;
import org.codehaus.plexus.archiver.Archiver;
import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.xml.XmlStreamReader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;

/**
 * Creates an ESB Service Type archive file (.jar).
 **/
@Mojo(name = "esbstyp-package")
public class MavenEsbSvcPackageMojo extends EsbPackageMojo
{
   private static final int DOMAIN_PING_TIMEOUT = 1000;

   /**
    * Maven ProjectHelper
    * 
    * 
    */
   @Component
   MavenProjectHelper projectHelper;

   /**
    */
   @Component(role = ArtifactHandler.class, hint = "esbstyp")
   ArtifactHandler handler;

   /**
    * The container classpath pattern. This will be a regular expression pattern that determines which jar files should go on the container classpath.
    * 
    */
   @Parameter
   private String ctClasspathPattern = null;

   /**
    * The jars which should ALWAYS go on the container classpath, separated by the OS specific classpath separator.
    * 
    */
   @Parameter
   private String ctPrependClasspath = null;

   /**
    * The service type classpath pattern. This will be a regular expression pattern that determines which jar files should go on the service type classpath.
    * 
    */
   @Parameter
   private String typeClasspathPattern = null;

   /**
    * The jars which should ALWAYS go on the service type classpath, separated by the OS specific classpath separator.
    * 
    */
   @Parameter
   private String typePrependClasspath = null;

   /**
    * The jars which should ALWAYS go on the instance classpath, separated by the OS specific classpath separator.
    * 
    */
   @Parameter
   private String instancePrependClasspath = null;

   /**
    * The OS specific classpath separator, defaults to System.getProperty( "path.separator" ).
    * 
    */
   @Parameter(defaultValue = "${path.separator}")
   private String classpathSeparator;

   /**
    * The instance classpath compiling style, defaults to false.
    * 
    */
   @Parameter(defaultValue = "false")
   private boolean instanceSelfFirst;

   /**
    * The type classpath compiling style, defaults to false.
    * 
    */
   @Parameter(defaultValue = "false")
   private boolean typeSelfFirst;




   @Override
   protected void doExecute() throws MojoExecutionException, MojoFailureException
   {
      getLog().info("Packaging ESB ServiceType ...");

      project.getArtifact().setArtifactHandler(handler);
      getLog().debug(project.getArtifact().getArtifactHandler().getLanguage());

      try
      {
         createJarFile();

         super.doExecute();
      }
      catch (MojoExecutionException e)
      {
         getLog().error("Error packaging ESB Service Type : " + e.getMessage(), e);
         throw new MojoExecutionException("Error packaging ESB Service Type : ", e);
      }
   }

   private File createJarFile() throws MojoExecutionException
   {
      try
      {
         String jarFileName =
            getPackageXarDir() + "/SonicFS/" + getSonicFSResourcesDir() + "/" + getGroupId().replaceAll("\\.", "/") + "/" + getArtifactId() + "/" + getVersion() + "/"
               + getFinalAssemblyBaseName() + ".jar";

         File jarFile = new File(jarFileName);
         jarFile.getParentFile().mkdirs();

         // copy resources
         FileUtilities.copyFiles(project.getBasedir() + "/src/main/resources", getOutputDirectory() + "/classes");

         // create archive
         Archiver archiver = archiverManager.getArchiver(jarFile);

         archiver.setDestFile(jarFile);

         archiver.addDirectory(new File(getOutputDirectory() + "/classes"));

         archiver.createArchive();

         return jarFile;
      }
      catch (Exception e)
      {
         throw new MojoExecutionException("Error creating ESB Servicetype Jar file", e);
      }


   }

   @Override
   protected File createXarFile() throws Exception
   {
      String xarDir = getPackageXarDir();
      new File(xarDir).mkdirs();

      try
      {
         boolean connectedToDS = false;
         EndpointAdmin endpointAdmin = null;
         ServiceAdmin serviceAdmin = null;

         // A failed ping is not fatal: the xar is still built from local files, and every Domain
         // import below is skipped because connectedToDS stays false.
         if (!MFUtils.pingDomain(getManagementUrl(), DOMAIN_PING_TIMEOUT))
         {
            getLog().warn("Could not connect to Sonic Domain at " + getManagementUrl());
         }
         else
         {
            connectedToDS = true;
            ESBAdmin esbAdmin = getMFUtils().getESBAdmin();
            serviceAdmin = new ServiceAdmin(esbAdmin.getEsbApi());
            endpointAdmin = new EndpointAdmin(esbAdmin.getEsbApi());
         }

         ArrayList<IArtifact> serviceTypes = new ArrayList<IArtifact>();

         try
         {
            StringBuffer buf = new StringBuffer();
            // Service type properties and icons are copied into all three SonicFS property
            // folders. The per-type lookup further down reads only from the unversioned one.
            buf.append("SonicFS/System/SonicESB/7.0/properties/servicetypes");
            buf.append(",");
            buf.append("SonicFS/System/SonicESB/7.5/properties/servicetypes");
            buf.append(",");
            buf.append("SonicFS/System/SonicESB/properties/servicetypes");

            // Copy service type properties, icons and esbstyp files into the xar directory
            FileUtilities.copyFiles(getSonicEsbSourceDirectory().getAbsolutePath(), xarDir, "**/*.properties,**/*.gif,**/*.xml", null, buf.toString(), true);
            // Copies the .esbstyp files into ESB/ServiceTypes. The loop below renames each one to
            // "<name>.xml", using the name attribute of its root element rather than the source
            // file name.
            FileUtilities.copyFiles(getSonicEsbSourceDirectory().getAbsolutePath(), xarDir, "**/*.esbstyp", null, "ESB/ServiceTypes", true);

            for (String srcFile : FileUtilities.getFileList(xarDir, "**/*.esbstyp", null))
            {
               File svcFile = new File(xarDir, srcFile);
               Xpp3Dom svcDom = Xpp3DomBuilder.build(new XmlStreamReader(svcFile));
               String svcName = svcDom.getAttribute("name");

               serviceTypes.add(new ESBArtifact(ESBArtifact.SERVICE_TYPE, svcName));

               File destFile = new File(svcFile.getParentFile(), svcName + ".xml");

               // An existing target is replaced; a failed rename fails the build, since neither
               // the Domain import nor injectServiceClasspath (which lists only *.xml) would see
               // the file.
               FileUtils.rename(svcFile, destFile);


               // Import ESB Service Type into local DS if possible
               if (connectedToDS)
               {
                  File serviceTypePropertiesFile = new File(xarDir + "/SonicFS/System/SonicESB/properties/servicetypes", svcName + ".properties");
                  Properties serviceTypeProperties = new Properties();
                  try (FileInputStream in = new FileInputStream(serviceTypePropertiesFile))
                  {
                     serviceTypeProperties.load(in);
                  }
                  // With no type.defaultInstance entry, the instance shares the type name. For a
                  // type named "Foo" the endpoint becomes "Foo.Entry".
                  String serviceTypeInstance = serviceTypeProperties.getProperty("type.defaultInstance", svcName);

                  getLog().info("Importing '" + svcName + "' ESB Service Type in Sonic Domain");
                  serviceAdmin.importServiceType(destFile, serviceTypePropertiesFile, true);

                  String endpoint = serviceTypeInstance + ".Entry";

                  // endpoint always ends in ".Entry", so this check never fails.
                  if (endpoint != null && !endpoint.isEmpty())
                  {
                     if (!endpointAdmin.isEndpointExisting(endpoint))
                     {
                        getLog().info("Creating '" + endpoint + "' endpoint in Sonic Domain for ESB Service Type " + svcName);
                     }

                     // createTopicEndpoint and createServiceTypeConfig run whether or not the
                     // endpoint or config already exists. The existence checks only decide whether
                     // a creation message is logged.
                     IEndpointConfig endpointConfig = endpointAdmin.createTopicEndpoint(endpoint);

                     if (!serviceAdmin.isServiceConfigExisting(serviceTypeInstance))
                     {
                        getLog().info("Creating '" + serviceTypeInstance + "' service config in Sonic Domain for ESB Service Type " + svcName);
                     }

                     serviceAdmin.createServiceTypeConfig(serviceTypeInstance, svcName, endpointConfig, false);
                  }
               }


            }
         }
         catch (Exception e)
         {
            throw new MojoExecutionException("Error copying files", e);
         }

         // add classpath entries
         injectServiceClasspath(xarDir);

         // only when service types were found
         if (serviceTypes.size() > 0)
         {
            try
            {
               FileArtifactStorage fas = new FileArtifactStorage();
               fas.addNotificationListener(new NullArtifactNotificationListener());
               fas.setRoot(xarDir);

               ExportPropertiesArtifact expProperties = new ExportPropertiesArtifact();
               expProperties.addRoot(new SonicFSArtifact("/"));
               expProperties.addRoot(serviceTypes.toArray(new ESBArtifact[0]));
               expProperties.addIgnore(new SonicFSArtifact("workspace/"));

               if (connectedToDS)
               {
                  // copy exported service types into local repository
                  new ESBArtifactCopyJob(fas, getMFUtils().getDSArtifactStorage(), expProperties, false).copy();

                  getLog().info("ESB Service type imported into local DS");
               }

            }
            catch (Exception e)
            {
               // A failed copy into the local DS is only logged. The xar is still created.
               getLog().error("Failed to import ESB Service Type into local DS", e);
            }
         }
      }
      finally
      {
         // Runs even when copying threw, so an opened connection is always released before the
         // xar is built; none is opened when the ping failed.
         if (mfUtils != null)
         {
            mfUtils.cleanup();
         }
      }

      return super.createXarFile();
   }

   @Override
   protected String getXarExcludePatterns()
   {
      if (xarExcludes != null)
      {
         return xarExcludes;
      }

      return super.getXarExcludePatterns() + ",**/ServiceTypes/*";
   }


   /*
    * Injects service classpath entries into the service type files
    * 
    * @param _xarDir the xar file directory
    */
   private void injectServiceClasspath(String _xarDir) throws MojoExecutionException
   {
      getLog().info("Setting Service Type classpath ...");

      // get all jars
      String[] jarFiles = FileUtilities.getFileList(_xarDir + "/SonicFS", "**/*.jar", null);

      List <String>instanceJars = new ArrayList <String>();
      List <String>typeJars = new ArrayList <String>();
      List <String>ctJars = new ArrayList <String>();

      if (typePrependClasspath != null)
      {
         SmartTokenizer st = new SmartTokenizer(typePrependClasspath, classpathSeparator);
         while (st.hasMoreTokens())
         {
            typeJars.add(st.nextToken());
         }
      }

      if (instancePrependClasspath != null)
      {
         SmartTokenizer st = new SmartTokenizer(instancePrependClasspath, classpathSeparator);
         while (st.hasMoreTokens())
         {
            instanceJars.add(st.nextToken());
         }
      }

      if (ctPrependClasspath != null)
      {
         SmartTokenizer st = new SmartTokenizer(ctPrependClasspath, classpathSeparator);
         while (st.hasMoreTokens())
         {
            ctJars.add(st.nextToken());
         }

      }

      for (int i = 0; i < jarFiles.length; i++)

      {
         // jarFiles only includes paths relative to the SonicFS directory
         String jar = jarFiles[i].replaceAll("\\\\", "/");

         getLog().debug("TBO: Jar File: " + jar);
         // add jars matching type classpath pattern

         if (typeClasspathPattern != null)
         {
            getLog().debug("The Type Classpath Pattern = " + typeClasspathPattern);

            // String.matches must match the whole path relative to SonicFS, not a part of it. For
            // example, "lib/.*\.jar" matches "lib/a.jar" but not "x/lib/a.jar".
            if (jar.matches(typeClasspathPattern))
            {
               getLog().debug("there is a match");
               typeJars.add("sonicfs:///" + jar);
               // Clearing jar gives each jar exactly one classpath. The type pattern wins over the
               // container pattern, and anything left over goes to the instance classpath.
               jar = null;
            }
            else
            {
               getLog().debug("THERE IS NO MATCH");
            }
         }

         // add jars matching container classpath pattern
         if (jar != null && ctClasspathPattern != null && jar.matches(ctClasspathPattern))
         {
            ctJars.add("sonicfs:///" + jar);
            jar = null;
         }

         // all other jars go on instance classpath
         if (jar != null)
         {
            instanceJars.add("sonicfs:///" + jar);
         }
      }

      // Lists only the top-level *.xml files in ESB/ServiceTypes. Every service type there gets
      // the same three classpath lists.
      String svcTypeDir = getPackageXarDir() + "/ESB/ServiceTypes";
      String[] stFiles = FileUtilities.getFileList(svcTypeDir, "*.xml", null);
      for (String stFileName : stFiles)
      {
         getLog().debug("TBO: File Name: " + stFileName);
         // load service type
         DefaultServiceType st = new DefaultServiceType();
         File stFile = new File(svcTypeDir, stFileName);

         try
         {
            st.load(new FileInputStream(stFile));
            getLog().debug("TBO: File Loaded");

            st.setInstanceClasspath(instanceJars, instanceSelfFirst);
            getLog().debug("TBO: Instance Classpath Set");
            st.setTypeClasspath(typeJars, typeSelfFirst);
            getLog().debug("TBO: Type Classpath Set");
            st.setContainerClasspath(ctJars);
            getLog().debug("TBO: File Container Path Set");
            st.save(stFile);
         }
         catch (Exception e)
         {
            throw new MojoExecutionException(e.getMessage(), e);
         }
      }
   }


}

/*
 * Extends the ESB mojo base with Sonic domain connection settings and build-time helpers.
 * doExecute extracts the XSD schema resources for the running ESB major.minor version from the
 * plugin classpath into a temp folder and points the com.bradetec.xq.home system property at that
 * folder. getMFUtils builds one MFUtils on first use from the four overridable connection getters
 * and caches it in a shared field. addExportIgnoresForDependencies fills an export-properties
 * artifact's ignore list from four sources in turn: artifacts inside the dependency XARs, fixed
 * Sonic Connect library paths, fixed DXSI library paths, and the dependency jars placed under the
 * SonicFS resources directory.
 */
package com.dorvemex.maven.plugins.sonic.esb;

import com.dorvemex.maven.plugins.sonic.utils.DependencyAnalyzer;
import com.dorvemex.maven.plugins.sonic.utils.FileUtilities;
import com.progress.sonic.utilities.esb.admin.XarAnalyzer;
import com.progress.sonic.utilities.mfutils.MFUtils;
import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.artifact.ArtifactFactory;
import com.bradetec.deploy.tools.common.ExportPropertiesArtifact;
import com.bradetec.xqimpl.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Parameter;

public abstract class AbstractESBConnectMojo extends AbstractESBMojo {

	@Parameter(defaultValue = "${project.build.testOutputDirectory}/sonicesb/generated")
	protected File testableDeployGenSrcDir;

	@Parameter(defaultValue = "${project.artifactId}.esbsvc")
	protected String connectServiceLocation;

	@Parameter
	protected String wadlFiles;

	@Parameter
	protected String wadlPackage;

	@Parameter
	protected String wadlBaseUrl;

	@Parameter(defaultValue = "${project.build.directory}/generated-test-sources/sonicesb")
	protected File targetGenTestSrcDir;

	/**
	 * Has no default; its value is inserted into each DXSI library path built by
	 * addExportIgnoresForDependencies.
	 */
	@Parameter
	private String dxsiVersion;

	/**
	 * These four values are read only through the getters below, so a subclass can supply
	 * credentials another way by overriding those getters.
	 */
	@Parameter(defaultValue = "${sonic.domain}")
	private String domain;

	@Parameter(defaultValue = "${sonic.user}")
	private String user;

	@Parameter(defaultValue = "${sonic.password}")
	private String password;

	@Parameter(defaultValue = "${sonic.management.url}")
	private String mgmtUrl;

	/**
	 * Stays null until the first getMFUtils call, after which that same instance is returned on
	 * every call.
	 */
	protected MFUtils mfUtils = null;

	/**
	 * The getters are called when the cached instance is created, so changing their results after
	 * the first call has no effect on the cached connection; the password is masked in the log.
	 */
	protected MFUtils getMFUtils() throws MojoExecutionException {
		if (mfUtils == null) {
			getLog().info("Connecting to Sonic Domain ...");
			getLog().debug("Domain: " + getDomainName());
			getLog().debug("ManagementURL: " + getManagementUrl());
			getLog().debug("User: " + getAdminUser());
			getLog().debug("Password: ********");

			mfUtils = new MFUtils(getDomainName(), getManagementUrl(), getAdminUser(), getAdminPassword());
		}
		return mfUtils;
	}

	/**
	 * Returns the injected value; the throws clause lets an overriding subclass fail while
	 * resolving it.
	 */
	protected String getDomainName() throws MojoExecutionException {
		return domain;
	}

	protected String getAdminUser() throws MojoExecutionException {
		return user;
	}

	protected String getAdminPassword() throws MojoExecutionException {
		return password;
	}

	protected String getManagementUrl() throws MojoExecutionException {
		return mgmtUrl;
	}

	@Override
	protected void doExecute() throws MojoExecutionException, MojoFailureException {
		exportXQHome();
	}

	private void exportXQHome() {
		try {
			// The version is used both in the temp folder name and in the classpath resource path,
			// so each ESB version gets its own extracted copy.
			final String xqVersion = Version.getMajorMinorVersion();

			final String tmpDir = System.getProperty("java.io.tmpdir");
			final File pluginTmp = new File(tmpDir, "sonicesb-maven-plugin");
			final File xsdTmp = new File(pluginTmp, "ESB" + xqVersion);
			// Extraction happens only when the versioned folder is absent; later builds on the
			// same machine reuse it.
			if (!xsdTmp.exists()) {
				getLog().debug("Exporting XSD files to " + xsdTmp.getAbsolutePath());
				final String path = "ESB/schema/" + xqVersion + "/";

				final String[] schemas = getResourceListing(path);

				final File outputDir = new File(xsdTmp, "schema");
				outputDir.mkdirs();

				for (String file : schemas) {
					exportResource(path, file, outputDir);
				}
			}
			// Set on every run, including runs where extraction was skipped.
			System.setProperty("com.bradetec.xq.home", xsdTmp.getAbsolutePath());

		} catch (Exception e) {
			// Checked exceptions are wrapped unchecked, so they do not surface as
			// MojoExecutionException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns tailoring-file Name
	 * 
	 * @return
	 */
	protected String getRulesFileName() {
		// For example, a base name of "orders-1.0" yields "orders-1.0-Tailoring.xml".
		return getFinalAssemblyBaseName() + "-Tailoring.xml";
	}

	/**
	 * Adds the artifacts of the dependencies and the Sonic Connect / DXSI
	 * libraries to the export ignore list
	 * 
	 * @param _expProps
	 */
	protected void addExportIgnoresForDependencies(final ExportPropertiesArtifact _expProps) {
		// Each DXSI path embeds the configured dxsiVersion directly.
		final String[] dxsiIgnoreList = { "System/DataXtend/" + dxsiVersion + "/lib/commons-beanutils.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/commons-codec.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/commons-collections.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/commons-httpclient.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/commons-io-2.0.1.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/commons-jxpath.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/commons-lang.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/commons-vfs.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/jta.jar", "System/DataXtend/" + dxsiVersion + "/lib/saaj-api.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/saaj-impl.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/antlr.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/velocity.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/jsr173_1.0_api.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/javassist.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/hibernate3.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/empty.jar", "System/DataXtend/" + dxsiVersion + "/lib/ehcache.jar",
				"System/DataXtend/" + dxsiVersion + "/lib/dom4j.jar", "System/DataXtend/" + dxsiVersion + "/lib/c3p0.jar" };

		// The Connect paths keep the literal %VERSION% token as written and are passed to the
		// artifact factory unchanged.
		final String[] connectIgnoreList = { "System/SonicESB/%VERSION%/lib/esb_connect.jar",
				"System/SonicESB/%VERSION%/lib/spring-context-support.jar",
				"System/SonicESB/%VERSION%/lib/spring-jms.jar", "System/SonicESB/%VERSION%/lib/spring-tx.jar",
				"System/SonicESB/%VERSION%/lib/spring-web.jar", "System/SonicESB/%VERSION%/lib/asm.jar",
				"System/SonicESB/%VERSION%/lib/camel-cxfjetty.jar",
				"System/SonicESB/%VERSION%/lib/camel-sonicesb.jar",
				"System/SonicESB/%VERSION%/lib/connect-datacontenthandlers.jar",
				"System/SonicESB/%VERSION%/lib/connect-security.jar", "System/SonicESB/%VERSION%/lib/jaxb-impl.jar",
				"System/SonicESB/%VERSION%/lib/jaxb-xjc.jar", "System/SonicESB/%VERSION%/lib/saaj-impl.jar",
				"System/SonicESB/%VERSION%/lib/commons-codec.jar", "System/SonicESB/%VERSION%/lib/commons-collections.jar",
				"System/SonicESB/%VERSION%/lib/commons-httpclient.jar", "System/SonicESB/%VERSION%/lib/commons-lang.jar",
				"System/SonicESB/%VERSION%/lib/commons-logging-api.jar", "System/SonicESB/%VERSION%/lib/jsr311-api.jar",
				"System/SonicESB/%VERSION%/lib/jaxb-api.jar", "System/SonicESB/%VERSION%/lib/saaj-api.jar",
				"System/SonicESB/%VERSION%/lib/jaxen.jar", "System/SonicESB/%VERSION%/lib/abdera-core.jar",
				"System/SonicESB/%VERSION%/lib/abdera-extensions-json.jar",
				"System/SonicESB/%VERSION%/lib/abdera-extensions-main.jar", "System/SonicESB/%VERSION%/lib/abdera-i18n.jar",
				"System/SonicESB/%VERSION%/lib/abdera-parser.jar", "System/SonicESB/%VERSION%/lib/camel-core.jar",
				"System/SonicESB/%VERSION%/lib/camel-cxf.jar", "System/SonicESB/%VERSION%/lib/camel-http.jar",
				"System/SonicESB/%VERSION%/lib/camel-jetty.jar", "System/SonicESB/%VERSION%/lib/camel-jms.jar",
				"System/SonicESB/%VERSION%/lib/camel-spring.jar", "System/SonicESB/%VERSION%/lib/cxf-api.jar",
				"System/SonicESB/%VERSION%/lib/cxf-common-schemas.jar",
				"System/SonicESB/%VERSION%/lib/cxf-common-utilities.jar",
				"System/SonicESB/%VERSION%/lib/cxf-rt-bindings-soap.jar",
				"System/SonicESB/%VERSION%/lib/cxf-rt-bindings-xml.jar", "System/SonicESB/%VERSION%/lib/cxf-rt-core.jar",
				"System/SonicESB/%VERSION%/lib/cxf-rt-databinding-aegis.jar",
				"System/SonicESB/%VERSION%/lib/cxf-rt-databinding-jaxb.jar",
				"System/SonicESB/%VERSION%/lib/cxf-rt-frontend-jaxrs.jar",
				"System/SonicESB/%VERSION%/lib/cxf-rt-frontend-jaxws.jar",
				"System/SonicESB/%VERSION%/lib/cxf-rt-frontend-simple.jar",
				"System/SonicESB/%VERSION%/lib/cxf-rt-javascript.jar",
				"System/SonicESB/%VERSION%/lib/cxf-rt-transports-http.jar",
				"System/SonicESB/%VERSION%/lib/cxf-rt-transports-http-jetty.jar",
				"System/SonicESB/%VERSION%/lib/cxf-rt-transports-local.jar", "System/SonicESB/%VERSION%/lib/cxf-rt-ws-addr.jar",
				"System/SonicESB/%VERSION%/lib/cxf-tools-common.jar", "System/SonicESB/%VERSION%/lib/cxf-tools-java2ws.jar",
				"System/SonicESB/%VERSION%/lib/cxf-tools-validator.jar",
				"System/SonicESB/%VERSION%/lib/cxf-tools-wsdlto-core.jar",
				"System/SonicESB/%VERSION%/lib/cxf-tools-wsdlto-databinding-jaxb.jar",
				"System/SonicESB/%VERSION%/lib/cxf-tools-wsdlto-frontend-jaxws.jar",
				"System/SonicESB/%VERSION%/lib/geronimo-activation_1.1_spec.jar",
				"System/SonicESB/%VERSION%/lib/geronimo-annotation_1.0_spec.jar",
				"System/SonicESB/%VERSION%/lib/geronimo-javamail_1.4_spec.jar",
				"System/SonicESB/%VERSION%/lib/geronimo-jaxws_2.1_spec.jar",
				"System/SonicESB/%VERSION%/lib/geronimo-jms_1.1_spec.jar",
				"System/SonicESB/%VERSION%/lib/geronimo-servlet_2.4_spec.jar",
				"System/SonicESB/%VERSION%/lib/geronimo-servlet_2.5_spec.jar",
				"System/SonicESB/%VERSION%/lib/geronimo-stax-api_1.0_spec.jar",
				"System/SonicESB/%VERSION%/lib/geronimo-ws-metadata_2.0_spec.jar",
				"System/SonicESB/%VERSION%/lib/neethi.jar", "System/SonicESB/%VERSION%/lib/velocity.jar",
				"System/SonicESB/%VERSION%/lib/axiom-api.jar", "System/SonicESB/%VERSION%/lib/axiom-impl.jar",
				"System/SonicESB/%VERSION%/lib/XmlSchema.jar", "System/SonicESB/%VERSION%/lib/xmlbeans.jar",
				"System/SonicESB/%VERSION%/lib/jettison.jar", "System/SonicESB/%VERSION%/lib/wstx-asl.jar",
				"System/SonicESB/%VERSION%/lib/commons-management.jar", "System/SonicESB/%VERSION%/lib/jetty.jar",
				"System/SonicESB/%VERSION%/lib/jetty-client.jar", "System/SonicESB/%VERSION%/lib/jetty-sslengine.jar",
				"System/SonicESB/%VERSION%/lib/jetty-util.jar", "System/SonicESB/%VERSION%/lib/jetty-util5.jar",
				"System/SonicESB/%VERSION%/lib/slf4j-api.jar", "System/SonicESB/%VERSION%/lib/slf4j-jdk14.jar",
				"System/SonicESB/%VERSION%/lib/spring-security-core.jar",
				"System/SonicESB/%VERSION%/lib/spring-security-core-tiger.jar", "System/SonicESB/%VERSION%/lib/oro.jar",
				"System/SonicESB/%VERSION%/lib/wsdl4j.jar", "System/SonicESB/%VERSION%/lib/xml-resolver.jar"

		};

		// Add all artifacts of the dependency XAR files to the ignore list
		getLog().info("Building Artifact ignore List from Dependencies : ...");
		// Only XARs below a "xar" folder of the dependency directory are read here, and every
		// artifact they contain is ignored.
		for (String xarFile : FileUtilities.getFileList(getDependencyDirectory(), "xar/**/*.xar", null)) {
			getLog().info("Analyzing xar file: " + xarFile);
			final XarAnalyzer analyzer = new XarAnalyzer(new File(getDependencyDirectory(), xarFile));
			for (IArtifact a : analyzer.getAllArtifacts()) {
				getLog().debug("Adding artifact to ignore list: " + a.getPath());
				_expProps.addIgnore(a);
			}
		}

		getLog().info("Setting the Ignore-List for Sonic Connect");
		for (String library : connectIgnoreList) {
			getLog().debug("TBO : Sonic Connect Fix - Adding " + library + " to the export ignore list");
			// Each fixed library path becomes a SonicFS artifact so the export skips it.
			final IArtifact sonicfs = ArtifactFactory.createArtifact("SonicFS", library);
			_expProps.addIgnore(sonicfs);
		}

		getLog().info("Setting the Ignore-List for Sonic DXSI Libraries");
		for (String library : dxsiIgnoreList) {
			getLog().debug("TBO : DXSI Fix - Adding " + library + " to the export ignore list");
			final IArtifact sonicfs = ArtifactFactory.createArtifact("SonicFS", library);
			_expProps.addIgnore(sonicfs);
		}

		// Exclude the dependency libraries in the SonicFS resources directory
		final DependencyAnalyzer da = new DependencyAnalyzer(getDependencyDirectory());

		// Dependency jars are expected under the SonicFS resources directory, so each relative jar
		// path is rebased there.
		for (String jarFile : da.getDependencyJars()) {
			// Backslashes become forward slashes so Windows-style relative paths form valid
			// SonicFS paths, for example "lib\a.jar" becomes resourcesDir + "/lib/a.jar".
			final String jarURL = getSonicFSResourcesDir() + "/" + jarFile.replaceAll("\\\\", "/");
			final IArtifact a = ArtifactFactory.createArtifact("SonicFS", jarURL);
			_expProps.addIgnore(a);
		}
	}

	/**
	 * Exports a single file from the classpath to a destination directory.
	 *
	 * @param path
	 * @param file
	 * @param outputDir
	 * @throws IOException
	 */
	private void exportResource(final String path, final String file, final File outputDir) throws IOException {
		getLog().debug("Exporting " + file + " to " + outputDir.getAbsolutePath());
		final ClassLoader classloader = Thread.currentThread().getContextClassLoader();

		// The file name may contain subfolders when it comes from the jar listing, so the parent
		// folders are created first.
		final File destFile = new File(outputDir, file);
		destFile.getParentFile().mkdirs();

		final String resource = path + file;
		// Both streams are closed by try-with-resources, even when the copy fails partway.
		try (InputStream input = classloader.getResourceAsStream(resource);
				OutputStream out = new FileOutputStream(destFile);) {

			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte[] bytes = new byte[1024];
			int read;
			while ((read = input.read(bytes)) != -1) {
				out.write(bytes, 0, read);
			}
		}
	}

	/**
	 * Lists the names below a classpath folder, resolving it through the context class loader;
	 * only "file" and "jar" URLs are handled, and any other protocol ends in an exception.
	 */
	private String[] getResourceListing(final String path)
			throws IOException, URISyntaxException, MojoExecutionException {
		final ClassLoader classloader = Thread.currentThread().getContextClassLoader();

		final URL dirURL = classloader.getResource(path);

		if (dirURL == null) {
			throw new MojoExecutionException("Cannot list files from resource " + path);
		}

		if (dirURL.getProtocol().equals("file")) {
			// File.list returns only the direct children, including subfolder names, whereas the
			// jar branch returns nested files and no folders.
			return new File(dirURL.toURI()).list();
		} else if (dirURL.getProtocol().equals("jar")) {
			// A jar URL path looks like "file:/tmp/my%20plugin.jar!/ESB/schema/…"; skipping the
			// 5-character "file:" prefix and cutting at "!" leaves the encoded jar path, which
			// decoding turns into "/tmp/my plugin.jar".
			final String jarPath = dirURL.getPath().substring(5, dirURL.getPath().indexOf("!"));
			try (JarFile jar = new JarFile(URLDecoder.decode(jarPath, "UTF-8"))) {

				final Enumeration<JarEntry> entries = jar.entries();
				// A set drops repeated entry names.
				final Set<String> result = new HashSet<>();

				while (entries.hasMoreElements()) {

					final String name = entries.nextElement().getName();
					// Jar entries are listed flat, so this keeps every file below the path,
					// including nested ones, and skips the directory entries; names are
					// returned relative to the path.
					if (name.startsWith(path) && !name.endsWith("/")) {
						result.add(name.substring(path.length()));
					}
				}
				// The order of the returned names is unspecified because they come from a HashSet.
				return result.toArray(new String[result.size()]);
			}
		}

		throw new MojoExecutionException("Cannot list files for URL " + dirURL);
	}
}

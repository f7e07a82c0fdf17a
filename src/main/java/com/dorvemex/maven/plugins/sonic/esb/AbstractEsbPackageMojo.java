/*
 * Packages an ESB project as a zip assembly. First it stages generated sources, resource
 * directories and ESB sources into a xar directory and zips that into a .xar file. A
 * SnippetsProcessor built on that xar then feeds snippet generators, which write queue,
 * tailor-rule, tailoring, service-instance and variable files under the assembly's xars directory.
 * Finally the whole assembly directory is zipped and set or attached as the build artifact. The
 * steps share state only through files on disk. generateVariables must run after generateTailoring
 * because it reads and rewrites the .xar.xml file that generateTailoring writes.
 */
package com.dorvemex.maven.plugins.sonic.esb;

import com.dorvemex.maven.plugins.sonic.utils.FileUtilities;
import com.dorvemex.maven.plugins.sonic.utils.SnippetsProcessor;
import com.dorvemex.maven.plugins.sonic.utils.Xpp3Utils;
import com.bradetec.deploy.action.CreateMapAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.maven.model.Resource;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProjectHelper;
import org.codehaus.plexus.archiver.Archiver;
import org.codehaus.plexus.archiver.manager.ArchiverManager;
import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.IOUtil;
import org.codehaus.plexus.util.xml.XmlStreamReader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;

public abstract class AbstractEsbPackageMojo extends AbstractESBConnectMojo {

    /**
     * The Maven project helper.
     * 
     */
    @Component
    private MavenProjectHelper projectHelper;

    /**
     * The Artifact ID used for the property replacement variables
     * 
     */
    @Parameter(property = "artifactID", required = true)
    private String artifactID;

    /**
     * The file which will be used to tailor the files
     * 
     */
    @Parameter(defaultValue = "${project.basedir}/tailor.properties")
    protected File esbTailorPropFile;

    /**
     * The file which will be used to tailor the test files
     * 
     */
    @Parameter(defaultValue = "${project.basedir}/test-tailor.properties")
    protected File testEsbTailorPropFile;

    /**
     * Used for add files to a non exploded zip
     * 
     */
    @Component
    protected ArchiverManager archiverManager;

    /**
     * List of the parameter filter Matches
     * 
     */
    @Parameter(property = "parameterMatches")
    ArrayList<String> parameterMatches;

    /**
     * List of the specific test parameter filter Matches
     * 
     */
    @Parameter(property = "testParameterMatches")
    ArrayList<String> testParameterMatches;

    /**
     * Pattern to exclude e.g. "**&#47;*.xml" when packaging the Xar file. Multiple excludes are separated by
     * ",".
     * 
     */
    @Parameter(property = "xarExcludes", defaultValue = "**/*.jar,**/*.properties,**/*.class")
    String xarExcludes;

    /**
     * Whether the xar archive is also copied to the deploy directory of the project
     * 
     */
    @Parameter(defaultValue = "false")
    protected boolean copyXarToDeploy;

    /**
     * Returns the directory where generated source resources are located.
     */
    protected abstract String getGeneratedSrcDir();

    /**
     * Returns the directory containing the assembly structure of xars snippets and so on.
     */
    protected abstract String getAssemblyDir();

    /**
     * Return the directories where resources are located
     */
    protected abstract List<Resource> getResources();

    /**
     * Returns the custom tailoring file.
     */
    protected abstract File getEsbTailorPropFile();

    /** {@inheritDoc} */
    @Override
    protected void doExecute() throws MojoExecutionException, MojoFailureException {
        // The parent's execution runs first, so everything it prepares is done before any
        // packaging starts.
        super.doExecute();

        // Declared outside the try so it is in scope both for the failure message and for
        // attaching the artifact afterwards.
        File archiveFile = null;

        getLog().info("Packaging ESB project ...");
        try {
            // Determine archive file.
            archiveFile = createEsbAssembly();
        } catch (Exception e) {
            throw new MojoExecutionException("Failed to package ESB archive "
                    + (archiveFile == null ? "null" : archiveFile.getAbsolutePath()), e);
        }

        // With a classifier, the zip is attached as a secondary artifact of type getType();
        // without one, it becomes the project's main artifact file.
        String classifier = getClassifier();
        if (classifier != null) {
            projectHelper.attachArtifact(project, getType(), classifier, archiveFile);
        } else {
            project.getArtifact().setFile(archiveFile);
        }
    }

    protected void addArtifactReplaceRules(List<Xpp3Dom> _replaceRules) {
        // for the project
        Xpp3Dom projectReplace = new Xpp3Dom("stringReplaceMap");
        projectReplace.setAttribute("name",
                "sonicfs:///workspace/" + getProjectName() + getSonicEsbSourceDirectoryFromBase());
        projectReplace.setAttribute("updatedName", "sonicfs:///" + getSonicFSProjectDir());
        _replaceRules.add(projectReplace);

        // for the connect project
        Xpp3Dom libReplace = new Xpp3Dom("stringReplaceMap");
        libReplace.setAttribute("name", "sonicfs:///workspace/" + getProjectName() + "/lib/" + getArtifactId());
        // The dot is escaped because replaceAll takes a regex; an unescaped dot would turn every
        // character of the groupId into a slash.
        libReplace.setAttribute("updatedName",
                "sonicfs:///" + getSonicFSResourcesDir() + "/" + getGroupId().replaceAll("\\.", "/") + "/"
                        + getArtifactId() + "/" + getVersion() + "/" + getFinalAssemblyBaseName());
        _replaceRules.add(libReplace);
    }

    /**
     * Builds the tailoring rules from the packaged defaults plus the collected replace rules,
     * property rules and service rules. It then runs CreateMapAction to produce the tailoring map
     * and prunes that map down to service parameter maps.
     */
    protected void generateTailoring(SnippetsProcessor _sp) throws Exception {
        XmlStreamReader reader = null;
        XmlStreamReader esbtailorReader = null;
        // generateVariables later reads this same path back, so the two must agree on the name.
        String tailorFile = getTailorDir() + "/" + getFinalAssemblyBaseName() + ".xar.xml";

        // get default rules
        ClassLoader cl = getClass().getClassLoader();
        Xpp3Dom tailorDom = null;
        String tailorRulesFile = "ESB/deploy/" + getESBVersion() + "/DefaultTailorRules.xml";
        String rulesFile = getAssemblyDir() + "/" + getRulesFileName();

        // The packaged default rules for the current ESB version are copied to the assembly dir
        // first, so the later edits and CreateMapAction work on a file, not the classpath
        // resource. If the resource is missing or unreadable the build fails here.
        try (InputStream is = cl.getResourceAsStream(tailorRulesFile)) {
            byte[] content = IOUtil.toByteArray(is);
            FileUtilities.writeFile(content, rulesFile);
            reader = new XmlStreamReader(new File(rulesFile));
            tailorDom = Xpp3DomBuilder.build(reader);
        } catch (Exception e) {
            throw new MojoExecutionException("Could not access: " + tailorRulesFile, e);
        }

        // DevEnvRules/stringReplaceMaps
        Xpp3Dom stringReplace = tailorDom.getChild("DevEnvRules").getChild("stringReplaceMaps");
        Xpp3Utils.removeAllChildren(tailorDom, "DevEnvRules/stringReplaceMaps");

        // for inner xars
        List<Xpp3Dom> replaceRules = Xpp3Utils.collectElements(getDependencyDirectory(), "**/*.xar.xml",
                "StringReplaceMaps/stringReplaceMap");
        // for project and connect project
        addArtifactReplaceRules(replaceRules);

        // for tailoring
        getLog().debug("Inserting Tailor Rules ------");
        getLog().debug("Check File " + getEsbTailorPropFile());
        getLog().debug("Base-Dir: " + project.getBasedir());
        // The custom tailoring file is parsed as XML, whatever its extension. It must have a
        // CustomStringReplaceMaps element; if that element is missing, the resulting
        // NullPointerException is caught below and only logged.
        File esbTailorFile = getEsbTailorPropFile();

        if (esbTailorFile.exists()) {
            try {
                getLog().info("Tailoring the String Replace Maps with custom tailoring");
                esbtailorReader = new XmlStreamReader(esbTailorFile);
                Xpp3Dom esbtailorDom = Xpp3DomBuilder.build(esbtailorReader);
                // Custom rules are appended after the inner-xar and artifact rules, and only their
                // name and updatedName attributes are carried over.
                for (Xpp3Dom child : esbtailorDom.getChild("CustomStringReplaceMaps").getChildren()) {
                    Xpp3Dom stringreplacer = new Xpp3Dom("stringReplaceMap");
                    stringreplacer.setAttribute("name", child.getAttribute("name"));
                    stringreplacer.setAttribute("updatedName", child.getAttribute("updatedName"));
                    replaceRules.add(stringreplacer);
                }
            } catch (Exception e) {
                // Errors are logged and not rethrown, so packaging continues, and any custom rules
                // added before the failure remain in the list.
                getLog().error("Problem encountered with the formatting of the file: " + e.getMessage(), e);
            }
        } else {
            getLog().debug("No Tailoring File Found");
        }
        // Filter double usages of the same string
        replaceRules = Xpp3Utils.unifyXpp3List(replaceRules, "/stringReplaceMap/@name");
        for (Xpp3Dom replaceRule : replaceRules) {
            stringReplace.addChild(replaceRule);
        }

        // get the properties for the sonic connect project and include replacements in the tailoring file
        Xpp3Dom propertiesReplaceMap = getSonicConnectPropertiesReplaceMap();
        // The value is null when lib/<artifactId>.properties is absent or cannot be read; in that
        // case no PropertyRules element is added.
        if (propertiesReplaceMap != null) {
            getLog().debug("Need to insert the Property Replace Maps ");
            tailorDom.addChild(propertiesReplaceMap);
        } else {
            getLog().debug("No Properties File Found for Sonic Connect Project");
        }

        // ServiceRules
        List<Xpp3Dom> serviceRules = Xpp3Utils.collectElements(getDependencyDirectory(), "**/*.rules.snippet");
        // Filter double usages of the same string
        serviceRules = Xpp3Utils.unifyXpp3List(serviceRules, "/ServiceRule/@type");
        // The default rules must have a ServiceRules element, otherwise the first insertion throws
        // NullPointerException. Service rules from dependency snippets are deduplicated by type,
        // and those with no children are skipped.
        Xpp3Dom insertPoint = tailorDom.getChild("ServiceRules");
        for (Xpp3Dom serviceRule : serviceRules) {
            if (serviceRule.getChildCount() > 0) {
                insertPoint.addChild(serviceRule);
            }
        }

        // The rules file is rewritten with the assembled DOM because CreateMapAction takes the
        // rules as a file, not a DOM.
        FileUtilities.writeFile(tailorDom.toString().getBytes(), rulesFile);

        // The map is built against the storage of the xar analysed by the SnippetsProcessor, and
        // its result is read back from tailorFile on the next lines.
        CreateMapAction cmAction = new CreateMapAction(new File(tailorFile), new File(rulesFile));
        cmAction.run(_sp.getXarAnalyser().getStorage());

        reader = new XmlStreamReader(new File(tailorFile));
        tailorDom = Xpp3DomBuilder.build(reader);

        // Filter EndPoints and ProcessMaps
        Xpp3Utils.removeAllChildren(tailorDom, "EndpointMaps");
        Xpp3Utils.removeAllChildren(tailorDom, "ProcessMaps/ProcessMap");

        List<Xpp3Dom> serviceMaps = Xpp3Utils.collectElements(tailorDom, "ServiceMaps/ServiceMap");
        // Each ServiceMap loses every child except its paramMap; getChild returns only the first
        // child named paramMap, so at most one is kept.
        for (Xpp3Dom serviceMap : serviceMaps) {
            Xpp3Dom paramMap = null;

            if (serviceMap.getChild("paramMap") != null) {
                paramMap = serviceMap.getChild("paramMap");
            }
            // Filter all the params but remark paramMap
            Xpp3Utils.removeAllChildren(serviceMap);
            if (paramMap != null)
                serviceMap.addChild(paramMap);
        }
        // Overwrites the map produced by CreateMapAction with the pruned version, which
        // generateVariables reads next.
        FileUtilities.writeFile(tailorDom.toString().getBytes(), tailorFile);
    }

    /**
     * Requires the tailoring file written by generateTailoring. Parameter values in that file are
     * replaced in place with @...@ placeholders, and the original values are collected as Variable
     * elements. The result is saved as <base>.variables.snippet, and the tailoring file is
     * rewritten with the placeholders.
     */
    protected void generateVariables() throws Exception {
        String tailorFile = getTailorDir() + "/" + getFinalAssemblyBaseName() + ".xar.xml";
        Xpp3Dom variables = new Xpp3Dom("Variables");
        XmlStreamReader reader = new XmlStreamReader(new File(tailorFile));
        Xpp3Dom tailorDom = Xpp3DomBuilder.build(reader);

        // replace the introduce parameters so that they are variables in the tailoring file
        generateVariablesFromTailoring(tailorDom, variables, null);

        // add the properties that are being replaced to the variables
        generateVariablesFromProperties(variables);

        FileUtilities.writeFile(variables.toString().getBytes(),
                getSnippetDir() + "/" + getFinalAssemblyBaseName() + ".variables.snippet");
        FileUtilities.writeFile(tailorDom.toString().getBytes(), tailorFile);
    }

    /**
     * Empty in this class; a subclass can override it to add Variable elements for replaced
     * properties.
     */
    protected void generateVariablesFromProperties(Xpp3Dom _variables) {
    }

    /**
     * Recursive pre-order walk that rewrites parameter values in place and records each original
     * value under its placeholder name.
     */
    protected void generateVariablesFromTailoring(Xpp3Dom _element, Xpp3Dom _variables, String _context) {
        String nextContext = _context;
        if (_element != null) {
            // Transform Parameters to Variables
            if ("StringParam".equals(_element.getName())) {
                // For example, StringParam name " timeout " inside ServiceMap "Orders" yields
                // "@svc.Orders.timeout@"; trim drops the spaces. A missing name attribute throws
                // NullPointerException here.
                String paramName = "@" + _context + "." + _element.getAttribute("name").trim() + "@";
                String paramContent = null;
                // A url attribute takes precedence: when present, it is replaced and the element's
                // text is left untouched.
                if (_element.getAttribute("url") != null) {
                    paramContent = _element.getAttribute("url");
                    _element.setAttribute("url", paramName);
                } else {
                    paramContent = _element.getValue();
                    _element.setValue(paramName);
                }

                _variables.addChild(Xpp3Utils.createXpp3Dom("Variable", paramContent, "name=" + paramName));
            }
            // Each child of a connections XmlParam is handled by generateDatabaseVariables with
            // the prefix "db.connect.", giving for example "db.connect.svc.Orders".
            if ("XmlParam".equals(_element.getName()) && "connections".equals(_element.getAttribute("name"))) {
                getLog().debug("XYZ: ------ Need to treat a connection Object");
                for (Xpp3Dom child : _element.getChildren()) {
                    generateDatabaseVariables(child, _variables, "db.connect." + _context);
                }
            }
            if ("stringReplaceMap".equals(_element.getName())) {
                String updatedNameAttribute = _element.getAttribute("updatedName");
                // An updatedName already in @...@ form is registered as a variable with no
                // content, since there is no original value to record.
                if (updatedNameAttribute != null && updatedNameAttribute.startsWith("@")
                        && updatedNameAttribute.endsWith("@")) {
                    getLog().debug("Found stringReplaceMap variable: " + updatedNameAttribute);
                    _variables.addChild(Xpp3Utils.createXpp3Dom("Variable", null,
                            "name=" + updatedNameAttribute));
                }
            }
            // The new context applies only to descendants and replaces the old one rather than
            // extending it, so a ServiceMap nested in a ConnectionMap gets "svc.<name>" alone.
            if ("ServiceMap".equals(_element.getName())) {
                nextContext = "svc." + _element.getAttribute("name");
            } else if ("ConnectionMap".equals(_element.getName())) {
                nextContext = "con." + _element.getAttribute("name");
            }

            // Insert the propertyReplaceMap
            if ("propertyReplaceMap".equals(_element.getName())) {
                String prop = _element.getAttribute("propertyName");
                String val = _element.getAttribute("updatedValue");
                // For example, artifactID "orders" and propertyName "db.url" give
                // "@connect.orders.db.url@", and the old updatedValue becomes the variable's
                // content.
                String parameter = "@connect." + artifactID + "." + prop + "@";
                _element.setAttribute("updatedValue", parameter);
                _variables.addChild(Xpp3Utils.createXpp3Dom("Variable", val, "name=" + parameter));
                getLog().debug("Found PropertyReplaceMap Variable " + parameter + " with value " + val);
            }

            // Recursion continues below elements that were just rewritten, using the context
            // chosen above.
            for (Xpp3Dom child : _element.getChildren()) {
                generateVariablesFromTailoring(child, _variables, nextContext);
            }
        }
    }

    protected void generateDatabaseVariables(Xpp3Dom _element, Xpp3Dom _variables, String _context) {
        getLog().debug("Element: " + _element.getName() + " --- " + _context);
        if ("connection".equals(_element.getName()) || "rdbms:connection".equals(_element.getName())) {
            getLog().debug("Creating the connection stuff");
            String password = _element.getAttribute("password");
            String passwordref = "@" + _context + "." + _element.getName() + ".password@";
            _element.setAttribute("password", passwordref);
            _variables.addChild(Xpp3Utils.createXpp3Dom("Variable", password, "name=" + passwordref));
            String username = _element.getAttribute("username");
            String usernameref = "@" + _context + "." + _element.getName() + ".username@";
            _element.setAttribute("username", usernameref);
            _variables.addChild(Xpp3Utils.createXpp3Dom("Variable", username, "name=" + usernameref));
            String jdbcURL = _element.getAttribute("jdbcURL");
            String jdbcURLref = "@" + _context + "." + _element.getName() + ".jdbcURL@";
            _element.setAttribute("jdbcURL", jdbcURLref);
            _variables.addChild(Xpp3Utils.createXpp3Dom("Variable", jdbcURL, "name=" + jdbcURLref));
            String name = _element.getAttribute("name");
            String nameref = "@" + _context + "." + _element.getName() + ".name@";
            _element.setAttribute("name", nameref);
            _variables.addChild(Xpp3Utils.createXpp3Dom("Variable", name, "name=" + nameref));
        }

        // Each child of scheduledQueries gets its own index prefix, starting at 0 in document
        // order, and is handed to generateDatabaseQueries instead of recursing further. The log on
        // the next line always prints 0.
        if ("scheduledQueries".equals(_element.getName())) {
            int queryNum = 0;
            getLog().debug("Handling Scheduled Queries --- " + queryNum);
            for (Xpp3Dom child : _element.getChildren()) {
                generateDatabaseQueries(child, _variables, "query." + queryNum + "." + _context);
                queryNum++;
            }
        } else {
            // Every other element, including a connection element itself, recurses with an
            // unchanged context.
            for (Xpp3Dom child : _element.getChildren()) {
                generateDatabaseVariables(child, _variables, _context);
            }
        }
    }

    protected void generateDatabaseQueries(Xpp3Dom _element, Xpp3Dom _variables, String _context) {
        for (Xpp3Dom child : _element.getChildren()) {
            if ("address".equals(child.getName())) {
                String ref = child.getAttribute("endpoint_ref");
                String refname = "@" + _context + "." + child.getName() + ".endpoint_ref@";
                String type = child.getAttribute("type");
                String typename = "@" + _context + "." + child.getName() + ".type@";

                child.setAttribute("endpoint_ref", refname);
                child.setAttribute("type", typename);

                _variables.addChild(Xpp3Utils.createXpp3Dom("Variable", ref, "name=" + refname));
                _variables.addChild(Xpp3Utils.createXpp3Dom("Variable", type, "name=" + typename));
            } else {
                String paramName = "@" + _context + "." + child.getName().trim() + "@";
                String paramContent = child.getValue();
                getLog().debug("XYZ ----- Setting paramName = " + paramName + " Content = " + paramContent);
                child.setValue(paramName);
                _variables.addChild(Xpp3Utils.createXpp3Dom("Variable", paramContent, "name=" + paramName));
            }

        }
    }

    /** Copy the generated sources to the xar folder ready for create XAR */
    protected void copyGeneratedSrcToXarDir() throws MojoExecutionException {
        String xarDir = getPackageXarDir();

        getLog().info("Copying generated src to xar dir ...");
        getLog().debug("generatedSrcDir: " + getGeneratedSrcDir());
        getLog().debug("xarDir: " + xarDir);

        // ESB and SonicFS are created even when nothing is copied into them.
        File dir = new File(xarDir, "ESB");
        dir.mkdirs();
        dir = new File(xarDir, "SonicFS");
        dir.mkdirs();

        try {
            StringBuffer excludes = new StringBuffer();
            String separator = "";
            for (Xpp3Dom svc : Xpp3Utils.collectElements(getDependencyDirectory(), "**/*.rules.snippet")) {
                String svcName = svc.getAttribute("type");

                // The separator is empty only before the very first pattern, which avoids a
                // leading comma. With no dependency snippets, the final pattern string starts with
                // a bare comma before the xar excludes.
                excludes.append(separator);
                excludes.append("ESB/ServiceTypes/" + svcName + ".*");
                separator = ",";

                excludes.append(separator);
                excludes.append("SonicFS/System/**/" + svcName + ".properties");
                excludes.append(separator);
                excludes.append("SonicFS/System/**/" + svcName + ".gif");
            }
            FileUtilities.copyFiles(getGeneratedSrcDir(), xarDir, null, excludes.toString() + ","
                    + getXarExcludePatterns(), null, false);
        } catch (Exception e) {
            throw new MojoExecutionException("Error copying xar content: ", e);
        }
    }

    /**
     * Create the assembly structure directories
     */
    protected void createAssemblyStructure() {
        // The snippet and tailor directories sit under the assembly's xars directory, and mkdirs
        // creates any missing parents.
        String[] dirs = { getAssemblyDir(), getSnippetDir(), getTailorDir() };
        for (String dirName : dirs) {
            File dir = new File(dirName);
            dir.mkdirs();
        }
    }

    /**
     * Parse the xar archive for queues and generate the Queue Snippet
     * 
     * @param _sp The SnippetsProcessor object used to generate the snippet
     * @throws Exception
     */
    protected void generateQueuesSnippet(SnippetsProcessor _sp) throws Exception {
        // The file is named after the final assembly base name, for example
        // "orders-1.0.queues.snippet".
        String queuesFile = getFinalAssemblyBaseName() + ".queues.snippet";
        FileUtilities.writeFile(_sp.getQueuesSnippet().getBytes(), getSnippetDir() + "/" + queuesFile);
    }

    /**
     * Parse the xar archive for Service Instances and generate the necessary snippet file.
     * 
     * @param _sp The SnippetsProcessor used for generating the Snippet
     * @throws Exception
     */
    protected void generateSvcInstancesSnippet(SnippetsProcessor _sp) throws Exception {
        String instancesFile = getFinalAssemblyBaseName() + ".instances.snippet";
        // Instances are generated with the "<groupId>.<artifactId>" prefix, for example
        // "com.acme.orders".
        FileUtilities.writeFile(_sp.getSvcInstancesSnippet(getGroupId() + "." + getArtifactId()).getBytes(),
                getSnippetDir() + "/" + instancesFile);
    }

    /**
     * The xar itself is copied into this directory, which also holds the tailor and snippet
     * subdirectories.
     */
    protected String getAssemblyXarsDir() {
        return getAssemblyDir() + "/" + XARS_DIR_NAME;
    }

    protected String getTailorDir() {
        return getAssemblyXarsDir() + "/" + TAILOR_DIR_NAME;
    }

    protected String getSnippetDir() {
        return getAssemblyXarsDir() + "/" + SDM_SNIPPET_DIR_NAME;
    }

    protected abstract String getType();

    /**
     * The order matters. The xar must exist before the SnippetsProcessor is built on it, the
     * snippet directories must exist before snippets are written, and generateVariables needs the
     * tailoring file from generateTailoring.
     */
    File createEsbAssembly() throws Exception {
        /** Copy generated content to xar package structure */
        copyGeneratedSrcToXarDir();

        // Initialize assembly dir
        createAssemblyStructure();

        getLog().info("Creating ESB assembly ...");

        // This temporarily holds the assembly directory, used as the parent for the xar copy; it
        // is reassigned to the final zip below.
        File archiveFile = new File(getAssemblyDir());
        copyJarFiles();
        /** Compress xar package structure */
        File xarArchive = createXarFile();
        // The xar is placed inside the assembly so that the final zip contains it.
        FileUtils.copyFileToDirectory(xarArchive, new File(archiveFile, XARS_DIR_NAME));

        if (copyXarToDeploy) {
            File deployDir = new File(project.getBasedir(), "deploy");
            getLog().info("Copying xar archive to " + deployDir.getPath());

            FileUtils.copyFileToDirectory(xarArchive, deployDir);
        }

        // One processor analyses the xar, and every snippet generator below shares it.
        SnippetsProcessor sp = new SnippetsProcessor(xarArchive);

        // Generate the queues snippet
        getLog().debug("Creating Queue snippet ...");
        generateQueuesSnippet(sp);

        // Generate the tailoring rules file
        getLog().debug("Creating Tailoring rules ...");
        // Writes the tailor rules snippet from the parameter matches before the tailoring map is
        // built.
        generateTailorRules(sp);

        // Create the default rules file with the created rules and convert it into a SMD style file
        getLog().debug("Creating Tailoring file ...");
        generateTailoring(sp);

        // Generate the service instance snippet
        getLog().debug("Creating Instance snippet ...");
        generateSvcInstancesSnippet(sp);

        // transfer the created parameters as variables in the snippet folder
        getLog().debug("Extracting Variables ...");
        // Must follow generateTailoring, because it reads and rewrites the .xar.xml file written
        // there.
        generateVariables();

        // Get the archiver for the Zip File
        Archiver archiver = archiverManager.getArchiver("zip");

        // The final zip is written to the build directory under the name from
        // getFinalAssemblyBaseName(true).
        archiveFile = getArchiveFile(project.getBuild().getDirectory(), getFinalAssemblyBaseName(true), "zip");

        archiver.setDestFile(archiveFile);
        // The whole assembly directory is archived, including the xar, snippets and tailoring
        // files.
        archiver.addDirectory(new File(getAssemblyDir()));
        archiver.createArchive();

        // Delete the temporary requested directory
        FileUtils.forceDelete(new File(getOutputDirectory(), "unzip"));

        return archiveFile;
    }

    /**
     * Copies each resource directory and the ESB source directory under SonicFS in the staging
     * directory, then zips the entire staging directory, including what copyGeneratedSrcToXarDir
     * placed there, into <base>.xar.
     */
    protected File createXarFile() throws Exception {
        // For each resource directory, add content to the temporary xar dir
        List<Resource> resources = getResources();

        for (Resource resource : resources) {
            // The prefix is the resource path relative to the base directory. For example, base
            // /p, resource /p/src/main/resources and project Orders give
            // "/workspace/Orders/src/main/resources". String.replace is literal, so a resource
            // outside the base directory keeps its full path.
            FileUtilities.copyFiles(resource.getDirectory(), getPackageXarDir() + "/SonicFS", "**/*",
                    getXarExcludePatterns(), "/workspace/" + getProjectName()
                            + resource.getDirectory().replace(project.getBasedir().getAbsolutePath(), ""), false);
        }

        // Next copy the ESB source content into XAR package structure
        FileUtilities.copyFiles(getSonicEsbSourceDirectory().getAbsolutePath(), getPackageXarDir() + "/SonicFS",
                "**/*", "**/*.esbp,**/*.sid,**/*.esbsvc," + getXarExcludePatterns(), "/workspace/"
                        + getProjectName() + getSonicEsbSourceDirectoryFromBase(), false);

        // The xar goes to the package xar file directory as "<final base name>.xar".
        File archiveFile = getArchiveFile(getPackageXarFileDir(), getFinalAssemblyBaseName(), "xar");

        // Build a zip file using the temporary XAR directory
        Archiver archiver = archiverManager.getArchiver("zip");

        archiver.setDestFile(archiveFile);
        archiver.addDirectory(new File(getPackageXarDir()));

        archiver.createArchive();
        return archiveFile;
    }

    /**
     * Comma-separated Ant-style patterns, by default jars, properties and class files.
     */
    protected String getXarExcludePatterns() {
        return xarExcludes;
    }

    // Builds the archive file from base dir, base name and extension
    private File getArchiveFile(String _basedir, String _finalBaseName, String _extension) {
        // For example, ("target", "orders-1.0", "zip") gives target/orders-1.0.zip.
        return new File(_basedir, _finalBaseName + "." + _extension);
    }

    // generates the rules file needed for the tailoring from the underlying xar file
    private void generateTailorRules(SnippetsProcessor _sp) throws Exception {
        String rulesFile = getFinalAssemblyBaseName() + ".rules.snippet";
        // Configured matches come first; matches from the custom tailoring file are appended to
        // this same list object, not to a copy.
        ArrayList<String> pm = getParameterMatches();
        if (pm == null) {
            pm = new ArrayList<String>();
        }

        getLog().debug("Checking the Tailor Rule File for parameter rule definitions");
        XmlStreamReader esbtailorReader = null;
        File esbTailorFile = getEsbTailorPropFile();

        // The custom file is parsed as XML, and each parameterMatches child's text is added as a
        // match. Parse errors are only logged, so packaging continues with the matches gathered so
        // far.
        if (esbTailorFile.exists()) {
            try {
                getLog().info("Tailoring the Init Parameter Visibility");
                esbtailorReader = new XmlStreamReader(esbTailorFile);
                Xpp3Dom esbtailorDom = Xpp3DomBuilder.build(esbtailorReader);
                if (esbtailorDom.getChild("parameterMatches") == null) {
                    getLog().info("No External Parameter Matches found");
                } else {
                    for (Xpp3Dom child : esbtailorDom.getChild("parameterMatches").getChildren()) {
                        pm.add(child.getValue());
                        getLog().debug("added: " + child.getValue());
                    }
                }
            } catch (Exception e) {
                getLog().error("Problem encountered with the formatting of the file: " + e.getMessage(), e);
            }
        } else {
            getLog().debug("No Tailoring File Found");
        }

        // With no matches from any source, the list falls back to the regex ".*", which matches
        // any name.
        if (pm.size() == 0) {
            pm.add(".*");
        }

        FileUtilities.writeFile(_sp.getTailorSnippet(pm).getBytes(), getSnippetDir() + "/" + rulesFile);
    }

    protected abstract ArrayList<String> getParameterMatches();

    // This method extracts the properties that are required from the sonic connect artifact
    private Xpp3Dom getSonicConnectPropertiesReplaceMap() {
        // The file looked up is lib/<project artifactId>.properties, while the artifactName
        // attribute below uses the configured artifactID parameter.
        File connectProperties = new File(new File(project.getBasedir(), "lib"), project.getArtifactId()
                + ".properties");
        if (connectProperties.exists()) {
            Properties props = new Properties();
            try (FileInputStream fis = new FileInputStream(connectProperties)) {
                props.load(fis);
            } catch (Exception e) {
                // A read failure returns null, so tailoring proceeds without property rules
                // instead of failing the build.
                getLog().error("No Valid Properties file found!", e);
                return null;
            }
            Xpp3Dom propertyRules = new Xpp3Dom("PropertyRules");
            Xpp3Dom propertyReplaceMaps = new Xpp3Dom("PropertyReplaceMaps");
            propertyReplaceMaps.setAttribute("artifactName", artifactID + ".properties");
            Xpp3Dom replaceMap = null;
            // Properties is a Hashtable, so keys come out in hash order, not file order, and the
            // generated maps follow that order.
            Iterator<Object> it = props.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                getLog().debug("Found Property " + key + ":" + props.getProperty(key));
                // Values starting with "$", such as "${db.url}", are skipped and get no replace
                // map.
                if (props.getProperty(key).startsWith("$")) {
                    getLog().debug("Ignoring key " + key + " : " + props.getProperty(key));
                    continue;
                }
                replaceMap = new Xpp3Dom("propertyReplaceMap");
                replaceMap.setAttribute("propertyName", key);
                replaceMap.setAttribute("updatedValue", props.getProperty(key));
                propertyReplaceMaps.addChild(replaceMap);
            }

            // The result can hold an empty PropertyReplaceMaps when every value was skipped. Where
            // a propertyReplaceMap reaches the tailoring file, generateVariablesFromTailoring
            // rewrites its updatedValue to "@connect.<artifactID>.<key>@".
            propertyRules.addChild(propertyReplaceMaps);
            return propertyRules;
        } else {
            return null;
        }
    }

}

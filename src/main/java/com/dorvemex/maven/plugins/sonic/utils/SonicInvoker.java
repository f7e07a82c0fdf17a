/*
 * Sets up a Java launch of a container entry-point class from an installation directory, and
 * offers static helpers for managing a running domain over a JMS-based JMX connector. The
 * constructor passes the launcher class to JavaInvoker and sets the working directory.
 * configureSonicRuntime then reads that directory back to register jars, system properties and two
 * configuration file arguments. The helpers are chained: getConnector opens a connection, and each
 * proxy getter builds a JMX object name from domain, container and ID and wraps it in a management
 * proxy. main runs a stand-alone sequence: it starts a container script, waits for its startup
 * line, runs an offline configuration and shuts the container down.
 */
package com.dorvemex.maven.plugins.sonic.utils;

import com.bradetec.mf.jmx.client.JMSConnectorAddress;
import com.bradetec.mf.jmx.client.JMSConnectorClient;
import com.bradetec.mf.mgmtapi.runtime.IAgentProxy;
import com.bradetec.mf.mgmtapi.runtime.IDirectoryServiceProxy;
import com.bradetec.mf.mgmtapi.runtime.MFProxyFactory;
import com.bradetec.mf.mgmtapi.runtime.ProxyRuntimeException;
import com.bradetec.mq.mgmtapi.runtime.IBrokerProxy;
import com.bradetec.mq.mgmtapi.runtime.MQProxyFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.management.ObjectName;

public class SonicInvoker extends JavaInvoker {
    public SonicInvoker(final String _sonicDirectory) throws Exception {
        super("com.bradetec.mf.framework.agent.ci.LaunchContainer");
        setWorkingDir(_sonicDirectory);
        // Must follow setWorkingDir, since configureSonicRuntime derives every path from
        // getWorkdir().
        configureSonicRuntime();
    }

    /**
     * Both directory checks run before the first registration, so a missing working directory or
     * lib subdirectory throws before anything is added.
     */
    public final void configureSonicRuntime() throws Exception {

        final File sonicDir = new File(getWorkdir());
        checkDir(sonicDir);

        final File sonicLib = new File(sonicDir, "lib");
        checkDir(sonicLib);

        // lib/jmxri.jar is registered against the java.management module through
        // addToPatchedModules, while the next two jars go through addToClassPath.
        addToPatchedModules("java.management",
                new File(sonicLib, "jmxri.jar").getAbsolutePath());

        addToClassPath(new File(sonicLib, "MFLaunch.jar").getAbsolutePath());
        addToClassPath(new File(sonicLib, "rsa_ssl.jar").getAbsolutePath());

        setProperty("java.protocol.handler.pkgs", "progress.message.net");
        setProperty("SSL_CA_CERTIFICATES_DIR", new File(sonicDir, "certs/CA").getAbsolutePath());
        // bradetec.home reuses the working directory, so both must refer to the same Sonic home.
        setProperty("bradetec.home", getWorkdir());
        setProperty("bradetec.mf.allowRestart", "true");

        addArgument("container.xml");
        addArgument("ds.xml");
    }

    /**
     * Gives a missing path and a path that exists as a plain file separate messages.
     */
    private void checkDir(File _dir) throws Exception {
        if (!_dir.exists())
            throw new Exception("Directory " + _dir.getAbsolutePath() + " does not exist.");
        if (!_dir.isDirectory())
            throw new Exception("Directory " + _dir.getAbsolutePath() + " is not a directory.");
    }

    public static void main(String[] _args) {

        try {
            System.out.println("Invoking");
            ProcessBuilder pb = new ProcessBuilder(
                    "C:\\Software\\Sonic7.6\\TestImage\\SonicData\\startCtManagement.bat");
            pb.directory(new File("C:\\Software\\Sonic7.6\\TestImage\\SonicData"));
            final Process p = pb.start();

            final BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String input;
            // Echoes the script's output line by line until a line contains STARTUP COMPLETE in
            // any letter case; that line ends the loop and is printed afterwards as Found.
            while (!(input = br.readLine()).toUpperCase().contains("STARTUP COMPLETE")) {
                System.out.println("Sonic: " + input);
            }
            System.out.println("Found: " + input + "\nContinuing");

            System.out.println("Done Invoking");
            br.close();
            System.out.println("Sleeping");
            // Waits a fixed 10000 ms before configuring; nothing beyond the startup line checks
            // that the container is ready.
            Thread.sleep(10000);

            System.out.println("Performing the configuration");
            OffLineDSConfigurator ods = new OffLineDSConfigurator();
            ods.go();

            System.out.println("Sleeping for shutdown");
            Thread.sleep(10000);

            System.out.println("Shutting Down");
            // Declared outside the inner try so the finally block can disconnect it whether or not
            // the shutdown succeeded.
            JMSConnectorClient connector = null;
            try {

                System.out.println("Get Connector");

                connector = getConnector("tcp://localhost:3506", "Administrator", "Administrator");
                System.out.println("Agent Proxy");
                IAgentProxy agent = SonicInvoker.getAgentProxy(connector, "Domain1", "ctManagement");
                System.out.println("shutdown");
                agent.shutdown();
                System.out.println("Shutdown Done");
            } catch (final Throwable t) {
                t.printStackTrace();
                // For a ProxyRuntimeException the target exception it carries is printed as well.
                if (t instanceof ProxyRuntimeException) {
                    System.err.println("Caused by:");
                    ((ProxyRuntimeException) t).getTargetException().printStackTrace();
                }
            } finally {
                if (connector != null) {
                    connector.disconnect();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * URLs and credentials are handed over in a Hashtable under the connector's property names;
     * connect gets a 10000 ms timeout, and the client is returned already connected, so the caller
     * must disconnect it.
     */
    public static JMSConnectorClient getConnector(String _urls, String _user, String _pwd)
            throws Exception {
        final Hashtable<String, String> env = new Hashtable<String, String>();
        env.put("ConnectionURLs", _urls);
        env.put("DefaultUser", _user);
        env.put("DefaultPassword", _pwd);
        final JMSConnectorAddress address = new JMSConnectorAddress(env);
        final JMSConnectorClient connector = new JMSConnectorClient();
        connector.connect(address, 10000L);
        return connector;

    }

    public static IAgentProxy getAgentProxy(JMSConnectorClient _connector, String _domain,
            String _container) throws Exception {

        // The name has the form <domain>.<container>:ID=AGENT, e.g. Domain1.ctManagement:ID=AGENT
        // as used by main.
        final ObjectName jmxName = new ObjectName(_domain + "." + _container + ":ID=AGENT");
        return MFProxyFactory.createAgentProxy(_connector, jmxName);
    }

    public static IDirectoryServiceProxy getDirectoryServiceProxy(JMSConnectorClient _connector,
            String _domain) throws Exception {

        // The directory service name needs only the domain, e.g. Domain1.DIRECTORY
        // SERVICE:ID=DIRECTORY SERVICE.
        final ObjectName jmxName = new ObjectName(_domain + ".DIRECTORY SERVICE:ID=DIRECTORY SERVICE");
        return MFProxyFactory.createDirectoryServiceProxy(_connector, jmxName);
    }

    public static IBrokerProxy getBrokerProxy(JMSConnectorClient _connector, String _domain,
            String _container, String _id) throws Exception {

        // Same form as the agent name but with the caller's ID, e.g. domain D, container C and id
        // BR give D.C:ID=BR; ObjectName throws on a malformed result.
        final ObjectName jmxName = new ObjectName(_domain + "." + _container + ":ID=" + _id);
        return MQProxyFactory.createBrokerProxy(_connector, jmxName);
    }

}

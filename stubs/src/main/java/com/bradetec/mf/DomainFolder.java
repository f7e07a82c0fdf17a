// Stand-in for an ESB domain, a management server that is not rebuilt here. A domain is the
// folder <root>/<host>_<port>, root from the system property sonic.domains, else
// ~/.sonic-domains. It holds domain.properties (its name), the Directory Service's ESB
// artifacts in the xar layout (ESB/..., SonicFS/...) and the configuration beans as
// properties files under MF/. Run main with a management URL and a domain name to create one
// with what a new installation holds.
package com.bradetec.mf;

import com.bradetec.ma.mgmtapi.config.MgmtException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class DomainFolder {
    private static final String XQ = "xmlns:xq=\"http://www.bradetec.com/sonicxq\"";

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: DomainFolder <management url> <domain name>");
            System.exit(2);
        }
        File dir = of(args[0]);
        Properties domain = new Properties();
        domain.setProperty("name", args[1]);
        store(new File(dir, "domain.properties"), domain);
        Properties broker = new Properties();
        broker.setProperty("brokerName", "brManagement");
        broker.setProperty("acceptor.TCP_ACCEPTOR.url", args[0]);
        store(bean(dir, "/Brokers/brManagement"), broker);
        for (String container : new String[] {"ctManagement", "ctSampleMsg"}) {
            Properties bean = new Properties();
            bean.setProperty("connectionURLs", args[0]);
            store(bean(dir, "/Containers/" + container), bean);
        }
        connection(dir, "jms_defaultConnection", "JMS", "<xq:stringParam name=\"brokerURLs\">" + args[0] + "</xq:stringParam>");
        connection(dir, "http_defaultConnection", "HTTP", "");
        System.out.println("Created domain " + args[1] + " in " + dir.getAbsolutePath());
    }

    private static void connection(File dir, String name, String type, String params) throws IOException {
        File file = new File(dir, "ESB/Connections/" + name + ".xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<xq:connection " + XQ + " name=\"" + name + "\" type=\"" + type + "\"><xq:params>"
                + params + "</xq:params></xq:connection>\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The folder of the domain at a management URL; tcp://host:port and host:port are one domain. */
    public static File of(String url) {
        String root = System.getProperty("sonic.domains", new File(System.getProperty("user.home"), ".sonic-domains").getPath());
        return new File(root, url.replaceFirst("^[a-z]+://", "").replace(':', '_'));
    }

    /** Whether a domain answers at the URL; an unset URL is unreachable. */
    public static boolean exists(String url) {
        return url != null && new File(of(url), "domain.properties").isFile();
    }

    /** Connects: the folder of a domain of that name at that URL, or a MgmtException. */
    public static File open(String domain, String url) throws MgmtException {
        if (!exists(url)) {
            throw new MgmtException("Unable to connect to the domain at " + url);
        }
        File dir = of(url);
        String name = load(new File(dir, "domain.properties")).getProperty("name");
        if (!name.equals(domain)) {
            throw new MgmtException("The domain at " + url + " is " + name + ", not " + domain);
        }
        return dir;
    }

    /** The file of a configuration bean such as /Containers/ctManagement. */
    public static File bean(File dir, String path) {
        return new File(dir, "MF" + path + ".properties");
    }

    public static Properties load(File file) {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        return props;
    }

    public static void store(File file, Properties props) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        }
    }
}

import groovy.xml.XmlSlurper
import java.util.zip.ZipFile

def csar = new ZipFile(new File(basedir, 'lib/sample-connect-1.0.csar')).entries()*.name
assert csar.containsAll(['config/spring.xml', '.services/Orders.esbcamel', 'sample-connect-1.0.jar'])
def props = new Properties()
new File(basedir, 'lib/sample-connect.properties').withInputStream { props.load(it) }
// the .services properties are merged with the project's own
assert props['orders.timeout'] == '30' && props['orders.url'] == 'http://localhost:8080/orders'

def xar = new ZipFile(new File(basedir, 'target/sonicesb/packageXar/sample-connect.xar')).entries()*.name
assert xar.containsAll(['SonicFS/workspace/sample-connect-1.0/lib/sample-connect-1.0.csar',
        'SonicFS/workspace/sample-connect-1.0/lib/sample-connect.properties'])
def variables = new XmlSlurper().parseText(new File(basedir,
        'target/sonicesb/assembly/xars/sdm-snippets/sample-connect.variables.snippet').text).Variable
assert variables.find { it.@name == '@connect.sample-connect.orders.timeout@' }.text() == '30'

// a space after the comma of the WADL list is not part of the next name
for (dir in ['wadl0', 'wadl1']) {
    def client = new File(basedir, "target/generated/src/main/java/connect/$dir/com/example/client/OrdersResource.java").text
    assert client.contains('@SonicConnect(baseUrl = "http://localhost:8080/api", client = true)')
    assert client.contains('import com.dorvemex.sonic.esb.connect.annotation.SonicConnect;')
}

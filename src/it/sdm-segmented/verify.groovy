import groovy.xml.XmlSlurper
import java.util.zip.ZipFile

def sdm = new File(basedir, 'target/sonicesb/sdm')
def xml = { name -> new XmlSlurper().parseText(new File(sdm, name).text) }
// without inline generation the management containers go into the model, the ESB containers into a xar;
// ESBCore matches no management container and goes to the default one, on the default host
def container = xml('Model.xml').ESBContainer
assert container.TargetContainer == 'ctDefault' && container.LogicalHosts.LogicalHost == 'ESBHost'
assert !new File(sdm, 'modelincludes').exists()
def xar = new ZipFile(new File(sdm, 'xars/sample-segmented.xar')).entries()*.name
assert xar.containsAll(['ESB/Containers/ESBCore.xml', 'ESB/Containers/ESBDefault.xml'])
// without a topology dependency the generated topology holds the variables without values
def values = xml('generated.Topology.xml').Parameters.Parameter.collectEntries { [(it.Id.text()): it.Value.text()] }
assert values['@orders.instances@'] == '' && values['@svc.Greeting.greeting@'] == 'Good day'
assert !new File(sdm, 'test.Topology.xml').exists()
assert new File(basedir, 'build.log').text.contains('Problem encountered with the formatting of the file')
assert new File(basedir, 'other/target/unzip').isDirectory()

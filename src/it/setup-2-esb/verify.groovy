import groovy.xml.XmlSlurper
import java.util.zip.ZipFile

def zip = new ZipFile(new File(basedir, 'target/sample-esb-1.0.zip'))
def read = { name -> new XmlSlurper().parseText(zip.getInputStream(zip.getEntry(name)).text) }
def xarFile = new File(basedir, 'target/sample-esb.xar')
xarFile.bytes = zip.getInputStream(zip.getEntry('xars/sample-esb.xar')).bytes
def entries = new ZipFile(xarFile).entries()*.name
assert entries.containsAll(['ESB/Processes/OrderProcess.xml', 'ESB/Services/Greeting.xml', 'ESB/Endpoints/Orders.In.xml'])
// the service type that a dependency's rules name is left out
assert !entries.contains('ESB/ServiceTypes/GreetingType.xml')

assert read('xars/sdm-snippets/sample-esb.queues.snippet').Queue.Id.text() == 'Orders.In'
def instance = read('xars/sdm-snippets/sample-esb.instances.snippet').ServiceInstance.find { it.@name == 'Greeting' }
assert instance.@hint == 'com.example.sample-esb.Greeting'

def params = read('xars/tailor/sample-esb.xar.xml').ServiceMaps.ServiceMap.find { it.@name == 'Greeting' }.paramMap.StringParam
assert params*.text() == ['@svc.Greeting.greeting@', '@svc.Greeting.logLevel@']
def variables = read('xars/sdm-snippets/sample-esb.variables.snippet').Variable
assert variables.find { it.@name == '@svc.Greeting.greeting@' }.text() == 'Good day'
assert variables.find { it.@name == '@svc.Greeting.logLevel@' }.text() == 'DEBUG'

// esb-test-package packs the generated test sources
def tests = new ZipFile(new File(basedir, 'target/sample-esb-1.0-tests.zip'))
xarFile.bytes = tests.getInputStream(tests.getEntry('xars/sample-esb-tests.xar')).bytes
assert new ZipFile(xarFile).entries()*.name.contains('ESB/Processes/OrderTestProcess.xml')
assert new File(basedir, 'build.log').text.contains('Could not connect to Sonic Domain')

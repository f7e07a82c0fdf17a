import groovy.xml.XmlSlurper
import java.util.zip.ZipFile

def zip = new ZipFile(new File(basedir, 'target/sample-styp-1.0.zip'))
def names = zip.entries()*.name
assert names.containsAll(['xars/sample-styp.xar', 'xars/tailor/sample-styp.xar.xml',
        'xars/sdm-snippets/sample-styp.rules.snippet', 'xars/sdm-snippets/sample-styp.queues.snippet',
        'xars/sdm-snippets/sample-styp.instances.snippet', 'xars/sdm-snippets/sample-styp.variables.snippet'])
def rules = new XmlSlurper().parseText(zip.getInputStream(zip.getEntry('xars/sdm-snippets/sample-styp.rules.snippet')).text)
assert rules.ServiceRule.@type == 'GreetingType'
assert rules.ServiceRule.Param*.@name*.text() == ['greeting', 'logLevel']

def xar = new ZipFile(new File(basedir, 'target/sonicesb/packageXar/sample-styp.xar'))
def entries = xar.entries()*.name
assert entries.contains('SonicFS/ESBResources/com/example/sample-styp/1.0/sample-styp.jar')
assert entries.contains('SonicFS/ESBResources/commons-io/commons-io/2.11.0/commons-io-2.11.0.jar')
assert entries.contains('SonicFS/System/SonicESB/properties/servicetypes/GreetingType.properties')
def type = new XmlSlurper().parseText(xar.getInputStream(xar.getEntry('ESB/ServiceTypes/GreetingType.xml')).text)
// the pattern of each section takes its jars; what no pattern takes goes to the instance
assert type.classLoading.serviceType.classpath_list.classpath.text() == 'sonicfs:///ESBResources/com/example/sample-styp/1.0/sample-styp.jar'
assert type.classLoading.xqContainer.classpath_list.classpath.text() == 'sonicfs:///ESBResources/commons-io/commons-io/2.11.0/commons-io-2.11.0.jar'
assert type.classLoading.serviceInstance.size() == 0
// what the schema does not describe is kept
assert type.@factory_class == 'com.example.GreetingFactory' && type.description == 'Greets each message'
assert type.validParams.init.xmlParam.@name == 'connections'

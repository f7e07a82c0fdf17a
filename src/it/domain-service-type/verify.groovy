import groovy.xml.XmlSlurper
def domain = new File(basedir, 'domains/localhost_2506')
assert new File(basedir, 'build.log').text.contains('ESB Service type imported into local DS')
assert new File(domain, 'ESB/ServiceTypes/GreetingType.xml').text.contains('sample-domain-styp.jar')
assert new File(domain, 'SonicFS/System/SonicESB/properties/servicetypes/GreetingType.properties').isFile()
assert new File(domain, 'SonicFS/ESBResources/com/example/sample-domain-styp/1.0/sample-domain-styp.jar').isFile()
// the default instance of the type, with its entry endpoint
def service = new XmlSlurper().parseText(new File(domain, 'ESB/Services/Greeting.xml').text)
assert service.@type_ref == 'GreetingType' && service.entry_ref == 'Greeting.Entry'
assert new File(domain, 'ESB/Endpoints/Greeting.Entry.xml').isFile()

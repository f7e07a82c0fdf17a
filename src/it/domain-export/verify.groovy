import java.util.zip.ZipFile

def domain = new File(basedir, 'domains/localhost_2506')
def generated = new File(basedir, 'target/classes/sonicesb/generated')
def log = new File(basedir, 'build.log').text
assert log.contains('Build cannot continue.')
assert log.contains("Importing 'Greeter' service config in Sonic Domain")
assert log.contains('DXSI Environment Imported!')
assert log.contains('Import into Sonic Domain failed')
// unpack-dependencies imported the DXSI xar; the export imported the project's artifacts
assert new File(domain, 'SonicFS/DataXtend/sample-dxsi-1.0/mapping.xml').isFile()
assert new File(domain, 'ESB/Services/Greeter.xml').isFile() && new File(domain, 'ESB/Processes/Hello.xml').isFile()
assert new File(domain, 'ESB/Endpoints/Greeter.Entry.xml').text.contains('TOPIC')
// only the roots come back, less the ignores
assert generated.list().sort() == ['ESB', 'SonicFS']
assert new File(generated, 'ESB').list().sort() == ['Processes', 'Services']
assert new File(generated, 'SonicFS/shared').list() as List == ['config.txt']
// sorted by name, the element without a name first
def service = new File(generated, 'ESB/Services/Greeter.xml').getText('UTF-8')
assert service.indexOf('description') < service.indexOf('"greeting"') && service.indexOf('"greeting"') < service.indexOf('"logLevel"')
assert service.contains('Gr\u00fc\u00df Gott')
def xar = new ZipFile(new File(basedir, 'target/sonicesb/packageXar/sample-export.xar')).entries()*.name
assert xar.containsAll(['ESB/Services/Greeter.xml', 'ESB/Processes/Hello.xml'])
assert new File(basedir, 'target/test-classes/sonicesb/generated/ESB/Processes/HelloTest.xml').isFile()

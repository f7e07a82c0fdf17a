import groovy.xml.XmlSlurper
import java.util.zip.ZipFile

def zip = new ZipFile(new File(basedir, 'target/sample-dxsi-1.0.zip'))
def xarFile = new File(basedir, 'target/sample-dxsi.xar')
xarFile.bytes = zip.getInputStream(zip.getEntry('xars/sample-dxsi.xar')).bytes
assert new ZipFile(xarFile).entries()*.name.contains('SonicFS/DataXtend/sample-dxsi-1.0/mapping.xml')
def map = new XmlSlurper().parseText(zip.getInputStream(zip.getEntry('xars/tailor/sample-dxsi.xar.xml')).text)
assert map.StringReplaceMaps.stringReplaceMap.@updatedName == 'sonicfs:///ESBArtifacts/com/example/sample-dxsi/1.0'

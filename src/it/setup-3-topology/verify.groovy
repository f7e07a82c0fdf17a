import java.util.zip.ZipFile

def names = new ZipFile(new File(basedir, 'target/sample-topology-1.0.zip')).entries()*.name
assert names.sort() == ['dev.topo.ser', 'test.topo.ser']

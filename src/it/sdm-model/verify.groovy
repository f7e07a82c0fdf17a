import groovy.xml.XmlSlurper
import java.util.zip.ZipFile

def sdm = new File(basedir, 'target/sonicesb/sdm')
def xml = { name -> new XmlSlurper().parseText(new File(sdm, name).text) }
def log = new File(basedir, 'build.log').text
assert log.contains('Unable to validate')
assert log.contains('Deploying SDM Model ...')
assert log.contains('Property file does not contain key: @orders.instances@')
assert log.contains('Properties validation failed')

def model = xml('Model.xml')
assert model.GeneralConfig.Version == '1.0'
assert model.ESBArchive.Id*.text().sort() == ['sample-esb.xar', 'sample-sdm.xar', 'sample-styp.xar']
def orders = model.Queues.find { it.Id == 'OrderQueues' }
assert orders.Queue.Id == 'Orders.In' && orders.Queue.ParameterSet == 'OrderQueueParameters'
assert model.Queues.find { it.Id == 'Queues' }.Queue.size() == 0

// the Greeting service matches ESBCore; the process falls back to the default container
def core = xml('modelincludes/ESBCore_ctOrders_inc_model.xml')
assert core.TargetContainer == 'ctOrders'
assert core.Services.Service.Id == 'Greeting' && core.Services.Service.ListenerCount == '@orders.instances@'
assert xml('modelincludes/ESBDefault_ctOrders_inc_model.xml').Processes.Process.Id == 'OrderProcess'
assert model.include*.@href*.text().sort() == ['modelincludes/ESBCore_ctOrders_inc_model.xml',
        'modelincludes/ESBDefault_ctOrders_inc_model.xml']

// variables of the model, the containers and the snippets, valued by the default topology
def values = xml('generated.Topology.xml').Parameters.Parameter.collectEntries { [(it.Id.text()): it.Value.text()] }
assert values == ['@broker.url@': 'tcp://devbroker:2506', '@esb.busConnection@': 'jms_dev', '@orders.instances@': '2',
        '@svc.Greeting.greeting@': 'Good day', '@svc.Greeting.logLevel@': 'DEBUG']
def test = xml('test.Topology.xml').Parameters.Parameter.collectEntries { [(it.Id.text()): it.Value.text()] }
assert test['@broker.url@'] == 'tcp://devbroker:2506' && test['@esb.busConnection@'] == 'jms_test' && test['@orders.instances@'] == ''
assert xml('Topology.xml').include.@href == 'test.Topology.xml'

def sdmz = new ZipFile(new File(basedir, 'target/sample-sdm-1.0.sdmz')).entries()*.name
assert sdmz.containsAll(['Model.xml', 'Tuning.xml', 'Topology.xml', 'xars/sample-esb.xar', 'generated.tailoring.properties'])
assert new File(basedir, 'target/ai/model.txt').text.readLines()*.trim() == ['xar sample-esb.xar', 'xar sample-styp.xar',
        'xar sample-sdm.xar', 'process OrderProcess', 'service Greeting of GreetingType', 'type GreetingType']

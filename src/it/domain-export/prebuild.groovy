// a stand-in domain at tcp://localhost:2506 in this project's folder, with two shared files
System.setProperty('sonic.domains', new File(basedir, 'domains').path)
com.bradetec.mf.DomainFolder.main('tcp://localhost:2506', 'Domain1')
new File(basedir, 'domains/localhost_2506/SonicFS/shared').mkdirs()
new File(basedir, 'domains/localhost_2506/SonicFS/shared/config.txt').text = 'shared'
new File(basedir, 'domains/localhost_2506/SonicFS/shared/secret.txt').text = 'secret'
true

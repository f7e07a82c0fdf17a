def log = new File(basedir, 'build.log').text
assert log.contains('Please add dependencies containing the following processes: [OrderProcess]')
assert log.contains('BUILD SUCCESS')

assert new File(basedir, 'build.log').text.contains('Parametervalue is existing')

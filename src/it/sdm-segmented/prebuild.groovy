new File(basedir, 'other/target/unzip').mkdirs()
true

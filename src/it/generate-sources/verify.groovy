assert new File(basedir, 'target/ai/routes.txt').text.trim() == 'Service group Orders of sample-generate'

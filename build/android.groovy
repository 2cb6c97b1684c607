// Puts the Android libraries on the class paths and makes R, for a Maven build with no Android plugin.
// 1. Collects the raw dependency graph of the <type>aar</type> entries of <dependencyManagement> with Maven's own
//    resolver (no conflict resolution), takes the highest version of each group:artifact, raises it by the Gradle
//    constraints published in each chosen POM, and repeats until nothing changes.
// 2. Resolves each as AAR, else JAR; unpacks the classes into target/libs/{main,test}, keeps res/ and manifests aside.
// 3. Runs Debian's aapt over src/main/res and every library's res: R for the app and each library package,
//    and the compiled resources for Robolectric (test_config.properties).
// Steps 1-2 and 3 keep stamps, so a warm build only refreshes target/classes.
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.collection.DependencyCollectionException
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion
import java.security.MessageDigest
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def base = project.basedir
def system = session.container.lookup(RepositorySystem)
def repoSession = new DefaultRepositorySystemSession(session.repositorySession)
repoSession.setDependencyGraphTransformer(null)
def repos = project.remoteProjectRepositories
def newer = { String a, String b -> new ComparableVersion(a) > new ComparableVersion(b) }
def log = { String s -> println "[android] $s" }
ant.project.buildListeners.each { if (it.respondsTo('setMessageOutputLevel')) it.messageOutputLevel = 0 }

def resolveFile = { String g, String a, String ext, String v ->
    try {
        system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
    } catch (Exception e) { null }
}

// The Compose compiler plugin, passed to kotlinc as -Xplugin.
def composeJar = new File(project.properties['compose.plugin'])
if (!composeJar.exists()) {
    composeJar.parentFile.mkdirs()
    composeJar.bytes = resolveFile('org.jetbrains.kotlin', 'kotlin-compose-compiler-plugin-embeddable', 'jar', project.properties['kotlin.version']).bytes
}

def managed = project.dependencyManagement.dependencies.findAll { it.type == 'aar' }
def declared = project.dependencies.collect { "${it.groupId}:${it.artifactId}".toString() } as Set
def skipped = { String ga ->
    ga.startsWith('org.jetbrains.kotlin:kotlin-stdlib') || ga.startsWith('org.jetbrains.compose.') ||
        ga.startsWith('org.jetbrains.skiko:') || ga.startsWith('org.jetbrains.androidx.') || ga in declared
}
def libsDir = new File(target, 'libs')
def stampText = managed.collect { "${it.groupId}:${it.artifactId}:${it.version}:${it.scope}" }.join('\n')
def stamp = new File(libsDir, 'stamp')

if (!stamp.exists() || stamp.text != stampText) {
    // Step 1: versions.
    def chosen = [:]            // ga -> version
    def mainSet = [] as Set     // ga reachable from the main roots
    def extraRoots = [:]
    def collect = { List<Dependency> roots ->
        def request = new CollectRequest()
        request.setRootArtifact(new DefaultArtifact('com.renvebex:folderly-root:pom:1.0'))
        request.setDependencies(roots)
        request.setRepositories(repos)
        def root
        try { root = system.collectDependencies(repoSession, request).root }
        catch (DependencyCollectionException e) { root = e.result.root }
        def seen = Collections.newSetFromMap(new IdentityHashMap())
        def found = [:]
        def walk
        walk = { node ->
            if (!seen.add(node)) return
            def art = node.dependency?.artifact
            if (art != null) {
                def ga = "${art.groupId}:${art.artifactId}".toString()
                if (!found[ga] || newer(art.baseVersion, found[ga])) found[ga] = art.baseVersion
            }
            node.children.each { walk(it) }
        }
        walk(root)
        found
    }
    def rootDeps = { boolean test ->
        managed.findAll { (it.scope == 'test') == test }.collect {
            new Dependency(new DefaultArtifact(it.groupId, it.artifactId, 'pom', it.version), 'compile')
        }
    }
    for (int round = 0; round < 8; round++) {
        def extra = extraRoots.collect { ga, v -> def p = ga.split(':'); new Dependency(new DefaultArtifact(p[0], p[1], 'pom', v), 'compile') }
        def main = collect(rootDeps(false) + extra)
        def all = collect(rootDeps(false) + rootDeps(true) + extra)
        mainSet = main.keySet()
        chosen = all
        extraRoots.each { ga, v -> if (!chosen[ga] || newer(v, chosen[ga])) chosen[ga] = v }
        def raised = false
        chosen.each { ga, v ->
            def p = ga.split(':')
            def pom = resolveFile(p[0], p[1], 'pom', v)
            if (pom == null) return
            def xml = new groovy.xml.XmlSlurper().parse(pom)
            xml.dependencyManagement.dependencies.dependency.each { d ->
                def dga = "${d.groupId.text()}:${d.artifactId.text()}".toString()
                def dv = d.version.text().replaceAll(/[\[\]()]/, '').split(',')[0]
                if (d.scope.text() != 'import' && dv && chosen[dga] && !dv.contains('$') && newer(dv, chosen[dga])
                        && (!extraRoots[dga] || newer(dv, extraRoots[dga]))) {
                    extraRoots[dga] = dv
                    raised = true
                }
            }
        }
        log "round $round: ${chosen.size()} artifacts"
        if (!raised) break
    }

    // Step 2: artifacts.
    ant.delete(dir: libsDir, quiet: true)
    def index = []
    chosen.keySet().sort().each { ga ->
        if (skipped(ga)) return
        def v = chosen[ga]
        def p = ga.split(':')
        def into = new File(libsDir, mainSet.contains(ga) ? 'main' : 'test')
        def aar = resolveFile(p[0], p[1], 'aar', v)
        def jars = []
        if (aar != null) {
            def keep = new File(libsDir, "aar/${p[0]}_${p[1]}")
            ant.unzip(src: aar, dest: keep)
            jars << new File(keep, 'classes.jar')
            new File(keep, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jars << it }
            index << "${ga}:${v}:aar:${mainSet.contains(ga) ? 'main' : 'test'}"
        } else {
            def jar = resolveFile(p[0], p[1], 'jar', v)
            if (jar == null) { log "not found: $ga:$v"; return }
            jars << jar
            index << "${ga}:${v}:jar:${mainSet.contains(ga) ? 'main' : 'test'}"
        }
        jars.findAll { it.exists() }.each { jar ->
            new ZipFile(jar).withCloseable { zip ->
                zip.entries().each { e ->
                    def name = e.name
                    if (e.isDirectory() || name ==~ /META-INF\/[^\/]+\.(SF|RSA|DSA|MF)/ || name == 'module-info.class' || name.startsWith('META-INF/versions/')) return
                    def out = new File(into, name)
                    out.parentFile.mkdirs()
                    if (name.startsWith('META-INF/services/') && out.exists()) out.append('\n' + zip.getInputStream(e).text)
                    else zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
                }
            }
        }
    }
    new File(libsDir, 'index.txt').text = index.join('\n')
    stamp.text = stampText
    log "unpacked ${index.size()} libraries"
}

// Step 3: resources.
def aarDirs = []
new File(libsDir, 'aar').eachDir { aarDirs << it }
aarDirs.sort()
def appRes = new File(base, 'src/main/res')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def assets = new File(base, 'src/main/assets')
def md = MessageDigest.getInstance('SHA-1')
[appRes, manifest, assets].findAll { it.exists() }.each { f ->
    (f.isDirectory() ? f.listFiles().toList() + f.listFiles().findAll { it.isDirectory() }.collectMany { it.listFiles().toList() } : [f])
        .sort().each { md.update("${it.path}:${it.lastModified()}:${it.length()}".bytes) }
}
md.update(stampText.bytes)
def resStampText = md.digest().encodeHex().toString()
def resStamp = new File(target, 'aapt/stamp')
def rDir = new File(target, 'generated-sources/r')
def rClasses = new File(target, 'aapt/r-classes')
def apk = new File(target, 'aapt/resources.ap_')
if (!resStamp.exists() || resStamp.text != resStampText) {
    ant.delete(dir: new File(target, 'aapt'), quiet: true)
    ant.delete(dir: rDir, quiet: true)
    def fixedRes = new File(target, 'aapt/res')
    def packages = []
    def resArgs = []
    aarDirs.each { dir ->
        def res = new File(dir, 'res')
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }
        if (pkg == null) return
        def rTxt = new File(dir, 'R.txt')
        if (res.isDirectory() && res.list().length > 0) {
            def copy = new File(fixedRes, dir.name)
            ant.copy(todir: copy) { fileset(dir: res) }
            copy.eachFileRecurse { f ->
                if (f.isFile() && f.name.endsWith('.xml')) {
                    def t = f.getText('UTF-8')
                    def u = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    if (u != t) f.setText(u, 'UTF-8')
                }
            }
            resArgs << copy
        }
        if ((res.isDirectory() && res.list().length > 0) || (rTxt.exists() && rTxt.length() > 0)) packages << pkg
    }
    packages = packages.unique() - ['com.renvebex.folderly']
    def framework = '/usr/share/android-framework-res/framework-res.apk'
    def genDir = new File(target, 'aapt/gen')
    def runAapt = {
        ant.delete(dir: genDir, quiet: true)
        genDir.mkdirs()
        def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path, '-I', framework,
                   '-J', genDir.path, '-F', apk.path, '--min-sdk-version', '24', '--target-sdk-version', '34']
        if (assets.isDirectory()) cmd += ['-A', assets.path]
        if (appRes.isDirectory()) cmd += ['-S', appRes.path]
        resArgs.each { cmd += ['-S', it.path] }
        if (packages) cmd += ['--extra-packages', packages.join(':')]
        def proc = cmd.execute()
        def err = new StringBuilder()
        proc.consumeProcessOutput(new StringBuilder(), err)
        [proc.waitFor(), err.toString()]
    }
    apk.parentFile.mkdirs()
    def result = runAapt()
    // aapt v1 knows the framework of API 29: drop what newer libraries set on attributes it does not know.
    for (int i = 0; i < 10 && result[0] != 0; i++) {
        def unknown = ((result[1] =~ /attribute '(?:android:)?(\w+)' in package 'android'/).collect { it[1] } +
                (result[1] =~ /attr 'android:(\w+)'/).collect { it[1] } +
                (result[1] =~ /unable to find attribute android:(\w+)/).collect { it[1] }).unique()
        if (!unknown) break
        log "dropping unknown framework attributes: $unknown"
        fixedRes.eachFileRecurse { f ->
            if (f.isFile() && f.name.endsWith('.xml')) {
                def t = f.getText('UTF-8')
                def u = t
                unknown.each { a ->
                    u = u.replaceAll(/\s+android:${a}="[^"]*"/, '').replaceAll(/<attr\s+name="android:${a}"\s*\/>/, '').replaceAll(/(?s)<item\s+name="android:${a}"[^>]*>.*?<\/item>/, '')
                }
                if (u != t) f.setText(u, 'UTF-8')
            }
        }
        result = runAapt()
    }
    if (result[0] != 0) throw new IllegalStateException("aapt failed:\n" + result[1])
    // The app's R is compiled with the app's sources; the libraries' R are compiled here once.
    def appR = new File(genDir, 'com/renvebex/folderly/R.java')
    new File(rDir, 'com/renvebex/folderly').mkdirs()
    appR.renameTo(new File(rDir, 'com/renvebex/folderly/R.java'))
    rClasses.mkdirs()
    def sources = []
    genDir.eachFileRecurse { if (it.name == 'R.java') sources << it.path }
    if (sources) {
        def argFile = new File(target, 'aapt/sources.txt')
        argFile.text = sources.join('\n')
        def javac = ['javac', '-nowarn', '-encoding', 'UTF-8', '--release', '17', '-d', rClasses.path, "@${argFile.path}"].execute()
        javac.consumeProcessOutput(System.out, System.err)
        if (javac.waitFor() != 0) throw new IllegalStateException('javac of library R classes failed')
    }
    new File(target, 'aapt/merged-assets').mkdirs()
    resStamp.text = resStampText
    log "aapt: R for ${packages.size() + 1} packages"
}

// Every build: target/classes holds the libraries and nothing of a previous build (Hilt would take an old root as
// processed); hard links keep it quick.
def classes = new File(project.build.outputDirectory)
ant.delete(dir: classes, quiet: true)
classes.mkdirs()
['cp', '-al', new File(libsDir, 'main').path + '/.', classes.path].execute().waitFor()
['cp', '-al', rClasses.path + '/.', classes.path].execute().waitFor()
def testClasses = new File(project.build.testOutputDirectory)
testClasses.mkdirs()
['cp', '-rf', new File(libsDir, 'test').path + '/.', testClasses.path].execute().waitFor()
def config = new File(testClasses, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.path}
android_merged_assets=${assets.isDirectory() ? assets.path : new File(target, 'aapt/merged-assets').path}
android_resource_apk=${apk.path}
android_custom_package=com.renvebex.folderly
"""

// The sources that compile: src/main/java less the pom's excluded.sources (paths under src/main/java), linked into
// target/main-src.
def excluded = (session.userProperties['excluded.sources'] ?: project.properties['excluded.sources'] ?: '').split(/[\s,]+/).findAll { it }
def mainSrc = new File(target, 'main-src')
['main-src', 'kaptStubs', 'generated-sources/kapt', 'kapt-classes'].each { ant.delete(dir: new File(target, it), quiet: true) }
def javaRoot = new File(base, 'src/main/java').toPath()
javaRoot.toFile().eachFileRecurse { f ->
    def rel = javaRoot.relativize(f.toPath()).toString()
    if (f.isFile() && !excluded.any { rel == it || rel.startsWith(it + '/') }) {
        def out = mainSrc.toPath().resolve(rel)
        java.nio.file.Files.createDirectories(out.parent)
        java.nio.file.Files.createLink(out, f.toPath())
    }
}

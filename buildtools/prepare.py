#!/usr/bin/env python3
"""Build step run by Maven (generate-sources), from the project's root.

1. Mirrors src/main/java less the files named in not-yet-built.txt into target/built-src.
2. Puts the classes of every AAR that Maven copied to target/aars into target/classes.
3. Builds the resources with Debian's aapt against its framework-res.apk: src/main/res first, then each
   AAR's res (with what an API 29 aapt cannot read taken out), writing R into the manifest's package,
   every AAR's package and every package that a built file takes R from.
4. Writes com/android/tools/test_config.properties so that Robolectric finds the manifest and resources.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.abspath(os.path.dirname(os.path.dirname(__file__)))
TARGET = os.path.join(ROOT, 'target')
SRC = os.path.join(ROOT, 'src/main/java')
BUILT = os.path.join(TARGET, 'built-src')
CLASSES = os.path.join(TARGET, 'classes')
AARS = os.path.join(TARGET, 'aars')
AAR_RES = os.path.join(TARGET, 'aar-res')
R_OUT = os.path.join(TARGET, 'generated-sources/r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
RES = os.path.join(ROOT, 'src/main/res')
ASSETS = os.path.join(ROOT, 'src/main/assets')
# packages whose R the first commit holds
OWN_R = {'com.obvalia.network', 'com.rendavel.face.render'}


def mirror_sources():
    left_out = set()
    listing = os.path.join(ROOT, 'not-yet-built.txt')
    if os.path.exists(listing):
        for line in open(listing, encoding='utf-8'):
            line = line.strip()
            if line and not line.startswith('#'):
                left_out.add(line)
    shutil.rmtree(BUILT, ignore_errors=True)
    built = []
    for dp, _, files in os.walk(SRC):
        for f in files:
            if not f.endswith(('.java', '.kt')):
                continue
            src = os.path.join(dp, f)
            rel = os.path.relpath(src, SRC)
            if rel in left_out:
                continue
            dst = os.path.join(BUILT, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            try:
                os.link(src, dst)
            except OSError:
                shutil.copy2(src, dst)
            built.append(src)
    return built


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+)', out))


HIGH_API = re.compile(r'-v(\d+)')
ANDROID_ATTR = re.compile(r'android:(?:attr/)?(\w+)')


def sanitize_values(text, known):
    def unknown(name):
        return name not in known
    # items and attrs that name an android attribute the API 29 framework lacks
    text = re.sub(r'<item\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)',
                  lambda m: '' if unknown(m.group(1)) else m.group(0), text, flags=re.S)
    text = re.sub(r'<attr\b[^>]*?\bname="android:(\w+)"[^>]*/>',
                  lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    text = re.sub(r'<item[^>]*>\s*\?android:attr/(\w+)\s*</item>',
                  lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    text = re.sub(r'<macro\b.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<attr\s+format="\w+"\s+name="(android:\w+)"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<id\s+name="(\w+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def dedupe(m):
        seen = set()

        def once(a):
            if a.group(1) in seen:
                return ''
            seen.add(a.group(1))
            return a.group(0)
        return re.sub(r'<attr\b[^>]*?\bname="([\w:]+)"(?:[^>]*?/>|[^>]*>.*?</attr>)', once, m.group(0), flags=re.S)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe, text, flags=re.S)


def sanitize_xml(text, known):
    return re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if m.group(1) not in known else m.group(0), text)


def unpack_aars(known):
    packages = []
    res_dirs = []
    os.makedirs(CLASSES, exist_ok=True)
    if not os.path.isdir(AARS):
        return packages, res_dirs
    newest = {}
    for name in os.listdir(AARS):
        m = re.match(r'(.+?)-(\d[\w.-]*)\.aar$', name)
        if m:
            key = m.group(1)
            version = [int(x) if x.isdigit() else 0 for x in re.split(r'[.-]', m.group(2))]
            if key not in newest or version > newest[key][0]:
                newest[key] = (version, name)
    for name in sorted(n for _, n in newest.values()):
        aar = os.path.join(AARS, name)
        base = name[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            manifest = z.read('AndroidManifest.xml').decode('utf-8', 'replace') if 'AndroidManifest.xml' in names else ''
            m = re.search(r'package="([\w.]+)"', manifest)
            if m and m.group(1).startswith(('android.support', 'android.arch')):
                # the support library's classes are called too, but its resources are AndroidX's again
                m = None
                names = [e for e in names if not e.startswith('res/')]
            if m:
                rtxt = z.read('R.txt').decode('utf-8', 'replace') if 'R.txt' in names else ''
                packages.append((m.group(1), set(re.findall(r'^int(?:\[\])? (\w+) (\w+) ', rtxt, re.M))))
            stamp = os.path.join(TARGET, 'aar-stamps', base)
            if not os.path.exists(stamp):
                for entry in names:
                    if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                        extract_jar(z.read(entry))
                os.makedirs(os.path.dirname(stamp), exist_ok=True)
                open(stamp, 'w').close()
            res_entries = [e for e in names if e.startswith('res/') and not e.endswith('/')]
            if not res_entries:
                continue
            out = os.path.join(AAR_RES, base, 'res')
            if not os.path.isdir(out):
                # aapt 1 knows no <macro>: its uses take the macro's value
                macros = {}
                fractions = set()
                for entry in res_entries:
                    if entry.startswith('res/values') and entry.endswith('.xml'):
                        for mname, mvalue in re.findall(r'<macro\s+name="(\w+)"\s*>(.*?)</macro>',
                                                        z.read(entry).decode('utf-8'), re.S):
                            macros[mname] = mvalue.strip()
                        # aapt 1 takes no fraction as a dimen: such a dimen becomes a fraction
                        for fname in re.findall(r'<dimen\s+name="(\w+)">[\d.]+%</dimen>',
                                                z.read(entry).decode('utf-8')):
                            fractions.add(fname)
                for entry in res_entries:
                    folder = entry.split('/')[1]
                    api = [int(v) for v in HIGH_API.findall(folder)]
                    if api and max(api) > 29:
                        continue
                    dst = os.path.join(out, entry[4:])
                    os.makedirs(os.path.dirname(dst), exist_ok=True)
                    data = z.read(entry)
                    if entry.endswith('.xml'):
                        text = data.decode('utf-8')
                        for _ in range(3):
                            text = re.sub(r'@macro/(\w+)', lambda mm: macros.get(mm.group(1), mm.group(0)), text)
                        if not folder.startswith('values'):
                            text = text.replace('"@id/', '"@+id/')
                        text = re.sub(r'<dimen\s+name="(\w+)">([\d.]+%)</dimen>', r'<fraction name="\1">\2</fraction>', text)
                        text = re.sub(r'@dimen/(\w+)', lambda mm: '@fraction/' + mm.group(1) if mm.group(1) in fractions else mm.group(0), text)
                        text = sanitize_values(text, known) if folder.startswith('values') else sanitize_xml(text, known)
                        data = text.encode('utf-8')
                    with open(dst, 'wb') as f:
                        f.write(data)
            if os.path.isdir(out):
                res_dirs.append(out)
    return packages, res_dirs


LIBRARY_FILES = os.path.join(TARGET, 'aar-stamps', 'files.txt')


def extract_jar(data):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as j:
        entries = [e for e in j.namelist() if not e.endswith('/') and not e.endswith('module-info.class')]
        os.makedirs(os.path.dirname(LIBRARY_FILES), exist_ok=True)
        with open(LIBRARY_FILES, 'a', encoding='utf-8') as listing:
            listing.write(''.join(e + '\n' for e in entries))
        for entry in entries:
            dst = os.path.join(CLASSES, entry)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            with open(dst, 'wb') as f:
                f.write(j.read(entry))


R_IMPORT = re.compile(r'^import\s+([\w.]+)\.R(?:\.\w+)*\s*;?\s*$', re.M)
PACKAGE = re.compile(r'^\s*package\s+([\w.]+)', re.M)


R_REF = re.compile(r'(?<![\w.])R\.(\w+)\.(\w+)')
# com.example.R.string.x: a resource of the package named in place
R_QUALIFIED = re.compile(r'(?<![\w.])((?:[a-z_]\w*\.)+)R\.(\w+)\.(\w+)')


def r_packages(built):
    """{package that built files take R from: the resources (type, name) that those files name}."""
    uses = {}
    for path in built:
        text = open(path, encoding='utf-8', errors='replace').read()
        for pkg, typ, name in R_QUALIFIED.findall(text):
            if pkg[:-1] not in OWN_R and pkg.split('.')[0] not in ('android', 'androidx'):
                uses.setdefault(pkg[:-1], set()).add((typ, name))
        named = set(R_REF.findall(text))
        if not named:
            continue
        pkgs = set(R_IMPORT.findall(text))
        if not pkgs:
            m = PACKAGE.search(text)
            pkgs = {m.group(1)} if m else set()
        for pkg in pkgs - OWN_R:
            uses.setdefault(pkg, set()).update(named)
    return uses


def resource_names(pkg, name):
    """The resources that R.<type>.<name> of package pkg may stand for, first match wins.

    The code's resource names are the names of one package's R: two packages may each have an R.layout.a of their
    own. A resource named <pkg with '_' for '.'>__<name> belongs to that package's R alone; one named <name>
    serves every package. Names go into file names, which take no capitals: a capital is written small, with '_'
    after it (R.drawable.Ab is the file a_b.xml).
    """
    plain = ''.join(c.lower() + '_' if c.isupper() else c for c in name)
    return [pkg.replace('.', '_') + '__' + plain, plain, name]


def manifest_package():
    return re.search(r'package="([\w.]+)"', open(MANIFEST, encoding='utf-8').read()).group(1)


def run_aapt(r_sets, res_dirs):
    shutil.rmtree(R_OUT, ignore_errors=True)
    os.makedirs(R_OUT, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST, '-I', FRAMEWORK,
           '-S', RES]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    cmd += ['-J', R_OUT, '-F', os.path.join(TARGET, 'resources.ap_')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('prepare: aapt failed')
    # this aapt writes one R.java, flat: each package gets the part of it that it takes
    flat = os.path.join(R_OUT, 'R.java')
    fields = parse_r(open(flat, encoding='utf-8').read())
    os.remove(flat)
    for pkg, (wanted, own) in r_sets.items():
        d = os.path.join(R_OUT, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        write_r(os.path.join(d, 'R.java'), pkg, fields, wanted, own)


FIELD = re.compile(r'public static final int(\[\])? (\w+)\s*=\s*(.*)')
# ids that stand for android attributes the API 29 framework lacks (lStar...): below every app id, above every
# framework one, so that a styleable's attributes stay sorted; no resource has them, so they read as unset
MISSING_ATTR = 0x0101ff00


def parse_r(text):
    """{type: {name: int or [int]}} from aapt's R.java."""
    fields = {}
    kind = None
    array = None
    for line in text.splitlines():
        s = line.strip()
        m = re.match(r'public static final class (\w+) \{', s)
        if m:
            kind = m.group(1)
            fields[kind] = {}
            continue
        if array is not None:
            array[1].extend(int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', s))
            if s.endswith('};'):
                array = None
            continue
        m = FIELD.match(s)
        if m and kind:
            if m.group(1):
                values = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(3))]
                fields[kind][m.group(2)] = values
                if not s.endswith('};'):
                    array = (m.group(2), values)
            else:
                fields[kind][m.group(2)] = int(m.group(3).rstrip(';'), 0)
    return fields


def fill_styleables(styleables, names):
    """Puts back the styleable indexes of android attributes that the resources lost (see sanitize_values)."""
    missing = sorted(n for k, n in names if k == 'styleable' and n not in styleables)
    for field in missing:
        owners = [a for a, v in styleables.items() if isinstance(v, list) and field.startswith(a + '_')]
        if not owners or '_android_' not in field[len(max(owners, key=len)):] + '_':
            continue
        array_name = max(owners, key=len)
        values = styleables[array_name]
        at = len([v for v in values if v < MISSING_ATTR])
        values.insert(at, MISSING_ATTR + at)
        for name, index in styleables.items():
            if name.startswith(array_name + '_') and isinstance(index, int) and index >= at:
                styleables[name] = index + 1
        styleables[field] = at


def styleable_names(pkg, name, entries):
    """The styleable fields that R.styleable.<name> of package pkg may stand for, first match wins: the name itself,
    then (for a hidden name) a styleable declared as <pkg with '_' for '.'>__<name> and an index into any styleable
    whose attribute is named so (aapt writes that index as <styleable>_<pkg>__<name>)."""
    own = resource_names(pkg, name)[0]
    return [name, own] + sorted(f for f in entries if f.endswith('_' + own) and not isinstance(entries[f], list))


def write_r(path, pkg, fields, wanted, own):
    """R of pkg: an AAR's own resources as they are named, and what the project's files name, each field taking
    the value of the first resource that resource_names gives."""
    out = ['package %s;' % pkg, '', 'public final class R {']
    for kind, entries in fields.items():
        chosen = {}
        for k, name in own:
            if k == kind and name in entries:
                chosen[name] = list(entries[name]) if isinstance(entries[name], list) else entries[name]
        for k, name in sorted(wanted):
            if k != kind or name in chosen:
                continue
            for resource in (styleable_names(pkg, name, entries) if kind == 'styleable' else resource_names(pkg, name)):
                if resource in entries:
                    chosen[name] = list(entries[resource]) if isinstance(entries[resource], list) else entries[resource]
                    break
        if kind == 'styleable':
            fill_styleables(chosen, own)
        if not chosen:
            continue
        out.append('    public static final class %s {' % kind)
        for name, value in sorted(chosen.items()):
            if isinstance(value, list):
                out.append('        public static final int[] %s = { %s };' % (name, ', '.join('0x%08x' % v for v in value)))
            else:
                out.append('        public static final int %s = 0x%08x;' % (name, value))
        out.append('    }')
    out.append('}')
    with open(path, 'w', encoding='utf-8') as f:
        f.write('\n'.join(out) + '\n')


def write_test_config():
    d = os.path.join(CLASSES, 'com/android/tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        if os.path.isdir(ASSETS):
            f.write('android_merged_assets=%s\n' % ASSETS)
        f.write('android_custom_package=%s\n' % manifest_package())


def stand_in_certificate():
    """The API stand-in's certificate (stubs/api), which the tests' JVM trusts from its start (pom.xml)."""
    store = os.path.join(TARGET, 'api-stand-in.p12')
    if not os.path.exists(store):
        keytool = os.path.join(os.environ.get('JAVA_HOME', '/usr'), 'bin', 'keytool')
        subprocess.run([keytool if os.path.exists(keytool) else 'keytool', '-genkeypair', '-alias', 'api',
                        '-keyalg', 'RSA', '-keysize', '2048', '-validity', '3650', '-dname', 'CN=127.0.0.1',
                        '-ext', 'SAN=ip:127.0.0.1,dns:localhost', '-keystore', store, '-storetype', 'PKCS12',
                        '-storepass', 'stand-in', '-keypass', 'stand-in'], check=True, capture_output=True)


def remove_stale_classes():
    """Leaves in target/classes only the libraries' classes, so that what was compiled from a file now on the
    list (or deleted) can't stand in for it."""
    if not os.path.isdir(CLASSES):
        return
    keep = set(open(LIBRARY_FILES, encoding='utf-8').read().split('\n')) if os.path.exists(LIBRARY_FILES) else set()
    for dp, _, files in os.walk(CLASSES):
        for f in files:
            path = os.path.join(dp, f)
            if os.path.relpath(path, CLASSES) not in keep:
                os.remove(path)


def main():
    stand_in_certificate()
    remove_stale_classes()
    built = mirror_sources()
    known = framework_attrs()
    aar_packages, res_dirs = unpack_aars(known)
    uses = r_packages(built)
    r_sets = {pkg: (named, set()) for pkg, named in uses.items()}
    r_sets.setdefault(manifest_package(), (set(), set()))
    for pkg, own in aar_packages:
        named, before = r_sets.get(pkg, (set(), set()))
        r_sets[pkg] = (named, before | own)
    run_aapt(r_sets, res_dirs)
    write_test_config()


if __name__ == '__main__':
    main()

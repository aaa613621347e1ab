#!/usr/bin/env python3
"""Build step run by Maven (process-classes): ARouter's route tables.

ARouter's own annotation processor (arouter-compiler) reads the @Route, @Interceptor and @Autowired annotations
of the compiled classes (Kotlin's and Java's alike) and writes the route tables of module "app" in
com.alibaba.android.arouter.routes; they are compiled into target/classes beside the app.
Argument: the compile class path.
"""
import glob
import os
import re
import shutil
import subprocess
import sys

ROOT = os.path.abspath(os.path.dirname(os.path.dirname(__file__)))
TARGET = os.path.join(ROOT, 'target')
BUILT = os.path.join(TARGET, 'built-src')
OUT = os.path.join(TARGET, 'generated-sources/arouter')
CLASSES = os.path.join(TARGET, 'classes')
ANNOTATED = re.compile(r'@(Route|Interceptor|Autowired)\b')
TYPE = re.compile(r'^(?:[ \t]*(?:@[\w.]+(?:\([^)]*\))?\s*)*)(?:(?:public|private|internal|protected|abstract|final|open|'
                  r'sealed|data|inner|static)\s+)*(?:class|object|interface)\s+(\w+)', re.M)


INTERCEPTOR = re.compile(r'@Interceptor\s*\([^)]*?priority\s*=\s*(\d+)')


def annotated_classes():
    """The compiled classes that carry ARouter's annotations, and the interceptors among them with their priority."""
    names = []
    interceptors = {}
    for root in (BUILT, os.path.join(ROOT, 'stubs/src')):
        for path in glob.glob(os.path.join(root, '**/*.*'), recursive=True):
            if not path.endswith(('.java', '.kt')):
                continue
            text = open(path, encoding='utf-8', errors='replace').read()
            if not ANNOTATED.search(text):
                continue
            m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
            pkg = m.group(1) + '.' if m else ''
            for name in TYPE.findall(text):
                if os.path.exists(os.path.join(CLASSES, *(pkg + name).split('.')) + '.class'):
                    m = INTERCEPTOR.search(text)
                    if m:
                        interceptors[pkg + name] = int(m.group(1))
                    else:
                        names.append(pkg + name)
    return sorted(set(names)), interceptors


# ARouter's processor checks an interceptor by comparing type objects, which fails for classes read from class
# files (it only works on sources), so the interceptor table is written here, the way the processor writes it.
def write_interceptors(interceptors):
    if not interceptors:
        return
    puts = ''.join('    interceptors.put(%d, %s.class);\n' % (prio, name)
                   for name, prio in sorted(interceptors.items(), key=lambda kv: kv[1]))
    path = os.path.join(OUT, 'com/alibaba/android/arouter/routes/ARouter$$Interceptors$$app.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('package com.alibaba.android.arouter.routes;\n\n'
                'public class ARouter$$Interceptors$$app implements '
                'com.alibaba.android.arouter.facade.template.IInterceptorGroup {\n'
                '  @Override\n'
                '  public void loadInto(java.util.Map<Integer, Class<? extends '
                'com.alibaba.android.arouter.facade.template.IInterceptor>> interceptors) {\n'
                + puts + '  }\n}\n')


# ARouter's processor and runtime name the support library's Fragment; an Android build's jetifier rewrites them
# to AndroidX's, so routed AndroidX fragments are taken as fragments. Same rewrite here (constant-pool UTF-8 entries).
JETIFY = [(b'android.support.v4.app.Fragment', b'androidx.fragment.app.Fragment'),
          (b'android/support/v4/app/Fragment', b'androidx/fragment/app/Fragment')]


def jetify(data):
    for old, new in JETIFY:
        data = data.replace(len(old).to_bytes(2, 'big') + old, len(new).to_bytes(2, 'big') + new)
    return data


def jetified_processor_jar(jar):
    import zipfile
    out = jar[:-4] + '-jetified.jar'
    with zipfile.ZipFile(jar) as zin, zipfile.ZipFile(out, 'w') as zout:
        for item in zin.infolist():
            data = zin.read(item.filename)
            zout.writestr(item, jetify(data) if item.filename.endswith('.class') else data)
    return out


def main():
    classpath = sys.argv[1]
    shutil.rmtree(OUT, ignore_errors=True)
    os.makedirs(OUT)
    names, interceptors = annotated_classes()
    write_interceptors(interceptors)
    if not names and not interceptors:
        return
    runtime = os.path.join(CLASSES, 'com/alibaba/android/arouter/launcher/_ARouter.class')
    if os.path.exists(runtime):
        data = open(runtime, 'rb').read()
        open(runtime, 'wb').write(jetify(data))
    jars = [j for j in glob.glob(os.path.join(TARGET, 'route-processor/*.jar')) if not j.endswith('-jetified.jar')]
    processor = os.pathsep.join(jetified_processor_jar(j) if 'arouter-compiler' in j else j for j in jars)
    cp = CLASSES + os.pathsep + classpath
    if names:
        subprocess.run(['javac', '-proc:only', '-implicit:none', '-nowarn', '-processorpath', processor,
                        '-AAROUTER_MODULE_NAME=app', '-s', OUT, '-cp', cp] + names, check=True)
    sources = glob.glob(os.path.join(OUT, '**/*.java'), recursive=True)
    if sources:
        subprocess.run(['javac', '-nowarn', '-d', CLASSES, '-cp', cp] + sources, check=True)


if __name__ == '__main__':
    main()

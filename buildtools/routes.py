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


def annotated_classes():
    names = []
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
                    names.append(pkg + name)
    return sorted(set(names))


def main():
    classpath = sys.argv[1]
    shutil.rmtree(OUT, ignore_errors=True)
    os.makedirs(OUT)
    names = annotated_classes()
    if not names:
        return
    processor = os.pathsep.join(glob.glob(os.path.join(TARGET, 'route-processor/*.jar')))
    cp = CLASSES + os.pathsep + classpath
    subprocess.run(['javac', '-proc:only', '-implicit:none', '-nowarn', '-processorpath', processor,
                    '-AAROUTER_MODULE_NAME=app', '-s', OUT, '-cp', cp] + names, check=True)
    sources = glob.glob(os.path.join(OUT, '**/*.java'), recursive=True)
    if sources:
        subprocess.run(['javac', '-nowarn', '-d', CLASSES, '-cp', cp] + sources, check=True)


if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""Lists the built app's components that src/main/AndroidManifest.xml doesn't name yet, as manifest lines.

Run after `mvn compile`: reads target/classes, follows each class's superclasses, and prints an <activity>,
<service>, <receiver> or <provider> line for every concrete project class (a class with a source file in
target/built-src) that extends Activity, Service, BroadcastReceiver or ContentProvider. With --write it adds them
to the manifest's <application>.
"""
import os
import re
import struct
import sys

ROOT = os.path.abspath(os.path.dirname(os.path.dirname(__file__)))
CLASSES = os.path.join(ROOT, 'target/classes')
BUILT = os.path.join(ROOT, 'target/built-src')
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
KINDS = {'android/app/Activity': 'activity', 'android/app/Service': 'service',
         'android/content/BroadcastReceiver': 'receiver', 'android/content/ContentProvider': 'provider'}
ABSTRACT = 0x0400


def read_class(path):
    data = open(path, 'rb').read()
    count = struct.unpack('>H', data[8:10])[0]
    pos, i, utf, classes = 10, 1, {}, {}
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            utf[i] = data[pos + 3:pos + 3 + n].decode('utf-8', 'replace')
            pos += 3 + n
        elif tag == 7:
            classes[i] = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            pos += 3
        elif tag in (8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        elif tag in (3, 4, 9, 10, 11, 12, 17, 18):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        else:
            raise ValueError('constant pool tag %d in %s' % (tag, path))
        i += 1
    flags, this, sup = struct.unpack('>HHH', data[pos:pos + 6])
    return utf[classes[this]], (utf[classes[sup]] if sup else None), flags


def main():
    supers, flags = {}, {}
    for dp, _, files in os.walk(CLASSES):
        for f in files:
            if f.endswith('.class'):
                try:
                    name, sup, fl = read_class(os.path.join(dp, f))
                except (ValueError, KeyError, struct.error):
                    continue
                supers[name], flags[name] = sup, fl
    project = set()
    for dp, _, files in os.walk(BUILT):
        for f in files:
            if f.endswith(('.kt', '.java')):
                text = open(os.path.join(dp, f), encoding='utf-8', errors='replace').read()
                m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
                pkg = (m.group(1).replace('.', '/') + '/') if m else ''
                for cls in re.findall(r'(?:class|object)\s+(\w+)', text):
                    project.add(pkg + cls)
    named = set(re.findall(r'android:name="([\w.$]+)"', open(MANIFEST, encoding='utf-8').read()))
    lines = []
    for name in sorted(project):
        if name not in supers or flags[name] & ABSTRACT:
            continue
        kind, cur = None, supers.get(name)
        while cur and not kind:
            kind = KINDS.get(cur)
            cur = supers.get(cur)
        dotted = name.replace('/', '.')
        if kind and dotted not in named:
            extra = ' android:authorities="%s" android:exported="false"' % dotted if kind == 'provider' else ''
            lines.append('        <%s android:name="%s"%s />' % (kind, dotted, extra))
    print('\n'.join(lines))
    if '--write' in sys.argv and lines:
        text = open(MANIFEST, encoding='utf-8').read()
        text = text.replace('    </application>', '\n'.join(lines) + '\n    </application>', 1)
        open(MANIFEST, 'w', encoding='utf-8').write(text)


if __name__ == '__main__':
    main()

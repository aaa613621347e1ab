#!/usr/bin/env python3
"""Writes target/compiler-plugins/compose-compiler-unshaded.jar from compose-compiler.jar.

The Compose compiler plugin served for this Kotlin version is the "embeddable" build, which names
IntelliJ classes under org/jetbrains/kotlin/com/intellij; kotlin-maven-plugin runs the plain
compiler, where they are com/intellij. This rewrites those names in every class file's constant
pool (and in text resources) so the plugin links against the compiler Maven runs.
"""
import os
import struct
import sys
import zipfile

SHADED = (b'org/jetbrains/kotlin/com/intellij/', b'org.jetbrains.kotlin.com.intellij.')
PLAIN = (b'com/intellij/', b'com.intellij.')
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def fix(b):
    for s, p in zip(SHADED, PLAIN):
        b = b.replace(s, p)
    return b


def rewrite_class(data):
    out = bytearray(data[:10])
    count = struct.unpack('>H', data[8:10])[0]
    i, pos = 1, 10
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            s = fix(data[pos + 3:pos + 3 + n])
            out += bytes([1]) + struct.pack('>H', len(s)) + s
            pos += 3 + n
        else:
            n = SIZES[tag]
            out += data[pos:pos + 1 + n]
            pos += 1 + n
            if tag in (5, 6):
                i += 1
        i += 1
    out += data[pos:]
    return bytes(out)


def main(src, dst):
    if os.path.exists(dst) and os.path.getmtime(dst) >= os.path.getmtime(src):
        return
    with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst + '.tmp', 'w', zipfile.ZIP_DEFLATED) as zout:
        for info in zin.infolist():
            data = zin.read(info.filename)
            if info.filename.endswith('.class'):
                data = rewrite_class(data)
            elif not info.is_dir():
                data = fix(data)
            zout.writestr(info, data)
    os.replace(dst + '.tmp', dst)


if __name__ == '__main__':
    d = sys.argv[1] if len(sys.argv) > 1 else 'target/compiler-plugins'
    main(os.path.join(d, 'compose-compiler.jar'), os.path.join(d, 'compose-compiler-unshaded.jar'))

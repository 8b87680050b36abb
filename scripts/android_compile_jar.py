#!/usr/bin/env python3
"""Makes the compile-time copy of Robolectric's android-all jar: android-all holds the platform's hidden
(@hide) members too, and a few of them clash with the app's own methods of the same name (for example
Context's hidden `int getUserId()` against the activities' `Integer getUserId()`), which the public SDK
does not show. This copy renames those hidden members in the classes that declare or call them; the tests
run on the untouched android-all.

Usage: android_compile_jar.py ANDROID_ALL_JAR OUT_JAR
"""
import os
import struct
import sys
import zipfile

HIDDEN = {b"getUserId": b"hidden$getUserId"}


def rename(data):
    """Rewrites the class's CONSTANT_Utf8 entries named in HIDDEN; returns the new class bytes."""
    count = struct.unpack(">H", data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            text = HIDDEN.get(text, text)
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5,
                    19: 3, 20: 3}[tag]
            out.append(data[pos:pos + size])
            pos += size
            if tag in (5, 6):
                i += 1
        i += 1
    out.append(data[pos:])
    return b"".join(out)


def main():
    src, dst = sys.argv[1], sys.argv[2]
    if os.path.isfile(dst) and os.path.getmtime(dst) >= os.path.getmtime(src):
        return
    with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst + ".tmp", "w", zipfile.ZIP_STORED) as zout:
        for info in zin.infolist():
            if not info.filename.startswith("android/") or not info.filename.endswith(".class"):
                continue
            data = zin.read(info)
            if any(name in data for name in HIDDEN):
                data = rename(data)
            zout.writestr(info.filename, data)
    os.replace(dst + ".tmp", dst)


if __name__ == "__main__":
    main()

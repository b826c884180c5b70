#!/usr/bin/env python3
"""The Android build's part that Maven lacks, run in generate-sources.

- Unpacks each AAR's classes.jar into target/classes (test-scope AARs into target/test-classes);
  vlayout and arouter-api are built on the old support library, so their bytecode gets the androidx
  names on the way.
- Mends the aapt2-only syntax of the AARs' res that aapt v1 refuses, then runs aapt over the app's res
  and manifest with every AAR's res: target/app.ap_ (Robolectric's resources) and R for the app's
  packages, with final ids.
- Writes each AAR's R from its R.txt with the merged ids.
"""
import os, re, shutil, struct, subprocess, zipfile

TARGET = 'target'
GEN = os.path.join(TARGET, 'generated-sources', 'r')
APP_PACKAGES = ['com.lorratec.user', 'com.shop', 'com.payment', 'org.brisarex', 'com.daldario']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
JETIFY = [
    ('android/support/v7/widget/', 'androidx/recyclerview/widget/'),
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/v4/view/ViewCompat', 'androidx/core/view/ViewCompat'),
    ('android/support/v4/view/', 'androidx/viewpager/widget/'),
    ('android/support/v4/app/Fragment', 'androidx/fragment/app/Fragment'),
    ('android/support/v4/app/', 'androidx/core/app/'),
]


def aars(name):
    with open(os.path.join(TARGET, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def jetify(data):
    """Renames the support-library classes in a class file's constant pool (its Utf8 entries)."""
    out = bytearray(data[:10])
    count = struct.unpack('>H', data[8:10])[0]
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length].decode('utf-8', 'surrogatepass')
            for old, new in JETIFY:
                text = text.replace(old, new)
            raw = text.encode('utf-8', 'surrogatepass')
            out += bytes([1]) + struct.pack('>H', len(raw)) + raw
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out += data[pos:pos + size]
            pos += size
            if tag in (5, 6):
                i += 1
        i += 1
    return bytes(out + data[pos:])


def unpack_classes(aar, dest, rename):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for name in jars:
            with zipfile.ZipFile(z.open(name)) as jar:
                for entry in jar.namelist():
                    if entry.endswith('/') or entry.startswith('META-INF/'):
                        continue
                    data = jar.read(entry)
                    if rename and entry.endswith('.class'):
                        data = jetify(data)
                    path = os.path.join(dest, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, 'wb') as f:
                        f.write(data)


def unpack_res(aar, dest):
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        for n in z.namelist():
            if (n.startswith('res/') or n in ('R.txt', 'AndroidManifest.xml')) and not n.endswith('/'):
                z.extract(n, dest)
    res = os.path.join(dest, 'res')
    for root, _, names in os.walk(res):
        for n in names:
            if not n.endswith('.xml'):
                continue
            path = os.path.join(root, n)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            mended = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            mended = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', mended)
            mended = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', mended)
            if os.path.basename(root).startswith(('layout', 'menu', 'xml', 'drawable', 'anim', 'animator', 'color')):
                mended = re.sub(r'"@id/', '"@+id/', mended)
            if mended != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(mended)
    return res if os.path.isdir(res) else None


def merged_symbols(path):
    symbols = {}
    with open(path) as f:
        for line in f:
            kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
            symbols[(rtype, name)] = (kind, value)
    return symbols


def write_library_r(package, rtxt, merged):
    by_type = {}
    with open(rtxt) as f:
        for line in f:
            parts = line.split(' ', 3)
            if len(parts) == 4 and (parts[1], parts[2]) in merged:
                by_type.setdefault(parts[1], []).append(parts[2])
    lines = ['package %s;' % package, '', 'public final class R {']
    for rtype, names in sorted(by_type.items()):
        lines.append('  public static final class %s {' % rtype)
        for name in sorted(set(names)):
            kind, value = merged[(rtype, name)]
            lines.append('    public static %s %s = %s;' % (kind, name, value))
        lines.append('  }')
    lines.append('}')
    folder = os.path.join(GEN, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write('\n'.join(lines) + '\n')


def main():
    main_aars = aars('aars-main.txt')
    test_aars = [a for a in aars('aars-test.txt') if a not in main_aars]
    for aar in main_aars:
        unpack_classes(aar, os.path.join(TARGET, 'classes'), os.path.basename(aar).startswith(('vlayout', 'arouter-api')))
    for aar in test_aars:
        unpack_classes(aar, os.path.join(TARGET, 'test-classes'), False)

    unpacked = []
    for aar in main_aars:
        dest = os.path.join(TARGET, 'aar', os.path.basename(aar)[:-4])
        res = unpack_res(aar, dest)
        unpacked.append((dest, res))

    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
               '-S', 'src/main/res']
    for _, res in unpacked:
        if res:
            command += ['-S', res]
    command += ['-A', 'src/main/assets', '-I', FRAMEWORK, '-J', GEN, '--output-text-symbols', TARGET,
                '--extra-packages', ':'.join(APP_PACKAGES), '-F', os.path.join(TARGET, 'app.ap_')]
    subprocess.run(command, check=True)

    merged = merged_symbols(os.path.join(TARGET, 'R.txt'))
    for dest, _ in unpacked:
        rtxt = os.path.join(dest, 'R.txt')
        manifest = os.path.join(dest, 'AndroidManifest.xml')
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        with open(manifest, encoding='utf-8') as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        write_library_r(package, rtxt, merged)


if __name__ == '__main__':
    main()

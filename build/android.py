#!/usr/bin/env python3
"""Android part of the Maven build (run in generate-sources from the project root).

Unpacks the AARs Maven copied to target/aars (classes into target/classes, res kept aside and
rewritten where Debian's aapt v1 rejects it), links the app's and the libraries' resources with
aapt into target/resources.ap_, writes lean R classes for the app and each library package, and
points Robolectric at the binary resources.
"""
import glob, os, re, subprocess, zipfile

T = 'target'
AARS, RES, GEN = f'{T}/aars', f'{T}/aar-res', f'{T}/generated-sources/r'
APP_PKG = 'md.familyapp.parent'


def newer(out, inputs):
    if not os.path.exists(out):
        return False
    m = os.path.getmtime(out)
    return all(os.path.getmtime(p) <= m for p in inputs)


def tree(*dirs):
    return [os.path.join(r, f) for d in dirs if os.path.isdir(d) for r, _, fs in os.walk(d) for f in fs]


def unpack():
    aars = sorted(glob.glob(f'{AARS}/*.aar'))
    stamp = f'{T}/aars.stamp'
    if newer(stamp, aars) and open(stamp).read() == '\n'.join(aars):
        return
    os.makedirs(f'{T}/classes', exist_ok=True)
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = f'{RES}/{name}'
        with zipfile.ZipFile(aar) as z:
            for e in z.namelist():
                if e == 'classes.jar' or (e.startswith('libs/') and e.endswith('.jar')):
                    jar(z.open(e), name)
                elif e.startswith('res/') and not e.endswith('/') or e in ('R.txt', 'AndroidManifest.xml'):
                    os.makedirs(os.path.dirname(f'{out}/{e}'), exist_ok=True)
                    open(f'{out}/{e}', 'wb').write(z.read(e))
        if os.path.isdir(f'{out}/res'):
            fix_res(f'{out}/res')
    open(stamp, 'w').write('\n'.join(aars))


def jar(f, name):
    import io
    with zipfile.ZipFile(io.BytesIO(f.read())) as j:
        for e in j.namelist():
            if e.endswith('/'):
                continue
            dest = e
            if e.startswith('META-INF/'):
                if not e.endswith('.kotlin_module'):
                    continue
                dest = f'META-INF/{name}-{os.path.basename(e)}'  # keep each module file
            p = f'{T}/classes/{dest}'
            os.makedirs(os.path.dirname(p), exist_ok=True)
            open(p, 'wb').write(j.read(e))


def fix_res(res):
    """Rewrites what aapt v1 rejects in a library's res copy."""
    macros = {}
    for p in glob.glob(f'{res}/values*/*.xml'):
        for k, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()):
            macros[k] = v
    for p in glob.glob(f'{res}/*/*.xml'):
        s = o = open(p, encoding='utf-8').read()
        if macros:
            s = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], s)
        if '/values' in p:
            s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', s)
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>',
                       r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
            s = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), s)
            s = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe_styleable, s, flags=re.S)
        if s != o:
            open(p, 'w', encoding='utf-8').write(s)


def dedupe_styleable(m):
    seen = set()

    def one(a):
        n = a.group(1)
        if n in seen:
            return ''
        seen.add(n)
        return a.group(0)
    return re.sub(r'<attr [^>]*?name="([^"]+)"(?:[^>]*/>|[^>]*>.*?</attr>)', one, m.group(0), flags=re.S)


def lib_dirs():
    names = (os.path.basename(a)[:-4] for a in sorted(glob.glob(f'{AARS}/*.aar')))
    return [f'{RES}/{n}' for n in names if os.path.isdir(f'{RES}/{n}/res')]


def link():
    libs = lib_dirs()
    ap = f'{T}/resources.ap_'
    inputs = tree('src/main/res', 'src/main/assets', 'build') + ['src/main/AndroidManifest.xml', f'{T}/aars.stamp']
    if newer(ap, inputs):
        return
    # Forward @id references in the libraries: aapt v1 wants every id declared before use.
    ids = set()
    for d in libs:
        for p in glob.glob(f'{d}/res/*/*.xml'):
            ids.update(re.findall(r'"@id/(\w+)"', open(p, encoding='utf-8').read()))
    os.makedirs(f'{T}/gen-res/values', exist_ok=True)
    open(f'{T}/gen-res/values/ids.xml', 'w').write(
        '<resources>\n' + ''.join(f'<item type="id" name="{i}"/>\n' for i in sorted(ids)) + '</resources>\n')
    os.makedirs(f'{T}/rtxt', exist_ok=True)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', 'src/main/AndroidManifest.xml',
           '-S', 'src/main/res', '-S', f'{T}/gen-res']
    for d in libs:
        cmd += ['-S', f'{d}/res']
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    cmd += ['-I', f'{T}/android-all-aapt.jar', '-F', ap, '--output-text-symbols', f'{T}/rtxt', '-J', f'{T}/rtxt']
    subprocess.run(cmd, check=True)
    write_r(libs)


def write_r(libs):
    table, styleables = {}, {}
    for line in open(f'{T}/rtxt/R.txt'):
        kind, typ, name, val = line.rstrip('\n').split(' ', 3)
        table[(typ, name)] = (kind, val)
    pkgs = {APP_PKG: {k: v[0] for k, v in table.items()}}
    for d in libs:
        m = os.path.exists(f'{d}/AndroidManifest.xml') and re.search(
            r'package="([^"]+)"', open(f'{d}/AndroidManifest.xml').read())
        if m and os.path.exists(f'{d}/R.txt'):
            kinds = {tuple(l.split(' ', 3)[1:3]): l.split(' ')[0] for l in open(f'{d}/R.txt') if l.strip()}
            pkgs.setdefault(m.group(1), {}).update(kinds)
    for pkg, names in pkgs.items():
        by_type = {}
        for (typ, name), kind in sorted(names.items()):
            # a symbol the linked table lacks reads as 0 (or an empty styleable)
            val = table.get((typ, name), (kind, '{ }' if kind == 'int[]' else '0'))[1]
            by_type.setdefault(typ, []).append(f'    public static final {kind} {name} = {val};')
        src = [f'package {pkg};', 'public final class R {']
        for typ, fields in sorted(by_type.items()):
            src += [f'  public static final class {typ} {{'] + fields + ['  }']
        path = f'{GEN}/{pkg.replace(".", "/")}/R.java'
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, 'w').write('\n'.join(src + ['}', '']))


def robolectric():
    p = f'{T}/test-classes/com/android/tools/test_config.properties'
    os.makedirs(os.path.dirname(p), exist_ok=True)
    a = os.path.abspath
    open(p, 'w').write(f'android_resource_apk={a(T)}/resources.ap_\n'
                       f'android_merged_manifest={a("src/main/AndroidManifest.xml")}\n'
                       f'android_merged_assets={a("src/main/assets")}\n'
                       f'android_custom_package={APP_PKG}\n')


if __name__ == '__main__':
    unpack()
    link()
    robolectric()

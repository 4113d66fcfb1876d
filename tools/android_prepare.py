#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes on the class path and compiles
the app's and the libraries' resources with Debian's aapt into R classes and the resource apk that
Robolectric loads. Library resources are rewritten on copies under target/ where aapt1 (API 29)
refuses them; see README, "Build"."""
import glob, os, re, shutil, subprocess, sys, zipfile

T = sys.argv[1] if len(sys.argv) > 1 else 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PKG = 'com.renromex.obd2'


def extract_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                tmp = os.path.join(T, 'tmp.jar')
                with open(tmp, 'wb') as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(tmp) as j:
                    for e in j.namelist():
                        if e.endswith('.class') or (not e.endswith('/') and not e.startswith('META-INF/')):
                            j.extract(e, dest)
                os.remove(tmp)


def stamp_ok(path, inputs):
    key = '\n'.join(sorted(os.path.basename(i) for i in inputs))
    if os.path.exists(path) and open(path).read() == key:
        return True
    return False


def write_stamp(path, inputs):
    with open(path, 'w') as f:
        f.write('\n'.join(sorted(os.path.basename(i) for i in inputs)))


def qualifier_too_new(folder):
    m = re.search(r'-v(\d+)$', folder)
    return m is not None and int(m.group(1)) >= 30


def fix_values(text, macros):
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value)
    text = re.sub(r'<macro name="[^"]*">.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', m.group(0))
        return re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    text = re.sub(r'<dimen name="([^"]+)">(\d+(?:\.\d+)?%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text


def copy_res(aar, dest):
    """Copies an AAR's res folder to dest with aapt1's fixes; returns its manifest package."""
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        if not res:
            return None
        macros = {}
        for n in res:
            if n.startswith('res/values') and n.endswith('.xml'):
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', z.read(n).decode(), re.S):
                    macros[m.group(1)] = m.group(2).strip()
        for n in res:
            folder = n.split('/')[1]
            if qualifier_too_new(folder):
                continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(n)
            if n.endswith('.xml'):
                text = data.decode()
                if folder.startswith('values'):
                    text = fix_values(text, macros)
                else:
                    for name, value in macros.items():
                        text = text.replace('@macro/' + name, value)
                    text = re.sub(r'@id/', '@+id/', text)
                data = text.encode()
            with open(out, 'wb') as f:
                f.write(data)
    return pkg


def android_all_jar():
    for root, _, files in os.walk(os.path.expanduser('~/.m2/repository/org/robolectric/android-all')):
        for f in files:
            if f == 'android-all-15-robolectric-14663667-2.jar':
                return os.path.join(root, f)
    return None


def lstar_apk():
    """A tiny apk that defines android:lStar (API 31) with its real id, for aapt's second -I."""
    out = os.path.join(T, 'lstar.apk')
    if os.path.exists(out):
        return out
    d = os.path.join(T, 'lstar')
    os.makedirs(os.path.join(d, 'res', 'values'), exist_ok=True)
    with open(os.path.join(d, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(d, 'res', 'values', 'public.xml'), 'w') as f:
        f.write('<resources>\n<attr name="lStar" format="float"/>\n'
                '<public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(d, 'AndroidManifest.xml'),
                    '-S', os.path.join(d, 'res'), '-I', FRAMEWORK, '-F', out], check=True)
    return out


def main():
    os.makedirs(os.path.join(T, 'classes'), exist_ok=True)
    os.makedirs(os.path.join(T, 'test-classes'), exist_ok=True)
    aars = sorted(glob.glob(os.path.join(T, 'aars', '*.aar')))
    main_names = {os.path.basename(a) for a in aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(T, 'test-aars', '*.aar')))
                 if os.path.basename(a) not in main_names]

    if not stamp_ok(os.path.join(T, 'aar-classes.stamp'), aars):
        for a in aars:
            extract_classes(a, os.path.join(T, 'classes'))
        write_stamp(os.path.join(T, 'aar-classes.stamp'), aars)
    if not stamp_ok(os.path.join(T, 'aar-test-classes.stamp'), test_aars):
        for a in test_aars:
            extract_classes(a, os.path.join(T, 'test-classes'))
        write_stamp(os.path.join(T, 'aar-test-classes.stamp'), test_aars)

    res_root = os.path.join(T, 'aar-res')
    packages = []
    res_dirs = []
    shutil.rmtree(res_root, ignore_errors=True)
    for a in aars:
        dest = os.path.join(res_root, os.path.basename(a)[:-4])
        pkg = copy_res(a, dest)
        if pkg:
            res_dirs.append(os.path.join(dest, 'res'))
            if pkg not in packages and pkg != PKG:
                packages.append(pkg)

    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-I', lstar_apk(),
           '-S', 'src/main/res']
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-A', 'src/main/assets'] if os.path.isdir('src/main/assets') else []
    cmd += ['--extra-packages', ':'.join(packages), '-J', gen, '-F', os.path.join(T, 'resources.ap_')]
    r = subprocess.run(cmd, stderr=subprocess.PIPE, text=True)
    errors = [l for l in r.stderr.splitlines() if 'ResourceType' not in l or 'rror' in l]
    if errors:
        sys.stderr.write('\n'.join(errors) + '\n')
    if r.returncode != 0:
        sys.exit('aapt failed')

    cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    base = os.path.abspath('.')
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s/src/main/AndroidManifest.xml\n' % base)
        f.write('android_resource_apk=%s\n' % os.path.abspath(os.path.join(T, 'resources.ap_')))
        f.write('android_custom_package=%s\n' % PKG)


if __name__ == '__main__':
    main()

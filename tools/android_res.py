#!/usr/bin/env python3
"""The build's resource step (run by Maven in generate-sources; argument: the project folder).

1. Unpacks each AAR that maven-dependency-plugin copied to target/aar: its classes.jar and
   libs/*.jar go into target/classes (so javac, kotlinc and the tests see them), its res/ goes to aapt.
   The classes of the AARs only the tests use (target/aar-test) go into target/test-classes.
2. Runs Debian's aapt over src/main/res and the AARs' res/ against framework-res.apk: R.java for the
   app, for every package the code takes R from (R-packages below) and for each AAR's package,
   and the resource apk that Robolectric's binary resource mode reads.
3. Writes com/android/tools/test_config.properties, which points Robolectric at that apk and manifest.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

# Packages whose code imports R (or uses R of its own package) while no R.java of theirs is in the tree.
R_PACKAGES = [
    'com.alvabex.buzzvideo',
    'com.ss.android.article.pagenewark',
    'com.alvabex.feature.fantasy',
    'com.bv.android.sdk.uilib',
    'com.ss.android.media',
    'com.ss.android.lockscreen',
    'com.bv.android.sdk.social.account',
    'com.ss.android.ad',
    'com.ss.android.commonbusiness',
    'com.ss.android.fantasy',
    'com.bv.android.sdk.detailaction',
    'com.bv.android.sdk.utillib',
    'com.bv.android.sdk.iconfont',
    'com.ss.android.push',
    'com.facebook.ads',
    'com.bv.android.sdk.coremodel',
    'com.ss.android.foundation.framework',
    'com.bv.android.sdk.social.kakao',
    'com.ss.android.network',
    'butterknife',
    'com.kakao.auth',
    'com.kakao.usermgmt',
    'com.ss.android.ad.admob',
    'com.ss.android.application.app.list.touch',
    'com.ss.topbuzz.image',
    'com.ss.android.uilib',
    'com.ss.android.ad.mopub',
]


# AARs compiled against the old support library whose classes the app hands androidx types: their
# class files get the androidx names, as Android builds' jetifier (android.enableJetifier) does.
JETIFY_AARS = ('com.google.dagger.dagger-android-support-', 'com.facebook.android.facebook-', 'com.alibaba.arouter-api-')
JETIFY_NAMES = [
    ('android/support/v4/app/FragmentActivity', 'androidx/fragment/app/FragmentActivity'),
    ('android/support/v4/app/Fragment', 'androidx/fragment/app/Fragment'),
    ('android/support/v4/app/FragmentManager', 'androidx/fragment/app/FragmentManager'),
    ('android/support/v4/app/FragmentTransaction', 'androidx/fragment/app/FragmentTransaction'),
    ('android/support/v7/app/AppCompatActivity', 'androidx/appcompat/app/AppCompatActivity'),
    ('android/support/v7/app/AppCompatDialogFragment', 'androidx/appcompat/app/AppCompatDialogFragment'),
    ('android/support/annotation/Nullable', 'androidx/annotation/Nullable'),
    ('android/support/annotation/NonNull', 'androidx/annotation/NonNull'),
    ('android/support/annotation/LayoutRes', 'androidx/annotation/LayoutRes'),
    ('android/support/v4/app/DialogFragment', 'androidx/fragment/app/DialogFragment'),
    ('android/support/v4/content/LocalBroadcastManager', 'androidx/localbroadcastmanager/content/LocalBroadcastManager'),
    ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
    ('android/support/v4/app/ActivityCompat', 'androidx/core/app/ActivityCompat'),
    ('android/support/v4/app/ActivityOptionsCompat', 'androidx/core/app/ActivityOptionsCompat'),
    ('android/support/v4/view/NestedScrollingChild', 'androidx/core/view/NestedScrollingChild'),
    ('android/support/v7/content/res/AppCompatResources', 'androidx/appcompat/content/res/AppCompatResources'),
]


def jetify(path):
    """Rewrites the support-library class names in the constant pool of one class file."""
    data = open(path, 'rb').read()
    count = int.from_bytes(data[8:10], 'big')
    out, i, n = [data[:10]], 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while n < count:
        tag = data[i]
        if tag == 1:
            length = int.from_bytes(data[i + 1:i + 3], 'big')
            text = data[i + 3:i + 3 + length]
            for old, new in JETIFY_NAMES:
                text = re.sub(re.escape(old).encode() + rb'(?=[;<$.]|$)', new.encode(), text)
            out.append(bytes([1]) + len(text).to_bytes(2, 'big') + text)
            i += 3 + length
        else:
            out.append(data[i:i + 1 + sizes[tag]])
            i += 1 + sizes[tag]
        n += 2 if tag in (5, 6) else 1
    out.append(data[i:])
    with open(path, 'wb') as f:
        f.write(b''.join(out))


def unpack_aars(base, classes):
    """Unpacks the AARs' classes into target/aar/classes and copies them into classes."""
    aar_dir = os.path.join(base, 'target', 'aar')
    unpacked = os.path.join(aar_dir, 'classes')
    res_dirs, packages = [], []
    if not os.path.isdir(aar_dir):
        return res_dirs, packages
    os.makedirs(unpacked, exist_ok=True)
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith('.aar'):
            continue
        aar = os.path.join(aar_dir, name)
        out = os.path.join(aar_dir, name[:-4])
        stamp = os.path.join(out, '.unpacked')
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            open(stamp, 'w').close()
        jars = [os.path.join(out, 'classes.jar')]
        libs = os.path.join(out, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith('.class') and not entry.startswith('META-INF/'):
                            z.extract(entry, unpacked)
                            if name.startswith(JETIFY_AARS):
                                jetify(os.path.join(unpacked, entry))
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
        manifest = os.path.join(out, 'AndroidManifest.xml')
        if os.path.exists(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
            if m:
                packages.append(m.group(1))
    # The classes of target/jetify's plain jars that name the support library, renamed, ahead of the jars.
    jetify_dir = os.path.join(base, 'target', 'jetify')
    for name in sorted(os.listdir(jetify_dir)) if os.path.isdir(jetify_dir) else []:
        with zipfile.ZipFile(os.path.join(jetify_dir, name)) as z:
            for entry in z.namelist():
                if entry.endswith('.class') and b'android/support/' in z.read(entry):
                    z.extract(entry, unpacked)
                    jetify(os.path.join(unpacked, entry))
    shutil.copytree(unpacked, classes, dirs_exist_ok=True)
    return res_dirs, packages


def unpack_test_aars(base):
    """The classes of the AARs that only the tests use go into target/test-classes."""
    test_dir = os.path.join(base, 'target', 'aar-test')
    main = set(os.listdir(os.path.join(base, 'target', 'aar'))) if os.path.isdir(os.path.join(base, 'target', 'aar')) else set()
    out = os.path.join(base, 'target', 'test-classes')
    if not os.path.isdir(test_dir):
        return
    for name in sorted(os.listdir(test_dir)):
        if not name.endswith('.aar') or name in main:
            continue
        with zipfile.ZipFile(os.path.join(test_dir, name)) as aar:
            with aar.open('classes.jar') as jar_bytes:
                data = io.BytesIO(jar_bytes.read())
        with zipfile.ZipFile(data) as jar:
            for entry in jar.namelist():
                if entry.endswith('.class') and not entry.startswith('META-INF/'):
                    jar.extract(entry, out)


def own_r_packages(base):
    """Packages that hold an R.java of their own (the first commit's): aapt must not write those."""
    found = set()
    for root, _, files in os.walk(os.path.join(base, 'src', 'main', 'java')):
        if 'R.java' in files:
            text = open(os.path.join(root, 'R.java'), encoding='utf-8').read()
            m = re.search(r'^package\s+([\w.]+)', text, re.M)
            if m:
                found.add(m.group(1))
    return found


def main():
    base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
    target = os.path.join(base, 'target')
    classes = os.path.join(target, 'classes')
    res_dirs, aar_packages = unpack_aars(base, classes)
    unpack_test_aars(base)

    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    app_package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
    skip = own_r_packages(base) | {app_package}
    extra = []
    for p in R_PACKAGES + aar_packages:
        if p not in skip and p not in extra:
            extra.append(p)

    r_dir = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    android_dir = os.path.join(target, 'android')
    os.makedirs(android_dir, exist_ok=True)
    apk = os.path.join(android_dir, 'resources.ap_')
    assets = os.path.join(base, 'src', 'main', 'assets')

    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', r_dir, '-F', apk,
           '--extra-packages', ':'.join(extra)]
    main_res = os.path.join(base, 'src', 'main', 'res')
    if os.path.isdir(main_res):
        cmd += ['-S', main_res]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')

    props = os.path.join(classes, 'com', 'android', 'tools')
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_merged_manifest=%s\n' % manifest)
        if os.path.isdir(assets):
            f.write('android_merged_assets=%s\n' % assets)
        f.write('android_custom_package=%s\n' % app_package)


if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""Build step for Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
puts their classes on the class path (target/classes), and runs Debian's aapt 1 over the app's
res and the AARs' res. The committed R.java files keep their ids: a public.xml pins them.
Usage: resources.py BASEDIR BUILD_DIR"""
import os, re, shutil, subprocess, sys, zipfile

base, build = sys.argv[1], sys.argv[2]
aars, work = os.path.join(build, 'aars'), os.path.join(build, 'aar')
classes, gen = os.path.join(build, 'classes'), os.path.join(build, 'generated-sources', 'r')
app_res = os.path.join(build, 'app-res')
committed = ['com/dm/mpsappclientes/R.java', 'androidx/cardview/R.java', 'androidx/recyclerview/R.java']

for d in (work, gen, app_res):
    shutil.rmtree(d, ignore_errors=True)
os.makedirs(classes, exist_ok=True)

# 1. unpack each AAR; its classes (META-INF included: ACRA reads its services files) go to classes
res_dirs, packages = [], []
for name in sorted(os.listdir(aars)):
    if not name.endswith('.aar'):
        continue
    out = os.path.join(work, name[:-4])
    with zipfile.ZipFile(os.path.join(aars, name)) as z:
        z.extractall(out)
    jars = [os.path.join(out, 'classes.jar')]
    if os.path.isdir(os.path.join(out, 'libs')):
        jars += [os.path.join(out, 'libs', j) for j in os.listdir(os.path.join(out, 'libs')) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes)
    res = os.path.join(out, 'res')
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

# 2. aapt 1 fix-ups of the AARs' res
for res in res_dirs:
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            s = open(p, encoding='utf-8').read()
            t = re.sub(r'<id(\s+name="[^"]*")\s*/>', r'<item type="id"\1/>', s)
            t = re.sub(r'(<attr\s+name="android:[^"]*")\s+format="[^"]*"', r'\1', t)
            t = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]*")', r'<attr \1', t)
            if t != s:
                open(p, 'w', encoding='utf-8').write(t)

# 3. the app's res, plus generated ids.xml and public.xml
shutil.copytree(os.path.join(base, 'src/main/res'), app_res)
all_res = [app_res] + res_dirs
defined, ids = {}, set()
file_types = {'anim', 'animator', 'color', 'drawable', 'font', 'interpolator', 'layout', 'menu', 'mipmap', 'raw', 'xml', 'transition'}
for res in all_res:
    for sub in os.listdir(res):
        kind = sub.split('-')[0]
        folder = os.path.join(res, sub)
        for f in os.listdir(folder):
            p = os.path.join(folder, f)
            if kind in file_types:
                defined.setdefault(kind, set()).add(f.split('.')[0])
            if not f.endswith('.xml'):
                continue
            s = open(p, encoding='utf-8').read()
            ids.update(re.findall(r'@\+?id/([\w.]+)', s))
            ids.update(re.findall(r'<(?:enum|flag)\s+name="([\w.]+)"', s))
            if kind != 'values':
                continue
            for tag, n in re.findall(r'<(string|color|dimen|style|bool|integer|plurals|array|string-array|integer-array|attr|declare-styleable|item)\s[^>]*?name="([^"]+)"', s):
                if tag == 'item':
                    m = re.search(r'<item\s[^>]*?name="%s"[^>]*>' % re.escape(n), s)
                    ty = re.search(r'type="(\w+)"', m.group(0)) if m else None
                    if not ty:
                        continue
                    tag = ty.group(1)
                if tag in ('string-array', 'integer-array'):
                    tag = 'array'
                if tag == 'declare-styleable' or n.startswith('android:'):
                    continue
                defined.setdefault(tag, set()).add(n)
defined.setdefault('id', set()).update(ids)
os.makedirs(os.path.join(app_res, 'values'), exist_ok=True)
with open(os.path.join(app_res, 'values', 'generated_ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(ids):
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write('</resources>\n')

pinned, top, last = {}, {}, {}
for rel in committed:
    s = open(os.path.join(base, 'src/main/java', rel), encoding='utf-8').read()
    for cls, body in re.findall(r'class (\w+) \{(.*?)\n    \}', s, re.S):
        if cls == 'styleable':
            continue
        names = {n.replace('.', '_'): n for n in defined.get(cls, ())}
        for field, value in re.findall(r'int (\w+) = (\d+);', body):
            value = int(value)
            top[cls] = value >> 16
            last[cls] = max(last.get(cls, 0), value)
            if field in names:
                pinned[(cls, names[field])] = value
# every type gets at least one pinned entry (the other types at type ids above the committed
# ones), so that aapt keeps attr at 0x03 and assigns no type to 0x01/0x02
next_type = max(top.values()) + 1
for kind in sorted(defined):
    free = sorted(n for n in defined[kind] if (kind, n) not in pinned)
    if not free or any(k == kind for k, _ in pinned):
        continue
    if kind in top:
        pinned[(kind, free[0])] = last[kind] + 1
    else:
        pinned[(kind, free[0])] = next_type << 16
        next_type += 1
with open(os.path.join(app_res, 'values', 'public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, n), value in sorted(pinned.items()):
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, n, value))
    out.write('</resources>\n')

# 4. aapt: R.java for the app and every library package, and the resource table
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen,
       '-F', os.path.join(build, 'resources.ap_'), '--extra-packages', ':'.join(packages)]
for res in all_res:
    cmd += ['-S', res]
subprocess.run(cmd, check=True)
for rel in committed:
    os.remove(os.path.join(gen, rel))

#!/usr/bin/env python3
"""Android build step, run by Maven (exec-maven-plugin) before compiling.

Unpacks the AARs and the apklib that maven-dependency-plugin copied to target/archives, puts each AAR's
classes.jar where javac and surefire see them (target/classes, or target/test-classes for the test AARs),
makes res/values/public.xml and ids.xml from the given com.ralnebex.redpacketui.R so that aapt gives each
of its names the same number, runs Debian's aapt into R.java and a resources apk, and writes the
test_config.properties by which Robolectric finds the manifest and the resources.
"""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.abspath(sys.argv[2] if len(sys.argv) > 2 else os.path.join(base, "target"))
archives = os.path.join(target, "archives")
unpacked = os.path.join(target, "unpacked")
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
main_res = os.path.join(base, "src/main/res")
assets = os.path.join(base, "src/main/assets")
gen_res = os.path.join(target, "public-res")
gen_src = os.path.join(target, "generated-sources/r")
res_apk = os.path.join(target, "resources.ap_")


def unzip(path, dest, only=None):
    with zipfile.ZipFile(path) as z:
        for name in z.namelist():
            if only is None or name.startswith(only):
                z.extract(name, dest)


res_dirs, packages = [], []
for root, _, files in sorted(os.walk(archives)):
    for f in files:
        path = os.path.join(root, f)
        rel = os.path.relpath(root, archives)
        if f.endswith(".aar"):
            dest = os.path.join(unpacked, rel)
            unzip(path, dest)
            classes = os.path.join(dest, "classes.jar")
            if os.path.exists(classes):
                out = "test-classes" if rel.startswith("androidx") else "classes"
                unzip(classes, os.path.join(target, out))
            if rel.startswith("androidx"):
                continue
            r_txt = os.path.join(dest, "R.txt")
            if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
                with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as m:
                    packages.append(re.search(r'package="([^"]+)"', m.read()).group(1))
            if os.path.isdir(os.path.join(dest, "res")):
                res_dirs.append(os.path.join(dest, "res"))
        elif f.endswith(".apklib"):
            dest = os.path.join(target, "apklib/pulltorefresh")
            unzip(path, dest)
            res_dirs.append(os.path.join(dest, "res"))
            packages.append("com.handmark.pulltorefresh.library")

# Names the resources define: aapt refuses a public name that nothing defines.
defined = set()
for d in [main_res] + res_dirs:
    for sub in os.listdir(d):
        kind = sub.split("-")[0]
        for f in os.listdir(os.path.join(d, sub)):
            if kind != "values":
                defined.add((kind, f.split(".")[0]))
                continue
            with open(os.path.join(d, sub, f), encoding="utf-8") as x:
                for tag, typ, name in re.findall(r'<([\w-]+)(?:\s+type="(\w+)")?\s+name="([\w.]+)"', x.read()):
                    tag = typ or {"declare-styleable": "styleable", "string-array": "array",
                                  "integer-array": "array"}.get(tag, tag)
                    defined.add((tag, name.replace(".", "_")))

# public.xml and ids.xml from the given R.java: each name it shares with the resources keeps its number.
r_java = os.path.join(base, "src/main/java/com/ralnebex/redpacketui/R.java")
public, ids = [], []
kind = None
with open(r_java, encoding="utf-8") as r:
    for line in r:
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
        if m and kind != "styleable" and (kind == "id" or (kind, m.group(1)) in defined):
            public.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, m.group(1), int(m.group(2))))
            if kind == "id":
                ids.append('  <item type="id" name="%s"/>' % m.group(1))
os.makedirs(os.path.join(gen_res, "values"), exist_ok=True)
for name, rows in (("public.xml", public), ("ids.xml", ids)):
    with open(os.path.join(gen_res, "values", name), "w", encoding="utf-8") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(rows))

os.makedirs(gen_src, exist_ok=True)
os.makedirs(assets, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", main_res, "-S", gen_res]
for d in res_dirs:
    cmd += ["-S", d]
cmd += ["-A", assets, "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen_src,
        "--extra-packages", ":".join(packages), "-F", res_apk]
subprocess.run(cmd, check=True)

config = os.path.join(target, "classes/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as out:
    out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.solsaren.honeycar\n"
              % (manifest, res_apk))

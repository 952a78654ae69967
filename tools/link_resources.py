#!/usr/bin/env python3
"""Build step (generate-sources): links the module's resources with Debian's aapt2.

Maven puts no AAR on a class path, so each AAR that maven-dependency-plugin copied into
target/aar has its classes.jar unpacked into target/classes and its res/ linked with the
module's own. The module's resource ids keep package 0x43, the ids its code names by number.
Writes target/generated-sources/r (R of the module and of each AAR) and target/resources.apk.
"""
import glob, os, re, shutil, subprocess, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
target = "target"
work = os.path.join(target, "aar-res")
shutil.rmtree(work, ignore_errors=True)
os.makedirs(os.path.join(target, "classes"), exist_ok=True)


def aapt2(*args):
    subprocess.run(["aapt2", *args], check=True)


flats, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, "aar", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(work, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jar = os.path.join(out, "classes.jar")
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as z:
            z.extractall(os.path.join(target, "classes"),
                         [n for n in z.namelist() if not n.startswith("META-INF/")])
    res = os.path.join(out, "res")
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    # framework-res.apk is API 29: it has no android:lStar, which some AARs declare.
    for values in glob.glob(os.path.join(res, "values*", "*.xml")):
        with open(values, encoding="utf-8") as f:
            text = f.read()
        if "android:lStar" in text:
            with open(values, "w", encoding="utf-8") as f:
                f.write(re.sub(r"\s*<attr name=\"android:lStar\"\s*/>", "", text))
    flat = os.path.join(work, name + ".zip")
    aapt2("compile", "--dir", res, "-o", flat)
    flats.append(flat)
    with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
        packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

own = os.path.join(work, "qrcode.zip")
aapt2("compile", "--dir", "src/main/res", "-o", own)
java = os.path.join(target, "generated-sources", "r")
shutil.rmtree(java, ignore_errors=True)
aapt2("link", "-o", os.path.join(target, "resources.apk"), "-I", FRAMEWORK,
      "--manifest", "src/main/AndroidManifest.xml", "--package-id", "0x43",
      "--allow-reserved-package-id", "--auto-add-overlay", "--java", java,
      "--extra-packages", ":".join(sorted(set(packages))), *flats, "-R", own)

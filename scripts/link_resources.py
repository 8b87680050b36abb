#!/usr/bin/env python3
"""Links the app's and the AARs' resources with Debian's aapt (v1) against Debian's framework-res.apk.

Usage: link_resources.py TARGET_DIR FRAMEWORK_RES_APK [R_OUT_DIR]

- unzips the AARs that `dependency:copy` left in TARGET_DIR/aar-files into TARGET_DIR/aars/*, merges
  their classes.jar files into TARGET_DIR/aar-classes.jar (Maven puts no AAR on a class path), copies
  their res/ folders to
  TARGET_DIR/aar-res with the small rewrites that aapt v1 needs, and reads each AAR's package;
- runs aapt: R.java for it.mimedex.iriday.mes and for every AAR package (--extra-packages), and the
  resource APK TARGET_DIR/resources.ap_ that Robolectric loads;
- writes com/android/tools/test_config.properties into TARGET_DIR/test-classes for Robolectric.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
APP_PACKAGE = "it.mimedex.iriday.mes"


def rewrite(path, text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
    if "/layout" in path:
        text = text.replace('"@id/', '"@+id/')
    return text


def api_level(folder):
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return int(m.group(1)) if m else 0


def copy_res(src, dst):
    for folder in os.listdir(src):
        if api_level(folder) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            if name.endswith(".xml"):
                with open(s, encoding="utf-8") as f:
                    text = f.read()
                with open(d, "w", encoding="utf-8") as f:
                    f.write(rewrite(d, text))
            else:
                shutil.copyfile(s, d)


def unpack_aars(target, aars):
    files = os.path.join(target, "aar-files")
    merged = os.path.join(target, "aar-classes.jar")
    if os.path.isfile(merged) and os.path.getmtime(merged) >= max(
            os.path.getmtime(os.path.join(files, f)) for f in os.listdir(files)):
        return
    seen = set()
    with zipfile.ZipFile(merged + ".tmp", "w", zipfile.ZIP_DEFLATED) as out:
        for name in sorted(os.listdir(files)):
            folder = os.path.join(aars, name[:-len(".aar")])
            with zipfile.ZipFile(os.path.join(files, name)) as aar:
                aar.extractall(folder)
            jars = [os.path.join(folder, "classes.jar")]
            libs = os.path.join(folder, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            for jar in jars:
                if not os.path.isfile(jar):
                    continue
                with zipfile.ZipFile(jar) as classes:
                    for entry in classes.namelist():
                        if entry not in seen and not entry.endswith("/") and not entry.startswith("META-INF/"):
                            seen.add(entry)
                            out.writestr(entry, classes.read(entry))
    os.replace(merged + ".tmp", merged)


def main():
    target, framework = sys.argv[1], sys.argv[2]
    r_out = sys.argv[3] if len(sys.argv) > 3 else os.path.join(target, "generated-sources", "r")
    aars, aar_res = os.path.join(target, "aars"), os.path.join(target, "aar-res")
    unpack_aars(target, aars)
    packages, res_dirs = [], []
    for name in sorted(os.listdir(aars)):
        manifest = os.path.join(aars, name, "AndroidManifest.xml")
        res = os.path.join(aars, name, "res")
        if not os.path.isfile(manifest) or not os.path.isdir(res) or not os.listdir(res):
            continue
        with open(manifest, encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
        out = os.path.join(aar_res, name)
        if not os.path.isdir(out):
            copy_res(res, out)
        res_dirs.append(out)
    os.makedirs(r_out, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", framework,
           "-S", os.path.join(ROOT, "src/main/res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-J", r_out, "-F", os.path.join(target, "resources.ap_"),
            "--extra-packages", ":".join(p for p in dict.fromkeys(packages) if p != APP_PACKAGE)]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()

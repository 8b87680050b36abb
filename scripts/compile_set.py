#!/usr/bin/env python3
"""The compile set: the largest set of source files that compiles (failing files are dropped until javac
is clean). Run after `mvn generate-sources` (which links the resources and unpacks the AARs).
Usage: compile_set.py [--write-pom] [--report FILE] [--explain PATH...]
Prints the count; --write-pom rewrites pom.xml's <excludes>; --report writes the first round's errors;
--explain prints javac's errors for the given files (paths under src/main/java) against the set.
Second copies of a class (scripts/second_copies.txt, `path | reason`) always stay out."""
import os, re, subprocess, sys, glob, shutil, argparse

ROOT = os.environ.get("COMPILESET_ROOT", os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
SRC = ROOT + "/src/main/java"
JAVAC = os.path.join(os.environ.get("JAVA_HOME", "/usr"), "bin", "javac")
ap = argparse.ArgumentParser()
ap.add_argument("--write-pom", action="store_true")
ap.add_argument("--out", default=os.path.join(ROOT, "target", "compile-set"))
ap.add_argument("--rdir", default=ROOT + "/target/generated-sources/r")
ap.add_argument("--report")
ap.add_argument("--explain", nargs="*", default=[], help="after the fixed point, print javac's errors for these files (paths under src/main/java) compiled with the build set")
a = ap.parse_args()

cpfile = os.path.join(ROOT, "target", "classpath.txt")
if not os.path.isfile(cpfile):
    subprocess.run(["mvn", "-q", "-o", "dependency:build-classpath", "-DincludeScope=compile", "-Dmdep.outputFile=" + cpfile], cwd=ROOT, check=True)
cp = ROOT + "/target/android-compile.jar:" + open(cpfile).read().strip() + ":" + ROOT + "/target/aar-classes.jar"
rfiles = glob.glob(a.rdir + "/**/*.java", recursive=True)
STUBS = ROOT + "/stubs/vision/src/main/java"
cands = sorted(os.path.relpath(p, SRC) for p in glob.glob(SRC + "/**/*.java", recursive=True))
cands += sorted(os.path.relpath(p, STUBS) for p in glob.glob(STUBS + "/**/*.java", recursive=True))
second = {l.split("|")[0].strip() for l in open(os.path.join(ROOT, "scripts", "second_copies.txt")) if l.strip() and not l.startswith("#")}
cands = [c for c in cands if not re.search(r"\.\d+\.java$", c) and c not in second]
never = [c for c in sorted(os.path.relpath(p, SRC) for p in glob.glob(SRC + "/**/*.java", recursive=True)) if re.search(r"\.\d+\.java$", c)]
excluded = set()
first = True
while True:
    cur = [c for c in cands if c not in excluded]
    os.makedirs(a.out, exist_ok=True)
    shutil.rmtree(a.out + "/classes", ignore_errors=True)
    os.makedirs(a.out + "/classes")
    with open(a.out + "/files.txt", "w") as f:
        for c in cur:
            f.write((SRC if os.path.exists(SRC + "/" + c) else STUBS) + "/" + c + "\n")
        for r in rfiles:
            f.write(r + "\n")
    res = subprocess.run([JAVAC, "--release", "21", "-proc:none", "-nowarn", "-encoding", "UTF-8", "-Xmaxerrs", "1000000",
                          "-d", a.out + "/classes", "-cp", cp, "@" + a.out + "/files.txt"],
                         capture_output=True, text=True)
    bad = set()
    for m in re.finditer(r"^(\S+\.java):\d+: error:", res.stderr, re.M):
        path = m.group(1)
        if path.startswith(SRC + "/"):
            bad.add(os.path.relpath(path, SRC))
        elif path.startswith(STUBS + "/"):
            bad.add(os.path.relpath(path, STUBS))
    if first and a.report:
        open(a.report, "w").write(res.stderr)
    first = False
    print("round: %d files, %d failing" % (len(cur), len(bad)), file=sys.stderr)
    if res.returncode == 0:
        break
    if not bad:
        print(res.stderr[-3000:], file=sys.stderr)
        sys.exit(1)
    excluded |= bad

if a.explain:
    cur = [c for c in cands if c not in excluded] + [e for e in a.explain if e in excluded]
    with open(a.out + "/files.txt", "w") as f:
        for c in cur:
            f.write((SRC if os.path.exists(SRC + "/" + c) else STUBS) + "/" + c + "\n")
        for r in rfiles:
            f.write(r + "\n")
    res = subprocess.run([JAVAC, "--release", "21", "-proc:none", "-nowarn", "-encoding", "UTF-8", "-Xmaxerrs", "1000000",
                          "-d", a.out + "/classes", "-cp", cp, "@" + a.out + "/files.txt"], capture_output=True, text=True)
    print(res.stderr)
    print("still excluded of those asked:", [e for e in a.explain if e in excluded])
allex = sorted(excluded | (second & set(os.path.relpath(p, SRC) for p in glob.glob(SRC + "/**/*.java", recursive=True)))) + never
if a.write_pom:
    pom = open(ROOT + "/pom.xml").read()
    block = "".join("            <exclude>%s</exclude>\n" % e for e in allex)
    pom = re.sub(r"(<!-- EXCLUDES:[^\n]*\n)(.*?)(          </excludes>)", lambda m: m.group(1) + block + m.group(3), pom, flags=re.S)
    open(ROOT + "/pom.xml", "w").write(pom)
print("%d built, %d excluded" % (len(cands) - len(excluded), len(allex)))

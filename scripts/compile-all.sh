#!/usr/bin/env bash
# Compiles the whole tree (src/main/java, stubs/ and the generated R classes), ignoring the staged
# excludes of build/excludes.properties, and prints javac's errors: the error count of the staged
# compile. Run `mvn -q generate-sources` once first (it fetches the AARs and makes R).
# Usage: scripts/compile-all.sh [output folder]   (default: a fresh temporary folder)
# SOURCES=file compiles the sources that file lists instead (scripts/staged-fixpoint.sh uses it).
set -uo pipefail
cd "$(dirname "$0")/.."
t=${BUILD_DIR:-target}   # the build folder (mvn -Dbuild.dir=...)
out=${1:-$(mktemp -d)}
mkdir -p "$out"
[ -f "$t/test-classpath.txt" ] || { echo "run: mvn -q generate-sources" >&2; exit 2; }
sources=${SOURCES:-$out/sources.txt}
[ -n "${SOURCES:-}" ] || find src/main/java stubs/java stubs/server/java "$t/generated-sources/r" -name '*.java' > "$sources"
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 100000 -proc:none -XDshould-stop.ifError=FLOW -d "$out" \
  -cp "$t/classes:$(cat "$t/test-classpath.txt")" @"$sources" 2>&1

#!/usr/bin/env bash
# Finds the files that compile today: compiles the whole tree, drops every file with an error, and
# repeats until what is left compiles. Prints the dropped first-commit files, one a line; with
# --write it rewrites build/excludes.properties from them (a whole folder where all of it drops).
# Run `mvn -q generate-sources` once first. New files under stubs/ must compile on their own.
set -uo pipefail
cd "$(dirname "$0")/.."
t=${BUILD_DIR:-target}   # the build folder (mvn -Dbuild.dir=...)
out=$(mktemp -d)
find src/main/java stubs/java stubs/server/java "$t/generated-sources/r" -name '*.java' | sort > "$out/all"
: > "$out/dropped"
while :; do
  comm -23 "$out/all" "$out/dropped" > "$out/sources.txt"
  rm -rf "$out/cls"; mkdir -p "$out/cls"
  SOURCES="$out/sources.txt" bash scripts/compile-all.sh "$out/cls" > "$out/log"
  grep -oE '^[^ :]+\.java:[0-9]+: error' "$out/log" | cut -d: -f1 | sort -u > "$out/bad"
  [ -s "$out/bad" ] || break
  echo "pass: $(wc -l < "$out/bad") files with errors" >&2
  sort -u "$out/dropped" "$out/bad" -o "$out/dropped"
done
grep '^src/main/java/' "$out/dropped" | sed 's#^src/main/java/##' > "$out/result"
cat "$out/result"
[ "${1:-}" = --write ] || exit 0
python3 - "$out/result" <<'PY'
import os, sys
dropped = set(l.strip() for l in open(sys.argv[1]) if l.strip())
root = 'src/main/java'
pats = []
def walk(d):
    files = [os.path.relpath(os.path.join(dp, f), root)
             for dp, _, fn in os.walk(d) for f in fn if f.endswith('.java')]
    if files and all(f in dropped for f in files):
        pats.append(os.path.relpath(d, root) + '/**')
        return
    for f in sorted(os.listdir(d)):
        p = os.path.join(d, f)
        if os.path.isdir(p):
            walk(p)
        elif os.path.relpath(p, root) in dropped:
            pats.append(os.path.relpath(p, root))
walk(root)
with open('build/excludes.properties', 'w') as o:
    o.write('# The staged compile (see README): the first-commit files that do not compile yet, as patterns\n'
            '# relative to src/main/java. The list only shrinks; scripts/compile-all.sh compiles everything.\n'
            'staged.excludes=\\\n' + ',\\\n'.join('  ' + p for p in pats) + '\n')
PY

#!/usr/bin/env bash
# Android build step run by Maven (exec-maven-plugin, phase generate-sources), after
# maven-dependency-plugin has copied every AAR into target/aar-files/{main,test}/.
#
#  1. unzips each AAR into target/aars/{main,test}/<file name>/ and its classes.jar (and
#     libs/*.jar) into target/classes (main AARs) or target/test-classes (test-only AARs such
#     as androidx.test:monitor), so that javac and surefire see them: Maven itself puts no
#     AAR on a class path;
#  2. runs aapt once over src/main/res plus every AAR's res/ and writes
#       target/generated-sources/r/<package>/R.java   for the app package, the app's extra
#                                                     packages and every AAR package
#       target/resources.ap_                          the compiled resources + manifest that
#                                                     Robolectric loads (binary resources)
#     It is skipped when nothing it reads changed, so that javac does not recompile everything.
#
# Environment (set in pom.xml): AAPT, FRAMEWORK_RES, EXTRA_PACKAGES (colon-separated),
# BASEDIR, BUILD_DIR.
set -euo pipefail

AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
BASEDIR=${BASEDIR:-$(pwd)}
BUILD_DIR=${BUILD_DIR:-$BASEDIR/target}
EXTRA_PACKAGES=${EXTRA_PACKAGES:-}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
AARS=$BUILD_DIR/aars
GEN=$BUILD_DIR/generated-sources/r
APK=$BUILD_DIR/resources.ap_
STAMP=$BUILD_DIR/aapt.stamp

die() { echo "android-prep: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null || die "$AAPT not found: apt-get install aapt android-framework-res"
command -v unzip >/dev/null || die "unzip not found: apt-get install unzip"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES not found: apt-get install android-framework-res"
[ -f "$MANIFEST" ] || die "$MANIFEST not found"

# ---- 1. AAR classes ------------------------------------------------------------------
unpack_aars() { # <main|test> <destination class folder>
  local from=$BUILD_DIR/aar-files/$1 to=$2 aar name dir j
  [ -d "$from" ] || return 0
  mkdir -p "$to" "$AARS/$1"
  for aar in "$from"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$AARS/$1/$name
    # done before, and the AAR has not changed since
    [ -f "$dir/.unpacked" ] && [ ! "$aar" -nt "$dir/.unpacked" ] && continue
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # AARs are built by aapt2; Debian's aapt (v1) rejects aapt2's short form <id name="x"/>
    # ("Found tag id where item is expected"): rewrite it to <item type="id" name="x"/>
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -type f -exec \
        sed -i -E 's#<id([[:space:]]+name="[^"]*")[[:space:]]*/>#<item type="id"\1/>#g' {} +
    fi
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$to"
    done
    touch "$dir/.unpacked"
  done
}
unpack_aars main "$BUILD_DIR/classes"
unpack_aars test "$BUILD_DIR/test-classes"

# ---- 2. aapt ---------------------------------------------------------------------------
args=(package -f -m --auto-add-overlay
      -M "$MANIFEST"
      -I "$FRAMEWORK_RES"
      -J "$GEN"
      -F "$APK")
[ -d "$RES" ] && args+=(-S "$RES")          # first -S wins on a clash: the app over the AARs
[ -d "$ASSETS" ] && args+=(-A "$ASSETS")

packages=()
[ -n "$EXTRA_PACKAGES" ] && IFS=: read -r -a packages <<<"$EXTRA_PACKAGES"
inputs=("$MANIFEST" "$BASEDIR/pom.xml" "$0")
[ -d "$RES" ] && inputs+=("$RES")
[ -d "$ASSETS" ] && inputs+=("$ASSETS")
if [ -d "$AARS/main" ]; then
  for d in "$AARS/main"/*/; do
    d=${d%/}
    # only res/ folders that hold something (aapt rejects none, but skip the empty ones)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      args+=(-S "$d/res")
      inputs+=("$d/res")
    fi
    # every AAR whose R.txt lists symbols gets its own R class (its classes.jar has none)
    if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
fi
if [ ${#packages[@]} -gt 0 ]; then
  args+=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi

if [ -f "$STAMP" ] && [ -f "$APK" ] && [ -d "$GEN" ] \
   && [ -z "$(find "${inputs[@]}" -newer "$STAMP" -print -quit)" ] \
   && [ "$(cat "$STAMP")" = "${args[*]}" ]; then
  exit 0   # up to date
fi

rm -rf "$GEN"
mkdir -p "$GEN"
printf '%s\n' "${args[*]}" > "$BUILD_DIR/aapt.cmdline"
"$AAPT" "${args[@]}"
# aapt also writes <package>/Manifest.java, for the main and every extra package, when the
# manifest declares <permission>s. Keep only the main package's, and drop any generated class
# that src/main/java already has, or javac stops at "duplicate class".
main_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
(cd "$GEN" && find . -name '*.java' -type f) | while read -r f; do
  f=${f#./}
  if [ -f "$BASEDIR/src/main/java/$f" ] \
     || { [ "${f##*/}" = Manifest.java ] && [ "${f%/*}" != "${main_pkg//.//}" ]; }; then
    rm -f "$GEN/$f"
  fi
done
printf '%s' "${args[*]}" > "$STAMP"

#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin:copy-dependencies
# has copied the compile-scope AARs to target/aar-files/main and the test-scope ones to target/aar-files/test.
#  1. unzip every AAR to target/aar/{main,test}/<name>/
#  2. classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test-only AARs -> target/test-classes
#  3. Debian's aapt (v1): app res + every main AAR's res (overlays), against Debian's framework-res.apk
#     -> R.java for the app (com.almahditv.tvcast.chromecast) and each library package, target/resources.ap_
set -euo pipefail
T="$1"                       # ${project.build.directory}
BASE="$(cd "$(dirname "$0")" && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/merged-assets"

unz() {  # quiet unzip; "-x META-INF/*" on a jar without META-INF is only a caution (rc 0 or 11)
  local rc=0 out
  out=$(unzip -qo "$@" 2>&1) || rc=$?
  out=$(printf '%s\n' "$out" | grep -v 'excluded filename not matched' || true)
  [ -n "$out" ] && printf '%s\n' "$out" >&2
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "unzip $* failed: $rc" >&2; exit 1; }
}

for kind in main test; do
  dst="$T/classes"; [ $kind = test ] && dst="$T/test-classes"
  for aar in "$T/aar-files/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    # the test execution also copies the compile AARs; keep only the test-only ones
    [ $kind = test ] && [ -f "$T/aar-files/main/$(basename "$aar")" ] && continue
    d="$T/aar/$kind/$(basename "$aar" .aar)"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unz "$aar" -d "$d"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unz "$j" -x 'META-INF/*' -d "$dst"
    done
  done
done

S_ARGS=(-S "$BASE/src/main/res")     # first -S wins: the app overrides libraries
PKGS=()
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/merged-assets/"
for d in "$T"/aar/main/*/; do
  [ -d "$d/res" ] && S_ARGS+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$T/merged-assets/"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an R class for every library whose code may use one (R.txt non-empty), not just those with res/
  if [ -n "$p" ] && { [ -d "$d/res" ] || [ -s "$d/R.txt" ]; }; then PKGS+=("$p"); fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${S_ARGS[@]}" \
  -A "$T/merged-assets" \
  -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied
# every AAR to target/aars/{main,test}/<artifactId>-<version>.aar; unzips each to a folder beside it.
#  1. aapt compiles src/main/res + all AAR res/ (as overlays) against framework-res (API 29),
#     writes R.java for the app package and for every AAR package (--extra-packages),
#     and target/resources.ap_ (resources.arsc + compiled xml + manifest + assets) for Robolectric.
#  2. AAR classes.jar (+ libs/*.jar): main ones into target/classes (so javac and the tests see them),
#     test ones (androidx.test:monitor, espresso-idling-resource, from Robolectric) into target/test-classes.
set -euo pipefail
BASE=$1 TARGET=$2 FRAMEWORK=$3
MAIN_AARS=$TARGET/aars/main
TEST_AARS=$TARGET/aars/test
GEN=$TARGET/generated-sources/r
rm -rf "$GEN" && mkdir -p "$GEN" "$TARGET/classes" "$TARGET/test-classes" "$TEST_AARS"
for aar in "$MAIN_AARS"/*.aar "$TEST_AARS"/*.aar; do
  [ -f "$aar" ] || continue
  rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
done
# aapt (v1) cannot read two things that AGP/aapt2-era AARs contain in res/values*:
#  - the <id name="x"/> shorthand            -> <item type="id" name="x"/>
#  - <attr name="android:foo" format="..."/> inside declare-styleable (redefines a framework attr) -> drop format
find "$MAIN_AARS" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
#  - forward references to ids declared later in the same layout (aapt2 allows "@id/x" there) -> "@+id/x"
find "$MAIN_AARS" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +

res_args=() pkgs=()
for aar in "$MAIN_AARS"/*.aar; do
  d=${aar%.aar}
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$TARGET/resources.ap_"

unpack_jars() { # $1 = folder of unzipped AARs, $2 = destination class folder
  for aar in "$1"/*.aar; do
    for j in "${aar%.aar}"/classes.jar "${aar%.aar}"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qqo "$j" -d "$2"; fi
    done
  done
  rm -rf "$2/META-INF"   # only MANIFEST.MF / *.version files in these jars (no META-INF/services)
}
unpack_jars "$MAIN_AARS" "$TARGET/classes"
unpack_jars "$TEST_AARS" "$TARGET/test-classes"
echo "aapt: $(ls "$MAIN_AARS"/*.aar | wc -l) main AARs, R for ir.sysalio.charity + ${#pkgs[@]} library packages"

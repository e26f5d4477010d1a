#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after
# maven-dependency-plugin:copy-dependencies has put the resolved .aar files in
#   target/aars/       (compile/runtime scope)   and   target/test-aars/ (test scope only)
#  1. explodes every .aar into target/aar-exploded/<name>/
#  2. copies each aar's classes.jar (+ libs/*.jar) content into target/classes
#     (test-only aars: target/test-classes), so javac, kotlinc, surefire and exec:java see them
#  3. runs aapt once over the app's res/ + every aar's res/ to produce
#       - R.java for the manifest package, for each of our extra packages and for each aar's
#         package (read from the aar's AndroidManifest.xml), all with the same ids
#       - target/resources.ap_ (compiled resources + binary manifest + assets) for Robolectric
# usage: android-res.sh <basedir> <buildDir> [extra packages, colon separated]
#                       [app res dirs, colon separated, highest priority first; default <basedir>/src/main/res]
set -euo pipefail
BASE=$1
OUT=$2
EXTRA=${3:-}
RES_DIRS=${4:-$BASE/src/main/res}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

EXPLODED=$OUT/aar-exploded
GEN=$OUT/generated-sources/r
rm -rf "$EXPLODED" "$GEN"
mkdir -p "$EXPLODED" "$GEN" "$OUT/classes" "$OUT/test-classes"

res_args=()
IFS=: read -r -a app_res <<< "$RES_DIRS"
for r in "${app_res[@]}"; do [ -n "$r" ] && res_args+=(-S "$r"); done
pkgs=()
shopt -s nullglob

explode() { # <aar> <class output dir>
  local aar=$1 classes=$2 name dir jar
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$classes"
  done
  rm -rf "$classes/META-INF/MANIFEST.MF" "$classes/META-INF/versions" "$classes/module-info.class"
}

for aar in "$OUT"/aars/*.aar; do
  explode "$aar" "$OUT/classes"
  dir=$EXPLODED/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
for aar in "$OUT"/test-aars/*.aar; do
  explode "$aar" "$OUT/test-classes"
done

# --- make AGP/aapt2-era library resources acceptable to aapt v1 + the API 29 framework-res.apk
lib_xml=()
while IFS= read -r -d '' f; do lib_xml+=("$f"); done < <(find "$EXPLODED" -path '*/res/*' -name '*.xml' -print0)
if [ ${#lib_xml[@]} -gt 0 ]; then
  # aapt2 shorthand <id name=".."/> -> <item type="id" name=".."/>;
  # aapt v1 rejects a format on a framework attr inside declare-styleable ("already been defined")
  sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    "${lib_xml[@]}"
  # framework attrs newer than API 29 (e.g. android:lStar, API 31): the styleable entry becomes a
  # local attr "android_X" so R.styleable.<S>_android_X still exists for the library bytecode;
  # style items and XML attributes using it are dropped.
  fw_attrs=$("$AAPT" dump resources "$FRAMEWORK" | grep -o 'spec resource 0x[0-9a-f]* android:attr/[A-Za-z0-9_]*' | sed 's#.*/##' | sort -u)
  used_attrs=$(grep -hoE '(<attr name="android:[A-Za-z0-9_]+"|<item name="android:[A-Za-z0-9_]+"|[[:space:]]android:[A-Za-z0-9_]+=")' "${lib_xml[@]}" \
               | sed -E 's/.*android:([A-Za-z0-9_]+).*/\1/' | sort -u)
  for a in $(comm -23 <(echo "$used_attrs") <(echo "$fw_attrs")); do
    if [ -n "${ANDROID_RES_VERBOSE:-}" ]; then echo "android-res.sh: android:$a is not in $FRAMEWORK; rewriting library resources" >&2; fi
    sed -i -E \
      -e "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>#g" \
      -e "s#<item name=\"android:$a\">[^<]*</item>##g" \
      -e "s#[[:space:]]android:$a=\"[^\"]*\"##g" \
      "${lib_xml[@]}"
  done
fi

# one R class per package: our extra packages + every aar's package (deduplicated)
extra=$(printf '%s\n' ${EXTRA//:/ } "${pkgs[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)

assets_args=()
[ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")

cmd=("$AAPT" package -f -m --auto-add-overlay
  -M "$BASE/src/main/AndroidManifest.xml"
  "${res_args[@]}"
  "${assets_args[@]}"
  -I "$FRAMEWORK"
  -J "$GEN"
  ${extra:+--extra-packages "$extra"}
  -F "$OUT/resources.ap_")
if [ -n "${ANDROID_RES_VERBOSE:-}" ]; then echo "${cmd[*]}" >&2; fi
if ! "${cmd[@]}"; then
  echo "android-res.sh: aapt failed: ${cmd[*]}" >&2
  exit 1
fi

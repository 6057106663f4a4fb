#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
#   build-res.sh <basedir> <build-dir>
# Inputs written by maven-dependency-plugin:build-classpath:
#   <build-dir>/aar-main.txt : ':'-separated .aar files of compile/runtime scope, in Maven's order
#   <build-dir>/aar-test.txt : same for all scopes (test included)
# Does:
#   1. unpacks each .aar to <build-dir>/aar/<name>/
#   2. copies classes of classes.jar + libs/*.jar into <build-dir>/classes (main) or
#      <build-dir>/test-classes (test-only AARs), so javac and surefire see them
#   3. runs aapt (v1, Debian) over app res + every AAR's res, writes R.java for the app
#      package and every AAR package to <build-dir>/generated-sources/r, and the
#      binary resource table to <build-dir>/resources.ap_
#   4. writes <build-dir>/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
OUT=${2:-$BASE/target}
mkdir -p "$OUT" && OUT=$(cd "$OUT" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets

command -v "$AAPT" >/dev/null 2>&1 || { echo "build-res.sh: '$AAPT' not found; run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "build-res.sh: $FRAMEWORK_RES missing; run: apt-get install -y android-framework-res" >&2; exit 1; }

RDIR=$OUT/generated-sources/r
AARDIR=$OUT/aar
rm -rf "$RDIR" "$AARDIR"
mkdir -p "$RDIR" "$AARDIR" "$OUT/classes" "$OUT/test-classes/com/android/tools"

IFS=':' read -r -a MAIN_AARS <<< "$(cat "$OUT/aar-main.txt" 2>/dev/null || true)"
IFS=':' read -r -a ALL_AARS  <<< "$(cat "$OUT/aar-test.txt" 2>/dev/null || true)"

res_args=(-S "$APP_RES")
lib_dirs=()
declare -A seen=()

# aapt v1 cannot read some things that aapt2-built AARs contain; rewrite them in the unpacked copy:
#  - <id name="x"/>                              -> <item type="id" name="x"/>  ("Found tag id where item is expected")
#  - <attr format=".." name="android:foo"/> in a styleable -> drop format ("Attribute "android:foo" has already been defined")
#  - see below for layouts
sanitize_res() {
  local res=$1
  [ -d "$res" ] || return 0
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id\s+name="([^"]*)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]*)"}{<attr name="$1"}g;
    s{<attr\s+name="(android:[^"]*)"\s+format="[^"]*"}{<attr name="$1"}g;
  '
  #  - forward references "@id/x" to an id declared later in a layout -> "@+id/x" (aapt2 allows them, aapt v1 does not)
  find "$res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
}

extract() { # $1 = aar file, $2 = classes dest
  local aar=$1 dest=$2 name d
  name=$(basename "$aar" .aar)
  d=$AARDIR/$name
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  sanitize_res "$d/res"
  if [ -f "$d/classes.jar" ]; then (cd "$dest" && jar xf "$d/classes.jar"); fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$dest" && jar xf "$j"); done
  rm -rf "$dest/META-INF/MANIFEST.MF"
  echo "$d"
}

for aar in "${MAIN_AARS[@]}"; do
  [ -n "$aar" ] || continue
  seen[$aar]=1
  d=$(extract "$aar" "$OUT/classes")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then lib_dirs+=("$d"); fi
done
for aar in "${ALL_AARS[@]}"; do   # test-only AARs (e.g. androidx.test:monitor from Robolectric)
  [ -n "$aar" ] || continue
  [ -n "${seen[$aar]:-}" ] && continue
  extract "$aar" "$OUT/test-classes" >/dev/null
done

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")
RTXT=$OUT/r-txt
rm -rf "$RTXT"; mkdir -p "$RTXT"

# R.java for the app package (all resources, final ids) + R.txt with the same ids
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$RDIR" --output-text-symbols "$RTXT" -F "$OUT/resources.ap_"

# R.java for each library package, holding only the symbols named in that AAR's R.txt, with the app's ids
# (what the Android Gradle plugin does; --extra-packages would copy every symbol into every package)
declare -A pkg_rtxt=()   # package -> R.txt files of the AARs that use it (several AARs may share one package)
for d in "${lib_dirs[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] || continue
  pkg_rtxt[$pkg]="${pkg_rtxt[$pkg]:-} $d/R.txt"
done
n=0
for pkg in "${!pkg_rtxt[@]}"; do
  dir=$RDIR/${pkg//.//}
  mkdir -p "$dir"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    FNR==NR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); T[k]=$1; V[k]=v; next }
    { k=$2" "$3; if ((k in V) && !(k in done)) { done[k]=1; body[$2]=body[$2] "    public static " (T[k]=="int[]" ? "final int[] " : "final int ") $3 " = " V[k] ";\n" } }
    END { printf "/* generated by build-res.sh from R.txt */\npackage %s;\n\npublic final class R {\n", pkg
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' "$RTXT/R.txt" ${pkg_rtxt[$pkg]} > "$dir/R.java"
  n=$((n+1))
done

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_custom_package=$app_pkg
PROPS
echo "build-res.sh: ${#MAIN_AARS[@]} AARs, R.java for $app_pkg + $n library packages"

#!/usr/bin/env bash
# Android resource step of the Maven build (phase generate-sources), run as:
#   bash build/android-prep.sh BASEDIR TARGETDIR
# Needs target/aar-main.txt and target/aar-test.txt (maven-dependency-plugin build-classpath, phase
# initialize): the AARs in Maven's order, which is the priority order (first wins).
#  1. wipes target/{aar,generated-sources/r,classes,test-classes}
#  2. unpacks each AAR to target/aar/<name>/ and its classes.jar + libs/*.jar into target/classes
#     (test-only AARs into target/test-classes); unzip -n: the first AAR keeps a class two AARs ship
#  3. fixes AAR res for Debian's aapt (aapt2-only forms)
#  4. ResDedupe (attrs defined by several AARs), ResIsolate (support 28 vs androidx, if ISOLATE_PREFIX)
#  5. aapt: R.java for the app, every AAR package with resources and cn.pelbedex.lhl, resources.ap_
#  6. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail

BASE=$(cd "${1:?usage: android-prep.sh BASEDIR TARGETDIR}" && pwd)
TARGET=${2:?usage: android-prep.sh BASEDIR TARGETDIR}
mkdir -p "$TARGET"
TARGET=$(cd "$TARGET" && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages made besides the app's own: cn.pelbedex.lhl is imported by app files.
# cn.pelbedex.ndklibrary.R and cn.pelbedex.sharelibrary.R are source files and are NOT generated.
APP_EXTRA_PACKAGES=cn.pelbedex.lhl

missing=()
command -v aapt >/dev/null 2>&1 || missing+=(aapt)
[ -f "$FRAMEWORK" ] || missing+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || missing+=(unzip)
if [ ${#missing[@]} -gt 0 ]; then
  echo "android-prep: missing ${missing[*]} ($FRAMEWORK, aapt, unzip are needed)." >&2
  echo "android-prep: install with: apt-get update && apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi
for f in aar-main.txt aar-test.txt; do
  [ -f "$TARGET/$f" ] || { echo "android-prep: $TARGET/$f missing (run through mvn, phase initialize)" >&2; exit 1; }
done

MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
AAR_DIR=$TARGET/aar
R_DIR=$TARGET/generated-sources/r
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes

rm -rf "$AAR_DIR" "$R_DIR" "$CLASSES" "$TEST_CLASSES"
mkdir -p "$AAR_DIR" "$R_DIR" "$CLASSES" "$TEST_CLASSES"

# unzip exit 11 = nothing matched (a jar holding only META-INF): not an error here
unjar() {
  local rc=0
  unzip -qqn "$1" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || { unzip -qqn "$1" -x 'META-INF/*' -d "$2"; echo "android-prep: unzip $1 failed ($rc)" >&2; exit 1; }
}

split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }

declare -A SEEN_MAIN=()
RES_DIRS=()      # -S arguments after the app's, priority order
PKG_DIRS=()      # pkg=resdir for ResIsolate
PACKAGES=()      # --extra-packages
declare -A SEEN_PKG=()

while IFS= read -r aar; do
  case "$aar" in *.aar) ;; *) continue ;; esac
  SEEN_MAIN[$aar]=1
  name=$(basename "$aar" .aar)
  dir=$AAR_DIR/$name
  n=1
  while [ -e "$dir" ]; do n=$((n + 1)); dir=$AAR_DIR/$name-$n; done
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unjar "$jar" "$CLASSES"; fi
  done

  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    # aapt2-only forms -> aapt forms
    find "$dir/res" -path '*/values*/*.xml' -type f -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="\([^"]*\)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
      {} +
    find "$dir/res" -type f -name '*.xml' -not -path '*/values*/*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    if [ -n "${DROP_V30_PLUS:-}" ]; then
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    fi
    RES_DIRS+=("$dir/res")
    PKG_DIRS+=("$pkg=$dir/res")
  fi
  # an AAR whose R.txt lists resources gets its R class (its code refers to it)
  if [ -n "$pkg" ] && [ -s "$dir/R.txt" ] && [ -z "${SEEN_PKG[$pkg]:-}" ]; then
    SEEN_PKG[$pkg]=1
    PACKAGES+=("$pkg")
  fi
done < <(split "$TARGET/aar-main.txt")

# AARs only on the test class path (androidx.test:monitor...): classes only
while IFS= read -r aar; do
  case "$aar" in *.aar) ;; *) continue ;; esac
  [ -n "${SEEN_MAIN[$aar]:-}" ] && continue
  tmp=$AAR_DIR/test-$(basename "$aar" .aar)
  mkdir -p "$tmp"
  unzip -qo "$aar" -d "$tmp"
  for jar in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unjar "$jar" "$TEST_CLASSES"; fi
  done
done < <(split "$TARGET/aar-test.txt")

# src/main/res is read, never changed: its attrs win as they stand
if [ ! -d "$APP_RES" ]; then APP_RES=$TARGET/empty-res; mkdir -p "$APP_RES"; fi
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)

java "$BASE/build/ResDedupe.java" -r "$APP_RES" "${RES_DIRS[@]}"
if [ -n "${ISOLATE_PREFIX:-}" ]; then
  java "$BASE/build/ResIsolate.java" rename "$ISOLATE_PREFIX" "$TARGET/isolated.txt" \
    "$APP_PKG=$APP_RES" "${PKG_DIRS[@]}"
fi

if [ ! -d "$ASSETS" ]; then ASSETS=$TARGET/empty-assets; mkdir -p "$ASSETS"; fi
S_ARGS=(-S "$APP_RES")
for d in "${RES_DIRS[@]}"; do S_ARGS+=(-S "$d"); done
EXTRA=$(printf '%s\n' "$APP_EXTRA_PACKAGES" "${PACKAGES[@]}" | grep -v -x -F "$APP_PKG" | paste -sd:)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${S_ARGS[@]}" -A "$ASSETS" \
  --extra-packages "$EXTRA" \
  -J "$R_DIR" -F "$TARGET/resources.ap_"

if [ -n "${ISOLATE_PREFIX:-}" ]; then
  java "$BASE/build/ResIsolate.java" patch "$ISOLATE_PREFIX" "$TARGET/isolated.txt" "$R_DIR"
fi

mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$TARGET/resources.ap_
android_merged_assets=$ASSETS
EOF
echo "android-prep: $(find "$R_DIR" -name R.java | wc -l) R.java, $((${#RES_DIRS[@]})) AAR res dirs, resources.ap_ written"

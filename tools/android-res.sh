#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied (as .aar files) to target/aar-files/{main,test}/
# into what a Maven build can use:
#  1. classes.jar + libs/*.jar of each AAR -> target/classes (main) or target/test-classes (test)
#  2. app res + every library res -> one resources apk via Debian's aapt (v1, API 29 framework-res),
#     R.java for the app package and every library package (--extra-packages)
#  3. com/android/tools/test_config.properties on the test class path, for Robolectric
set -euo pipefail
BASE=$(cd "${1:?basedir}" && pwd)
TARGET=${2:-$BASE/target}
APP_PKG=${3:?app package}
MIN_SDK=${4:-24}
TARGET_SDK=${5:-35}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FW" ]; then
  echo "android-res.sh: needs aapt and $FW: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
AARS=$TARGET/aars

# 0. unpack the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}
for scope in main test; do
  mkdir -p "$AARS/$scope"
  for f in "$TARGET/aar-files/$scope"/*.aar; do
    [ -f "$f" ] || continue
    d=$AARS/$scope/$(basename "$f" .aar)
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; fi
  done
done

# 1. library classes (skipped when already done for that AAR)
for scope in main test; do
  dest=$TARGET/classes; [ "$scope" = test ] && dest=$TARGET/test-classes
  mkdir -p "$dest" "$TARGET/aar-stamps/$scope"
  [ -d "$AARS/$scope" ] || continue
  for d in "$AARS/$scope"/*/; do
    name=$(basename "$d"); stamp=$TARGET/aar-stamps/$scope/$name
    [ -f "$stamp" ] && [ "$stamp" -nt "$d" ] && continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$dest"
    done
    touch "$stamp"
  done
done

# 2. resources
RES=$TARGET/aar-res; GEN=$TARGET/generated-sources/r
rm -rf "$RES" "$GEN"; mkdir -p "$RES" "$GEN"
sargs=(); pkgs=()
for d in "$AARS"/main/*/ "$AARS"/test/*/; do
  [ -d "$d" ] || continue
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$RES/$name"
    sargs+=(-S "$RES/$name")
  fi
done
# aapt v1 knows the attributes of API 29 (framework-res.apk) only:
#  - drop resource folders for API 30+ (values-v31, values-night-v31, ...)
find "$RES" -mindepth 2 -maxdepth 2 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
#  - drop uses of android: attributes that API 29's framework-res lacks (androidx.core uses android:lStar)
"$AAPT" dump resources "$FW" | grep -oE 'spec resource 0x[0-9a-f]+ android:attr/[A-Za-z0-9_]+' | sed 's#.*/##' | sort -u > "$TARGET/fw-attrs.txt"
grep -rhoE '(<attr name="android:[A-Za-z0-9_]+"|<item name="android:[A-Za-z0-9_]+"|[[:space:]]android:[A-Za-z0-9_]+=)' "$RES" \
  | sed -E 's/.*android:([A-Za-z0-9_]+).*/\1/' | sort -u > "$TARGET/used-attrs.txt"
for a in $(comm -23 "$TARGET/used-attrs.txt" "$TARGET/fw-attrs.txt"); do
  echo "android-res.sh: dropping android:$a (unknown to framework-res API 29)"
  grep -rlZ "android:$a" "$RES" | xargs -0 -r sed -i -E \
    -e "s#<attr name=\"android:$a\"[^>]*/>##g" \
    -e "s#<item name=\"android:$a\">[^<]*</item>##g" \
    -e "s#[[:space:]]android:$a=\"[^\"]*\"##g"
done
#  - aapt2 shorthand <id name="x"/> is unknown to aapt v1: write it as <item type="id" name="x"/>
find "$RES" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
# manifest for the resources apk: the app's, plus the <application> children of test-scope AARs
# (ui-test-manifest's ComponentActivity for createComposeRule(), androidx.test.core's activities)
for d in "$AARS"/test/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  awk '/<application[^>]*\/>/ { next }
       /<application/ { inapp = 1; started = ($0 ~ />/); next }
       inapp && !started { started = ($0 ~ />/); next }
       /<\/application>/ { inapp = 0; next }
       inapp { print }' "$d/AndroidManifest.xml"
done | sed "s/\${applicationId}/$APP_PKG/g" > "$TARGET/manifest-extra.xml"
awk -v extra="$TARGET/manifest-extra.xml" \
  '/<\/application>/ { while ((getline l < extra) > 0) print l } { print }' \
  "$BASE/src/main/AndroidManifest.xml" > "$TARGET/AndroidManifest.xml"
pkglist=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -M "$TARGET/AndroidManifest.xml" -S "$BASE/src/main/res" "${sargs[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$pkglist" -F "$TARGET/resources.apk"

#  - the checked-in R.java is the app's R: aapt's ids must match it (res/values/public.xml pins them),
#    then aapt's own copy is dropped
APP_R=${APP_PKG//.//}/R.java
awk -f "$BASE/tools/check-r.awk" "$GEN/$APP_R" "$BASE/src/main/java/$APP_R"
rm -f "$GEN/$APP_R"

#  - aapt wrote each library's R.java from the merged resources; add what a library's R.txt has beyond that
for d in "$AARS"/main/*/ "$AARS"/test/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  r=$GEN/${pkg//.//}/R.java
  [ -f "$r" ] || continue
  awk -f "$BASE/tools/fill-r.awk" "$r" "$d/R.txt" "$r" > "$r.new" && mv "$r.new" "$r"
done

# 3. tell Robolectric where the apk and manifest are
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$TARGET/AndroidManifest.xml
android_resource_apk=$TARGET/resources.apk
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: $(echo "$pkglist" | tr ':' '\n' | wc -l) library R packages, apk $(stat -c %s "$TARGET/resources.apk") bytes"

#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the classes of the AARs
# into target/classes, builds R and the resource apk with Debian's aapt, and
# writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
mkdir -p "$T/classes" "$T/aar-jars" "$T/generated-sources/r"
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$T/aar-jars/$name"
  (cd "$T/aar-jars/$name" && jar xf "$aar" classes.jar 2>/dev/null || true)
  [ -f "$T/aar-jars/$name/classes.jar" ] && (cd "$T/classes" && jar xf "$T/aar-jars/$name/classes.jar")
done
rm -rf "$T/classes/META-INF"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${ASSETS[@]}" -I "$FRAMEWORK" -F "$T/resources.ap_"
# R is compiled here on its own: the committed src/main/java/.../R.java is an old
# copy kept out of the Maven compile, which excludes that path in every root.
javac -nowarn -source 8 -target 8 -Xlint:-options -encoding UTF-8 -d "$T/classes" \
  "$T/generated-sources/r/com/elvelin/yhj/R.java"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.elvelin.yhj
PROPS

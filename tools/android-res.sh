#!/usr/bin/env bash
# The Android resource step, run by Maven at generate-sources (see pom.xml):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes), links their resources with the app's through Debian's aapt2 into
# target/resources.ap_, writes each library's R under target/generated-sources/r, and tells
# Robolectric where all of it lies. The app's own R is the committed R.java, pinned by
# src/main/res/values/public.xml, so the app R that aapt2 writes is dropped.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt2 >/dev/null || { echo "aapt2 is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK is missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p src/main/assets "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
libs=()
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -qq -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$T/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # API 29's framework-res has no android:lStar (API 31).
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i '/android:lStar/d' {} +
    aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
    libs+=("$dir/res.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt2 compile --dir src/main/res -o "$T/aar/app-res.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  -A src/main/assets --java "$T/generated-sources/r" --extra-packages "$extra" \
  --auto-add-overlay "${libs[@]}" -R "$T/aar/app-res.zip"
rm -f "$T/generated-sources/r/com/evsaza/solar/solarcharger/R.java"

core_r="$T/generated-sources/r/androidx/core/R.java"
sed -i 's/\(public static final int ColorStateListItem_lStar\)=\([0-9]*\);/\1=\2;\n    public static final int ColorStateListItem_android_lStar=\2;/' "$core_r"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.evsaza.solar.solarcharger
PROPS

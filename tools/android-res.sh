#!/usr/bin/env bash
# The Android resource step, run by Maven at generate-sources (see pom.xml):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes), packages their resources with the app's through Debian's aapt into
# target/resources.ap_, writes each library's R under target/generated-sources/r, and tells
# Robolectric where all of it lies. The app's own R is the committed R.java, pinned by
# src/main/res/values/public.xml, so the app R that aapt writes is dropped.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK is missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$T/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 knows neither <id name="x"/> nor API 31's android:lStar.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/android:lStar/d' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A src/main/assets --auto-add-overlay \
  --extra-packages "$extra" -I "$FRAMEWORK" -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/evsaza/solar/solarcharger/R.java"

core_r="$T/generated-sources/r/androidx/core/R.java"
if [ -f "$core_r" ]; then
  sed -i 's/\(public static final int ColorStateListItem_lStar\)=\([0-9]*\);/\1=\2;\n        public static final int ColorStateListItem_android_lStar=\2;/' "$core_r"
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.evsaza.solar.solarcharger
PROPS

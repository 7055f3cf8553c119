#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar: their classes go to target/classes,
# and aapt makes R for the app and every library, and the resource package Robolectric reads.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/classes/com/android/tools
res=""
pkgs=""
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  --auto-add-overlay --extra-packages "${pkgs#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties

#!/usr/bin/env bash
# Run by Maven in generate-sources: puts each unpacked AAR's classes.jar on the class paths
# (main ones into target/classes, test-only ones into target/aar-test-classes), then runs Debian's
# aapt over src/main/res and the AARs' res folders to make R.java and the resource apk that
# Robolectric reads (named in com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
extra=com.yalantis.phoenix:com.fenrevio.citylist
for a in $t/aar/*.aar; do
  name=$(basename "$a" .aar); d=$t/aar/$name
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  case "$name" in androidx.test.*) out=$t/aar-test-classes ;; *) out=$t/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ "$out" = $t/classes ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    extra+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  fi
done
rm -rf $t/classes/META-INF $t/aar-test-classes/META-INF
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages $extra -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.calvivio.cainiaodaikuan
PROPS

#!/bin/bash
# Builds the resource table (target/resources.ap_) and every R class (target/generated-sources/r) with Debian's aapt,
# from src/main/res, src/main/assets and each unpacked library's res, and Robolectric's test_config.properties.
#   tools/aapt.sh [GEN_DIR APK]   (a private build, as tools/check.sh makes, leaves the test config alone)
set -e
cd "$(dirname "$0")/.."
gen=${1:-target/generated-sources/r}; apk=${2:-target/resources.ap_}; cfg=target/test-config/com/android/tools
rm -rf "$gen" && mkdir -p "$gen"
# The project's own module packages that import an R class of their own.
pkgs="cn.quavatro.core:cn.quavatro.ui:cn.quavatro.dataview:cn.quavatro.drawing:cn.quavatro.media.gdt:cn.quavatro.media.tt:cn.quavatro.push"
args=()
for d in .aar/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ] && [ -d "$d/res" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != androidx.lifecycle.runtime ] && pkgs="$pkgs:$p"
  fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" $( [ -d src/main/assets ] && echo "-A src/main/assets") \
  --auto-add-overlay --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$apk"
[ -z "$1" ] || exit 0
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.mh.shortx
PROPS

#!/usr/bin/env bash
# Build step for Maven (generate-sources): puts the classes of each unpacked AAR on the class path
# and makes R classes plus the resource package that Robolectric loads, with Debian's aapt.
set -euo pipefail
target=${1:-target}
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for f in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
  [ -d "${f%.aar}" ] || unzip -qo "$f" -d "${f%.aar}"
done
unzip_classes() { # aar folders, destination
  local dest=$1; shift
  for d in "$@"; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  done
  return 0
}
unzip_classes "$target/classes" "$target"/aar/*/
unzip_classes "$target/test-classes" "$target"/aar-test/*/
res=() pkgs=()
for d in "$target"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.mivara.homemerchant
PROPS

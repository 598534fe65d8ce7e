#!/usr/bin/env bash
# Opens the support library AARs that Maven copied to target/aar, puts their classes on the class
# paths and links their res/ with the app's through aapt: R for the app and each AAR package, a
# resource apk, and the config that tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
target=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar/open" "$target/generated-sources/r"
mkdir -p "$target/aar/open" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
res_dirs=(-S src/main/res)
packages=()
for aar in "$target"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/open/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$top/$aar")
  if [ -f "$target/aar/main/$name.aar" ]; then
    classes="$target/classes"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  else
    classes="$target/test-classes"   # test-only AARs, such as androidx.test's monitor
  fi
  (cd "$classes" && jar xf "$top/$dir/classes.jar")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.apk" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.apk
android_custom_package=com.norbelor.poppy.buildingenvironmentexam
PROPS

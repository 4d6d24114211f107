#!/usr/bin/env bash
# Build step run by Maven (generate-sources): merges the AARs' classes into one jar, makes R
# for the app, the sign-in module and every AAR package with Debian's aapt, packs the resources
# and writes the config Robolectric reads from the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
frameworks=/usr/share/android-framework-res/framework-res.apk

rm -rf "$out/aar" "$out/aar-classes" "$out/aar-lib" "$out/generated-sources/r"
mkdir -p "$out/aar-classes" "$out/aar-lib" "$out/generated-sources/r"
for file in "$out"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  mkdir -p "$out/aar/$name" && unzip -qo "$file" -d "$out/aar/$name"
done

res_args=()
packages=com.iqiyi.loginui
for aar in "$out"/aar/*/; do
  if [ -f "$aar/classes.jar" ]; then
    (cd "$out/aar-classes" && unzip -qo "$OLDPWD/$aar/classes.jar" -x 'META-INF/*')
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
jar cf "$out/aar-lib/aar-classes.jar" -C "$out/aar-classes" .

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  --extra-packages "$packages" \
  -I "$frameworks" -J "$out/generated-sources/r" -F "$out/resources.ap_"

config="$out/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.iqiyi.vr.assistant
PROPS

#!/usr/bin/env bash
# Builds what Android's build tools would: the classes of every AAR on the class path, R for the
# app, the framework package and each library, and the resources apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-$PWD/target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res=(-S src/main/res)
packages=br.com.belvizo.balboa
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done

aapt package -f -m --auto-add-overlay -0 mp4 \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=br.com.belvizo.superbebe
PROPS

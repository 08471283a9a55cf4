#!/usr/bin/env bash
# Makes R.java for the app and for every library package, and the resource
# package (target/app.ap_) that Robolectric loads, with Debian's aapt.
# Usage: aapt.sh <project dir> <target dir>
set -euo pipefail
base=$1; target=$2
gen=$target/generated-sources/r
framework=$target/framework-res.apk
[ -s "$framework" ] || framework=/usr/share/android-framework-res/framework-res.apk

# Each AAR: its classes go straight into target/classes, so both compilers and
# the tests see them; its res/ goes to aapt.
mkdir -p "$target/classes"
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar" classes.jar res AndroidManifest.xml 2>/dev/null || true)
    if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then python3 "$base/build/fixres.py" "$dir/res" "$dir/res-aapt"; fi
    touch "$dir"
  fi
done
rm -rf "$target/classes/META-INF/"*.kotlin_module.unused 2>/dev/null || true

res_args=(-S "$base/src/main/res")
packages=(com.evdadex.share)
for dir in "$target"/aars/*/; do
  if [ -d "$dir/res-aapt" ] && [ -n "$(ls -A "$dir/res-aapt")" ]; then
    res_args+=(-S "$dir/res-aapt")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # an R class only for the libraries whose classes read their own R
    if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" | grep -acF "${pkg//.//}/R\$")" != 0 ]; then
      packages+=("$pkg")
    fi
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" \
  -F "$target/app.ap_"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.ralrovo.phoneswitch
PROPS

#!/bin/bash
# Unpacks the AAR dependencies (classes for the class paths, res/ for aapt) and runs aapt,
# which writes R.java for the app and for every library package into the staged sources.
# Arguments: the build directory (target) and the staged source directory.
set -euo pipefail
target=$1
staged=$2
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/aar" "$target/aar-classes" "$target/aar-test-classes"
mkdir -p "$target/aar" "$target/aar-classes" "$target/aar-test-classes" "$target/android" "$target/android/assets"
res_args=()
packages=()
for aar in "$target"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$target/aars/main/$name.aar" ]; then
        classes="$target/aar-classes"
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    else
        classes="$target/aar-test-classes"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$staged" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
    --extra-packages "$extra" -F "$target/android/resources.ap_"

#!/usr/bin/env bash
# Makes R.java and the resource package from the app's resources and those of each AAR.
set -euo pipefail
aars=$1
target=$2
app=$(cd "$(dirname "$0")" && pwd)
args=(-S "$app/src/main/res")
packages=()
for dir in "$aars"/*/; do
    if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$app/src/main/AndroidManifest.xml" "${args[@]}" -A "$app/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

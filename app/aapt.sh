#!/usr/bin/env bash
# Links src/main/res with the unpacked AARs' resources through Debian's aapt against its
# framework-res.apk: writes R.java for the app and each library package, and the resource APK
# that Robolectric reads.
set -euo pipefail
root=$1 aars=$2 gen=$3 out=$4
args=() pkgs=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p "$gen" "$(dirname "$out")"
aapt package -f -m -J "$gen" -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${args[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out"

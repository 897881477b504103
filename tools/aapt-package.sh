#!/usr/bin/env bash
# Unpacks every AAR in AAR_FILES into AAR_DIR/<name>/, then runs Debian's aapt over the app's res/
# and each AAR's res/: R.java for the app and every AAR package, and the resource apk Robolectric loads.
# usage: aapt-package.sh APP_PACKAGE MANIFEST APP_RES AAR_FILES AAR_DIR FRAMEWORK_APK R_OUT_DIR RESOURCE_APK
set -euo pipefail
app_package=$1 manifest=$2 app_res=$3 aar_files=$4 aar_dir=$5 framework=$6 r_out=$7 resource_apk=$8

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$aar_dir" "$r_out"
mkdir -p "$aar_dir" "$r_out" "$(dirname "$resource_apk")"
res_args=()
extra_packages=()
for f in "$aar_files"/*.aar; do
  [ -e "$f" ] || continue
  dest="$aar_dir/$(basename "$f" .aar)"
  mkdir -p "$dest"
  (cd "$dest" && jar xf "$f")
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" 2>/dev/null | head -n 1)
  [ -z "$pkg" ] || [ "$pkg" = "$app_package" ] || extra_packages+=("$pkg")
  [ ! -d "$dest/res" ] || [ -z "$(ls -A "$dest/res")" ] || res_args+=(-S "$dest/res")
done

extra=$(printf "%s\n" "${extra_packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" \
  -S "$app_res" "${res_args[@]}" --extra-packages "$extra" -J "$r_out" -F "$resource_apk"

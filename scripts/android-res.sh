#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aars on the class path (their classes.jar and libs/*.jar unpacked into
# target/classes) and runs Debian's aapt once over the app's res and assets and every AAR's res, writing R.java for the
# app and each library package into target/generated-sources/r and the resource package target/app.ap_.
# Usage: android-res.sh <framework-res.apk>   (run from the project root, as Maven's exec plugin does)
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aars/*.aar; do
  d="$t/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # exit 11: the jar has no META-INF to leave out
    [ -f "$j" ] && { unzip -q -o "$j" -x 'META-INF/*' -d "$t/classes" 2>/dev/null || [ $? = 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 doesn't know some newer resource forms; these rewrites give the same resources in its older forms.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/app.ap_"

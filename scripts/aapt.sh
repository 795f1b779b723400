#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (classes into target/classes,
# res for aapt) and makes R for the app and each library with aapt.
set -e
cd "$(dirname "$0")/.."
out=target/aar-x
mkdir -p target/classes "$out"
res=() pkgs=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$out/$name
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; }
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true
  [[ $name == androidx.* ]] && continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$extra" -F target/resources.ap_

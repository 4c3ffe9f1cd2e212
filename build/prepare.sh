#!/usr/bin/env bash
# Build step run by Maven (generate-sources): stages src/main/java without the files listed in
# left-out-sources.txt, unpacks each AAR's classes into target/classes and links all resources and
# the assets with Debian's aapt2 against the android-all 14 jar into target/app.ap_ and the R classes.
set -euo pipefail
T=target
rm -rf $T/src && mkdir -p $T/src && cp -r src/main/java/. $T/src/
grep -v -e '^#' -e '^\s*$' left-out-sources.txt | while read -r f; do rm -f "$T/src/$f"; done
mkdir -p $T/classes $T/aar-x $T/res-zips $T/generated-sources/r
pkgs=(); zips=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    [ -f $T/res-zips/$n.zip ] || aapt2 compile --dir "$d/res" -o $T/res-zips/$n.zip
    zips+=(-R $T/res-zips/$n.zip)
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
rm -f $T/res-zips/app.zip && aapt2 compile --dir src/main/res -o $T/res-zips/app.zip
aapt2 link -I $T/android-all-link.jar --manifest src/main/AndroidManifest.xml -A src/main/assets -o $T/app.ap_ \
  --java $T/generated-sources/r --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  "${zips[@]}" -R $T/res-zips/app.zip

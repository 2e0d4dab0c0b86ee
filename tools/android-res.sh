#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar (and target/aar-test), puts their classes on the class paths and has aapt
# make R.java and the resource apk that Robolectric reads (see test_config.properties).
set -euo pipefail
cd target
unpack() { # <aar folder> <classes folder>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then mkdir -p "$2" && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
  done
}
unpack aar classes
unpack aar-test test-classes

res=() packages=()
for dir in aar/*/; do
  [ -d "${dir}res" ] || continue
  res+=(-S "${dir}res")
  if [ -d "${dir}res/values" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf generated-sources/r && mkdir -p generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J generated-sources/r -F resources.apk

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aar, puts their classes into $1/classes and compiles
# src/main/res with theirs into R ($1/generated-sources/r) and $1/resources.ap_ with Debian's aapt.
set -e
target=$1 framework=$2
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
mkdir -p "$target/classes" "$target/generated-sources/r"
res=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" \
  --extra-packages android.support.v7.appcompat:androidx.core:androidx.coordinatorlayout:com.google.android.gms.base:com.google.android.gms.common \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

#!/usr/bin/env bash
# Resource step of the Maven build: unpacks the AARs that Maven copied to target/aar, puts their classes on the
# class path (target/classes), and runs Debian's aapt to make R.java for the app and every library package and the
# resource apk that Robolectric loads (see ../shared/ANDROID-BUILD.md for the fixes made to the libraries' res).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=()
pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d $T/classes 2>/dev/null || true
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d $T/classes 2>/dev/null || true; done
    if [ -d "$dir/res" ]; then
      # aapt 1 rejects <id name="x"/> and the API 31 attribute android:lStar.
      { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g'
      { grep -rl 'android:lStar' "$dir/res" || true; } | xargs -r sed -i '/android:lStar/d'
    fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  # The old support library's res clashes with androidx appcompat: its classes and R classes only.
  case "$name" in appcompat-v7-*|support-*|recyclerview-v7-*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.music.player.audiomp3.music$' | paste -sd: -)
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" --extra-packages "$extra" -I $FW -F $T/resources.ap_ 2>&1 \
  | grep -v 'warning\|^\s*$' || true
[ -f $T/resources.ap_ ] || { echo "aapt failed"; exit 1; }
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: give it the index of the app's lStar.
find $T/generated-sources/r -name R.java | xargs sed -i -E \
  's/(public static final int ColorStateListItem_lStar = ([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar = \2;/'
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.music.player.audiomp3.music\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $T/test-classes/com/android/tools/test_config.properties

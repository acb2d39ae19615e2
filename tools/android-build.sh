#!/usr/bin/env bash
# The Android part of the Maven build (called by maven-antrun-plugin in generate-sources):
# unpacks the AAR dependencies (classes onto the class paths, res for aapt) and runs Debian's
# aapt 1 over the app's manifest, res and assets, writing R classes and target/resources.ap_.
# Usage: android-build.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1; out=$2; fw=$3
main_list=$(tr ':' '\n' < "$out/aars-main.txt" | grep . | sort || true)
test_list=$(tr ':' '\n' < "$out/aars-test.txt" | grep . | sort || true)
stamp="$out/aars.stamp"
if [[ ! -f "$stamp" ]] || [[ "$(cat "$stamp")" != "$main_list"$'\n'"$test_list" ]]; then
  # the set of AARs changed: start from scratch so no class of an old version survives
  rm -rf "$out/aar" "$out/classes" "$out/test-classes"
  mkdir -p "$out/aar" "$out/classes" "$out/test-classes"
  unpack() { # aar, classes dir
    local d="$out/aar/$(basename "$1" .aar)"
    mkdir -p "$d"; unzip -qo "$1" -d "$d"
    [[ -f "$d/classes.jar" ]] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [[ -f "$j" ]] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    return 0
  }
  for a in $main_list; do unpack "$a" "$out/classes"; done
  for a in $test_list; do grep -qxF "$a" <<<"$main_list" || unpack "$a" "$out/test-classes"; done
  printf '%s\n%s' "$main_list" "$test_list" > "$stamp"
fi
# core >= 1.7 declares android:lStar (API 31), which aapt 1 with API 29 lacks: drop it, and give the
# R classes the index core's classes read (that of core's own lStar)
grep -l 'name="android:lStar"' "$out"/aar/*/res/values/values.xml | xargs -r sed -i '/name="android:lStar"/d' || true
args=(-S "$base/src/main/res"); pkgs=()
for a in $main_list; do
  d="$out/aar/$(basename "$a" .aar)"
  [[ -d "$d/res" ]] && args+=(-S "$d/res")
  if [[ -s "$d/R.txt" ]]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
[[ -d "$base/src/main/assets" ]] && args+=(-A "$base/src/main/assets")
mkdir -p "$base/src/main/res"
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  "${args[@]}" ${extra:+--extra-packages "$extra"} -J "$out/generated-sources/r" -F "$out/resources.ap_"
find "$out/generated-sources/r" -name R.java | xargs sed -i \
  's/^\( *public static final int ColorStateListItem\)_lStar = \([0-9]*\);$/&\n\1_android_lStar = \2;/'

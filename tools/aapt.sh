#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files (classes onto the class path, androidx.test's
# onto the test class path), then runs Debian's aapt over the app's resources and the AARs' res:
# writes R.java for the app and each library package, and the resource apk that Robolectric reads.
set -e
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
args=(-S "$base/src/main/res")
pkgs=()
for file in "$target"/aar-files/*.aar; do
  aar="$target/aar/$(basename "$file" .aar)"
  mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  case "$aar" in */androidx.test.*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  [ -f "$aar/classes.jar" ] && (cd "$out" && jar xf "$aar/classes.jar" && rm -rf META-INF)
  [ -d "$aar/res" ] || continue
  args+=(-S "$aar/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/app-res.apk"

#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to
# target/aars (and target/test-aars) into the class paths, and makes the R classes and
# target/resources.ap_ with Debian's aapt from src/main/res and the AARs' res.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes" "$target/aar"

unpack() {  # $1 = aar, $2 = class output dir
  local name dir
  name="$(basename "$1" .aar)"
  dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
    touch "$dir/.done"
  fi
}

main_aars=()
for aar in "$target"/aars/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$target/classes"
  main_aars+=("$(basename "$aar" .aar)")
done
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$target/aars/$(basename "$aar")" ] && continue
  unpack "$aar" "$target/test-classes"
done

gen="$target/generated-sources/r"
stamp="$target/resources.stamp"
newest="$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" -newer "$stamp" 2>/dev/null | head -1 || true)"
if [ -f "$stamp" ] && [ -z "$newest" ] && [ -f "$target/resources.ap_" ]; then
  exit 0
fi

res_args=(-S "$base/src/main/res")
packages="com.sec.lvb:com.sec.lvb.media:com.ixdeno.gamecastlib.gamecastlib3"
for name in "${main_aars[@]}"; do
  # androidx twins of the support libraries redefine the same attrs: their res stays out
  case "$name" in androidx.*) continue ;; esac
  dir="$target/aar/$name"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$packages" -F "$target/resources.ap_"
# gamelive/Manifest.java is the project's own file: no generated Manifest class is kept.
find "$gen" -name Manifest.java -delete
touch "$stamp"

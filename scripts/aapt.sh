#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files into target/aar/<name>, puts their
# classes.jar (and libs/*.jar) on the class path by unpacking them into target/classes (the test
# AARs of target/test-aar-files into target/test-classes), then
# compiles src/main/res with the resources of the unpacked AARs (target/aar/*) by Debian's aapt2:
# writes R (final ids) for the app and for each library package into target/included-src, the
# resource APK that Robolectric loads, and the test_config.properties that points Robolectric at it.
# aapt2, not aapt: the attr ids that app.attrs.AttributeIds holds are 0x7f04...., pinned by
# src/main/res/values/public.xml, and aapt (1) only builds tables whose first type, 0x7f01, is attr.
set -euo pipefail
target=$1
framework=$2
out=$target/included-src
mkdir -p "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
done
compiled=$target/aapt2
rm -rf "$compiled" && mkdir -p "$compiled"
overlays=()
packages=()
for dir in "$target"/aar/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ]; then
    # Debian's aapt reads <item type="id"/> but not the newer <id/> form, and takes a format on
    # an android: attr in a styleable for a second definition of it.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # nor an @id/ that the same layout defines further down.
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    aapt2 compile --dir "$dir/res" -o "$compiled/$(basename "$dir").zip"
    # The first library wins where two define a resource, as with aapt's -S order: later
    # overlays win in aapt2, so each library goes before the ones already listed.
    overlays=(-R "$compiled/$(basename "$dir").zip" "${overlays[@]}")
  fi
done
for aar in "$target"/test-aar-files/*.aar; do
  [ -f "$aar" ] && unzip -q -o -p "$aar" classes.jar > "$target/test-classes.jar" &&
    mkdir -p "$target/test-classes" && unzip -q -o "$target/test-classes.jar" -d "$target/test-classes"
done
rm -f "$target/test-classes.jar"
aapt2 compile --dir src/main/res -o "$compiled/app.zip"
overlays+=(-R "$compiled/app.zip")
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$out"
aapt2 link --auto-add-overlay --no-version-vectors \
  --manifest src/main/AndroidManifest.xml "${overlays[@]}" -I "$framework" \
  --java "$out" --extra-packages "$extra" -o "$target/resources.ap_"
config=$target/classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_resource_apk=$(realpath "$target/resources.ap_")
android_merged_assets=$(realpath -m src/main/assets)
android_custom_package=jp.quameto.anitrip
PROPS

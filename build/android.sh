#!/usr/bin/env bash
# Android part of the build (called by Maven in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into
# target/classes, and links the app's resources with theirs by Debian's aapt, which writes the R
# classes to target/generated-sources/r and the resource table to target/resources.ap_ that
# Robolectric reads with the manifest (com/android/tools/test_config.properties).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() packages=()
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 does not know the <id name="x"/> tag of newer libraries
        if [ -d "$dir/res" ]; then
            grep -rl '<id name=' "$dir/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' || true
        fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$T/classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # these two keep the R classes given in src/main/java
    case "$package" in androidx.recyclerview|androidx.lifecycle.runtime|"") ;; *) packages+=("$package") ;; esac
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$(pwd)/$T/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"

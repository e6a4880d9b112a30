#!/bin/bash
# Build step run by Maven (antrun): puts the classes of the support library AARs on the class
# path and runs Debian's aapt, which makes R (with the libraries' own R classes) and the resource
# apk that Robolectric reads. "main" handles the app's AARs, "test" those that only tests need.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
mode=$1

unpack() {
    # Each AAR is a zip; its classes.jar (and libs/*.jar) go into the given classes folder.
    local from=$1 into=$2
    mkdir -p "$into"
    for aar in "$from"/*.aar; do
        [ -f "$aar" ] || continue
        local dir=$target/aar/unpacked-$mode/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$into" && jar xf "$jar")
        done
    done
    rm -rf "$into/META-INF/MANIFEST.MF"
}

if [ "$mode" = "test" ]; then
    unpack "$target/aar/test" "$target/test-classes"
    exit 0
fi

unpack "$target/aar/main" "$target/classes"
mkdir -p "$target/tmp" "$target/generated-sources/aapt"

resources=(-S "$base/src/main/res")
for res in $(ls -d "$target"/aar/unpacked-main/*/res 2>/dev/null | sort); do
    resources+=(-S "$res")
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${resources[@]}" \
    -A "$base/src/main/assets" \
    -J "$target/generated-sources/aapt" \
    --custom-package com.jaldalor.salati \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.mediacompat:android.support.coordinatorlayout:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview \
    -F "$target/salati.ap_"

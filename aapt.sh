#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that maven-dependency-plugin copied, puts their
# classes in target/classes, and has Debian's aapt build the resource APK that Robolectric reads
# and R for the app and for each AAR package. The project's own two R.java files stay in use.
set -euo pipefail
shopt -s nullglob
mkdir -p "$1/classes" "$1/test-classes" "$1/generated-sources/r"
target=$(cd "$1" && pwd)
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        # API 29's framework has no android:lStar, which androidx.core declares; it becomes an app
        # attr. This aapt takes an id only as <item type="id">.
        [ -d "$dir/res" ] && find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
            -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
            -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    fi
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
rm "$target/generated-sources/r/cc/jalrinor/canspor/R.java" \
    "$target/generated-sources/r/androidx/recyclerview/R.java"
# Test-only AARs (androidx.test's monitor, which Robolectric loads) give only their classes.
for aar in "$target"/test-aar/*.aar; do
    mkdir -p "${aar%.aar}" && (cd "${aar%.aar}" && jar xf "$aar" classes.jar)
    (cd "$target/test-classes" && jar xf "${aar%.aar}/classes.jar")
done

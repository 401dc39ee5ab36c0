#!/bin/sh
# Build step run by Maven (exec-maven-plugin) after it copied the AARs to target/aar:
# puts their classes on the class paths (target/classes, test-only ones in target/test-classes)
# and has Debian's aapt generate R and the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/aar/x $t/classes $t/test-classes $t/generated-sources/r
res=""
packages=""
for kind in main test; do
    classes=$t/classes
    [ $kind = test ] && classes=$t/test-classes
    for aar in $t/aar/$kind/*.aar; do
        x=$t/aar/x/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$x"
        for jar in "$x"/classes.jar "$x"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $classes
        done
        [ -d "$x/res" ] && res="$res -S $x/res"
        if [ -s "$x/R.txt" ]; then
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
            packages="$packages:$package"
        fi
    done
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r --custom-package anime.color.bynumber \
    --extra-packages "${packages#:}" -F $t/resources.ap_

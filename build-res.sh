#!/bin/bash
# Unpacks the AAR dependencies (their classes into target/classes, those of the tests' AARs into
# target/test-classes) and makes R and the resource package with Debian's aapt.
set -e
cd target
rm -rf aar && mkdir -p aar aapt generated-sources/r classes test-classes
for f in test-aar-files/*.aar; do
    unzip -p "$f" classes.jar > aar/test.jar && unzip -qo aar/test.jar -d test-classes -x 'META-INF/*'
done
S=""
P=""
for f in aar-files/*.aar; do
    n=$(basename "$f" .aar)
    mkdir -p "aar/$n" && unzip -qo "$f" -d "aar/$n"
    if [ -f "aar/$n/classes.jar" ]; then unzip -qo "aar/$n/classes.jar" -d classes -x 'META-INF/*'; fi
    for j in "aar/$n"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d classes -x 'META-INF/*'; fi; done
    if [ -d "aar/$n/res" ]; then S="$S -S aar/$n/res"; fi
    if [ -s "aar/$n/R.txt" ]; then
        P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$n/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $S \
    --extra-packages "$(echo "$P" | sed 's/^://')" -J generated-sources/r -F aapt/app.ap_

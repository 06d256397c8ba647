#!/usr/bin/env bash
# Builds what Gradle's Android plugin would: the AARs' classes on the class path, one resource apk
# from the app's, Capacitor's and the AARs' resources (Debian's aapt), the libraries' R classes, and
# Robolectric's test config. Run by Maven in generate-sources, after the AARs are copied to target/aar.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -d node_modules/@capacitor/android ] || npm ci --no-audit --no-fund
cap=node_modules/@capacitor/android/capacitor/src/main
t=target
rm -rf $t/aar-x $t/generated-sources/r $t/assets
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/assets
res_args=(-S src/main/res -S $cap/res)
packages=com.getcapacitor.android
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d $t/classes; fi
    done
    if [ -d "$d/res" ]; then
        # aapt v1 reads no <id name="x"/> shorthand of aapt2 in values
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[^/]*/>#<item name="\1" type="id"/>#g' {} +
        res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=:$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
done
cp -r src/main/assets/. $cap/assets/. $t/assets/
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I $t/android-framework "${res_args[@]}" -A $t/assets \
    --extra-packages "$packages" -J $t/generated-sources/r -F $t/resources.apk
# The app's R is the hand-written src/main/java/com/galtanix/zhicang/R.java
rm -rf $t/generated-sources/r/com/galtanix
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.galtanix.zhicang
PROPS

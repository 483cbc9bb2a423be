#!/bin/sh
# Makes R.java (the app's package plus every package whose code imports its own R, libraries
# included) and target/resources.ap_ from src/main/res and the AARs' res/, then tells
# Robolectric where they are. $1 = framework-res.apk (Debian's android-framework-res); $2, when
# given, an edition whose src/main/res-$2 overrides src/main/res (the build's -Dedition=shop).
set -e
L=aar/target/res
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
S=""
[ -n "$2" ] && E="-S src/main/res-$2" || E=""
for d in appcompat-v7 recyclerview-v7 support-compat coordinatorlayout support-media-compat zxing-android-embedded library-2.1.0 ucrop subsampling-scale-image-view; do
  for x in $L/*$d*; do [ -d "$x" ] && S="$S -S $x"; done
done
PKGS=com.zenvolio.core:com.zenvolio.emojilibrary:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:com.google.zxing.client.android:com.kyleduo.switchbutton:com.yalantis.ucrop:com.davemorrissey.labs.subscaleview
aapt package -f -m --auto-add-overlay --no-version-vectors -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  $E -S src/main/res $S -I "$1" -F target/resources.ap_ --extra-packages $PKGS
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=com.zenvolio.app3023\n' "$PWD" "$PWD" > target/test-classes/com/android/tools/test_config.properties

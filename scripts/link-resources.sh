#!/bin/sh
# Run by Maven in target/: unpacks the AARs that dependency:copy put in aar/, puts their classes in
# classes/, links every resource with the app's into resources.ap_ (the library R classes go to gen/),
# checks the app's pinned ids and tells Robolectric where the apk and the manifest are.
set -e
rm -rf x res gen; mkdir -p x res gen classes
pkgs=
for a in aar/*.aar; do
  n=$(basename "$a" .aar); mkdir -p "x/$n"
  (cd "x/$n" && jar xf "../../$a" classes.jar res AndroidManifest.xml)
  pkgs="$pkgs:$(grep -o 'package="[^"]*' "x/$n/AndroidManifest.xml" | cut -d'"' -f2)"
  if [ -f "x/$n/classes.jar" ]; then (cd classes && jar xf "../x/$n/classes.jar"); fi
  if [ -d "x/$n/res" ]; then
    # framework-res.apk is API 29 and lacks android:lStar (API 31).
    sed -i '/android:lStar/d' "x/$n/res/values/values.xml" 2>/dev/null || true
    aapt2 compile --dir "x/$n/res" -o "res/$n.zip"
  fi
done
aapt2 compile --dir ../src/main/res -o app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml \
  --auto-add-overlay -R app.zip $(for r in res/*.zip; do echo "-R $r"; done) \
  --java gen -o resources.ap_ --custom-package androidx.core --extra-packages "${pkgs#:}"
aapt2 dump resources resources.ap_ > x/dump.txt
for id in '0x7f080000 mipmap/ic_launcher ' '0x7f080001 mipmap/ic_launcher_round' \
  '0x7f090003 string/app_name' '0x7f0a0009 style/Theme.Launcher'; do
  grep -q "$id" x/dump.txt || { echo "resource id not as in R.java: $id"; exit 1; }
done
mkdir -p test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.vellara.launcher\n' \
  "$PWD/resources.ap_" "$PWD/../src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties

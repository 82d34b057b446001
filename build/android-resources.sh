#!/bin/bash
# Unpacks the androidx AARs (classes for the class path, res for aapt), links the app's resources with
# Debian's aapt into R sources and a resource package, and writes Robolectric's test config for this checkout.
set -e
T=target
rm -rf $T/x; mkdir -p $T/x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for f in $T/aar/*.aar; do
  n=$(basename $f .aar); mkdir -p $T/x/$n
  (cd $T/x/$n && unzip -q -o ../../aar/$n.aar classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true)
  [ -f $T/x/$n/classes.jar ] && (cd $T/classes && unzip -q -o ../x/$n/classes.jar -x 'META-INF/*')
done
for f in $T/aar-test/*.aar; do
  n=$(basename $f .aar); [ -f $T/aar/$n.aar ] && continue
  mkdir -p $T/x/test-$n && (cd $T/x/test-$n && unzip -q -o ../../aar-test/$n.aar classes.jar 2>/dev/null || true)
  [ -f $T/x/test-$n/classes.jar ] && (cd $T/test-classes && unzip -q -o ../x/test-$n/classes.jar -x 'META-INF/*')
done
pk=$(grep -ho 'package="[^"]*"' $T/x/*/AndroidManifest.xml | sed 's/package="//;s/"//' | sort -u | paste -sd: )
S=""; for d in $T/x/*/res; do [ -d $d ] && S="$S -S $d"; done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages $pk -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
pkg=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | sed 's/package="//;s/"//')
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$pkg
P

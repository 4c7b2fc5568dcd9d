#!/bin/bash
# Unpacks the AARs' classes into target/classes and their resources beside, makes R with aapt,
# and copies the sources that the build compiles (src/main/java less build/left-out.txt) to target/src.
# A second argument (mvn -Dtry="a/B.java c/") names left-out files or folders to compile all the same.
set -e
T=$1
TRY=$2
S=""; P=""
for f in $T/aar/*.aar; do
  a=$(basename $f .aar); d=$T/aars/$a
  if [ ! -d $d ]; then
    mkdir -p $d; unzip -q -o $f -d $d; mkdir -p $T/classes
    [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*'
    # aapt v1 refuses <id name="x"/> in values
    [ -d $d/res ] && grep -rl '<id name=' $d/res | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
  fi
  [ -d $d/res ] && S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m -0 bin --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.motorola.cn.gallery\nandroid_merged_assets=%s\n' \
  $T/resources.ap_ $PWD/src/main/AndroidManifest.xml $PWD/src/main/assets > $T/test-classes/com/android/tools/test_config.properties
rm -rf $T/src; mkdir -p $T/src
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) \
  | grep -vxF -f <(grep -v '^#' build/left-out.txt | sed '/^$/d' | { if [ -n "$TRY" ]; then grep -vE "^($(echo $TRY | sed 's/ /|/g'))"; else cat; fi; }) | (cd src/main/java && xargs -r cp --parents -t $T/src)

#!/usr/bin/env bash
# The Android resource step of the Maven build (generate-sources), run from the project folder:
# puts the AARs' classes on the class path (target/classes), links the app's, Capacitor's and the
# AARs' res with Debian's aapt2 against framework-res.apk, keeping the ids of the committed R
# classes, generates the libraries' R classes, merges the assets and tells Robolectric where all
# of it lies. Argument: Capacitor's src/main folder.
set -euo pipefail
capacitor=$1
t=target
rm -rf $t/aar-x $t/res-flat $t/generated-sources/r $t/assets
mkdir -p $t/aar-x $t/res-flat $t/generated-sources/r $t/classes $t/assets $t/test-classes/com/android/tools

packages=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d $t/aar-x/$name
  for jar in $t/aar-x/$name/classes.jar $t/aar-x/$name/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes
  done
  if [ -d $t/aar-x/$name/res ]; then
    aapt2 compile --dir $t/aar-x/$name/res -o $t/res-flat/$name.zip
  fi
  # a library whose code names resources gets an R class, but for the one committed
  pkg=$(grep -o 'package="[^"]*"' $t/aar-x/$name/AndroidManifest.xml | cut -d'"' -f2)
  if [ -s $t/aar-x/$name/R.txt ] && [ "$pkg" != androidx.coordinatorlayout ]; then
    packages+=("$pkg")
  fi
done
aapt2 compile --dir "$capacitor/res" -o $t/res-flat/capacitor.zip
aapt2 compile --dir src/main/res -o $t/res-flat/app.zip

# The committed R classes keep their values: "pkg:type/name = 0x7f..." for each field.
for r in src/main/java/de/dalveria/pollenradar/R.java src/main/java/androidx/coordinatorlayout/R.java; do
  awk '/static final class [a-z]+ \{/ { type = $5 }
       type != "styleable" && /public static int [A-Za-z0-9_]+ = [0-9]+;/ {
         name = $4; if (type == "style") gsub("_", ".", name)
         sub(";", "", $6); printf "de.dalveria.pollenradar:%s/%s = 0x%08x\n", type, name, $6 }' "$r"
done > $t/stable-ids.txt

cp -r "$capacitor/assets/." src/main/assets/. $t/assets/
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay -A $t/assets --stable-ids $t/stable-ids.txt \
  --java $t/generated-sources/r --extra-packages "$(IFS=:; echo "com.getcapacitor.android:${packages[*]}")" \
  -R $(ls $t/res-flat/*.zip | grep -v -e /app.zip -e /capacitor.zip) $t/res-flat/capacitor.zip $t/res-flat/app.zip
# the app's R class is the committed one
rm $t/generated-sources/r/de/dalveria/pollenradar/R.java

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=de.dalveria.pollenradar
PROPS

#!/bin/sh
# Run by Maven at generate-sources: unpacks the AARs that it copied to target/aar (classes into
# target/classes), makes their resources linkable by Debian's API 29 aapt, links them with the
# app's into R.java and resources.ap_, builds native-lib and points Robolectric at the output.
set -e
T=target JAVA_HOME=$1
rm -rf $T/aar/x; mkdir -p $T/aar/x $T/gen $T/classes $T/test-classes/com/android/tools
res=; pkgs=
for a in $T/aar/*.aar; do
  d=$T/aar/x/$(basename $a .aar); unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $T/classes
  if [ -d $d/res ]; then res="$res -S $d/res"; pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
# Resources for API 30 and up, macros, <id> tags, forward @id references and percent dimens are
# beyond this aapt: drop the first two kinds, inline macros and rewrite the rest in aapt's older form.
rm -rf $T/aar/x/*/res/*-v3[0-9]
sed -n 's|.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*|s#@macro/\1\\b#\2#g|p' $T/aar/x/*/res/values/values.xml > $T/fix.sed
cat >> $T/fix.sed <<'SED'
/<macro /d
/<attr name="android:lStar"/d
s/android:lStar="[^"]*"//
s/"@id\//"@+id\//g
s/<id name=/<item type="id" name=/g
s/<attr format="[^"]*" name="android:/<attr name="android:/g
s/<dimen name="\([^"]*\)">\([^<]*%\)<\/dimen>/<item name="\1" type="dimen">\2<\/item>/
SED
grep -rlE '%</dimen>|"@id/|android:lStar|<macro|<id |@macro/|<attr format="[^"]*" name="android:' $T/aar/x/*/res | xargs -r sed -i -f $T/fix.sed
aapt package -f -m --auto-add-overlay -J $T/gen -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages ${pkgs#:} -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# androidx.core reads android:lStar, dropped above, through its own index: point it at core's lStar.
sed -i 's/\(int ColorStateListItem_lStar = \([0-9]*\);\)/\1 public static final int ColorStateListItem_android_lStar = \2;/' $T/gen/androidx/core/R.java
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o $T/libnative-lib.so src/main/cpp/native-lib.c
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > $T/test-classes/com/android/tools/test_config.properties

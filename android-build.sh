#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks the AARs (their classes onto the class path), runs
# aapt once over the app's and the libraries' res, writes Robolectric's test_config.properties and
# builds native-lib with gcc. OUT, AARS, FRAMEWORK, FEED_BASE and JDK come from the pom.
set -e
mkdir -p $OUT/classes $OUT/test-libs $OUT/test-classes/com/android/tools $OUT/generated-sources/r $OUT/native
res=()
for aar in $AARS/all/*.aar; do
  name=$(basename $aar .aar); dir=$AARS/unpacked/$name
  rm -rf $dir; mkdir -p $dir; unzip -qo $aar -d $dir
  if [ -e $AARS/main/$name.aar ]; then
    # The app's own libraries: classes onto the main class path, res into the one aapt run.
    if [ -f $dir/classes.jar ]; then unzip -qo $dir/classes.jar -d $OUT/classes -x 'META-INF/*'; fi
    if [ -d $dir/res ]; then res+=(-S $dir/res); fi
  elif [ -f $dir/classes.jar ]; then
    # Robolectric's own test libraries stay out of aapt, and out of the folder Surefire scans.
    unzip -qo $dir/classes.jar -d $OUT/test-libs -x 'META-INF/*'
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I $FRAMEWORK -J $OUT/generated-sources/r -F $OUT/resources.ap_ \
  --extra-packages com.google.android.material:androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.coordinatorlayout:androidx.recyclerview:androidx.transition:androidx.cardview:androidx.viewpager2:com.bumptech.glide:yuku.ambilwarna
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=prirara.cutpastestudio.backgrounderaser\n' \
  $OUT/resources.ap_ $PWD/src/main/AndroidManifest.xml > $OUT/test-classes/com/android/tools/test_config.properties
gcc -shared -fPIC -DFEED_BASE="\"$FEED_BASE\"" -I$JDK/include -I$JDK/include/linux \
  src/main/c/native-lib.c -o $OUT/native/libnative-lib.so

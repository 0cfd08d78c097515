#!/bin/sh
# The resource step (run by Maven in generate-sources): turns the copied AARs' support-library
# references into androidx ones (build/Jetify.java), unpacks each, puts its classes into
# target/classes, and compiles the app's and the AARs' resources with aapt into R classes
# (target/generated-sources/r) and a resource table (target/classes/resources.ap_).
set -e
cd target
mkdir -p classes generated-sources/r androidx
java -cp 'jetifier/*' ../build/Jetify.java androidx aar/*.aar
res="" packages=""
for aar in androidx/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  [ -d "$dir/res" ] && res="$res -S target/$dir/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
cd ..
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/classes/resources.ap_

#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes) and runs
# Debian's aapt once: R with the same ids for the app, de.ts.grandtheftradio.shared and every
# library package, and the resource apk that Robolectric reads.
set -e
cd target
resources= packages=de.ts.grandtheftradio.shared
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -q "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d classes; fi
  if [ -d "$dir/res" ]; then resources="$resources -S $dir/res"; fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $resources \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J generated-sources/r -F resources.ap_

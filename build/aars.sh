#!/bin/bash
# Unpacks the AAR libraries that Maven copied (target/aars/main, target/aars/test) onto the class
# paths (target/classes, target/test-classes) and runs Debian's aapt over the app's resources and
# the AARs' resources: R (final ids) for the app, the push SDK and each library package, and
# target/resources.ap_, the resource APK that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar
unpack() { # $1 = aar folder, $2 = classes folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
      unzip -q -o "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
      for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true; done
      # aapt v1 reads no <id name=".."/> (aapt2's form)
      [ -d "$dir/res" ] && grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=\("[^"]*"\)[^/]*\/>/<item type="id" name=\1\/>/g'
    fi
    echo "$dir"
  done
}
MAIN=$(unpack $T/aars/main $T/classes)
unpack $T/aars/test $T/test-classes > /dev/null
RES=(-S src/main/res)
PKGS=com.neusoft.saca.cloudpush.sdk
for dir in $MAIN; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    PKGS="$PKGS:$pkg"
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_

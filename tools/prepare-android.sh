#!/usr/bin/env bash
# The build steps that Maven has no plugin for here (run by the pom in generate-sources):
# the AARs' classes and resources, R and the resource file from Debian's aapt, the native
# library stand-in, and the file through which Robolectric finds the manifest and resources.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"

# Each AAR's classes.jar goes on the class path (androidx.test's only for the tests).
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] || continue
  case $(basename "$aar") in androidx.test.*) out=test-classes ;; *) out=classes ;; esac
  unzip -q -o "$dir/classes.jar" -d "$target/$out" -x 'META-INF/*'
done

# R for the app and the libraries, and the resources file Robolectric reads.
res_of() { echo "$aars/$1-"*/res; }
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" \
  -S "$(res_of com.android.support.appcompat-v7)" \
  -S "$(res_of com.android.support.support-compat)" \
  -S "$(res_of com.android.support.coordinatorlayout)" \
  -S "$(res_of com.android.support.recyclerview-v7)" \
  -S "$(res_of com.sothree.slidinguppanel.library)" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview:com.sothree.slidinguppanel.library \
  -F "$target/resources.ap_"

# The native library MyLib loads (stubs/mycmp.c).
gcc -shared -fPIC -o "$target/native/libmycmp.so" "$root/stubs/mycmp.c"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.nornefen.kimyi
CONF

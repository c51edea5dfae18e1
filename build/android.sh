#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Argument: the build directory (target).
# 1. Unpacks each AAR that Maven copied to target/aars and puts its classes on the class path: the app's libraries into target/classes,
#    the test libraries that Robolectric brings (androidx.test) into target/test-aar-classes.
# 2. Runs Debian's aapt over the app's res and assets with every library's res: it writes
#    com.TCY.android.R and each library's R, and the resources apk that Robolectric loads.
# 3. Builds the JNI library native-lib from src/main/cpp with the machine's gcc.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" "$target/native" \
  "$target/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
  case "$name" in
    monitor*|espresso*) dest=$target/test-aar-classes ;;
    *) dest=$target/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && (cd "$dest" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
  if [ "$dest" = "$target/classes" ] && [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.TCY.android
PROPS

if [ -d "$base/src/main/cpp" ]; then
  java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I "$java_home/include" -I "$java_home/include/linux" \
    -o "$target/native/libnative-lib.so" "$base"/src/main/cpp/*.c
fi

#!/bin/bash
# Android side of the build: the aars' classes, R and the resource apk from Debian's aapt, the
# wake-word engine's native stand-in, and the config through which Robolectric reads the resources.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native" \
         "$target/generated-test-resources/android/com/android/tools"

mkdir -p "$target/test-classes"
for aar in "$target"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
done
for jar in "$target"/aars/*/classes.jar; do
    case "$jar" in
        */monitor/*|*/espresso-idling-resource/*) out="$target/test-classes" ;;  # Robolectric's own
        *) out="$target/classes" ;;
    esac
    (cd "$out" && unzip -qo "$jar")
done

res=()
for dir in "$target"/aars/*/res; do res+=(-S "$dir"); done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.v4:android.support.graphics.drawable \
    -F "$target/alexa.ap_"

java_home="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libTrulyHandsfreeJNI.so" "$base"/stubs/native/*.c

cat > "$target/generated-test-resources/android/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/alexa.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.lenovo.alexa
PROPS

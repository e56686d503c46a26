#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by pom.xml in generate-sources:
# unpack the AARs that copy-dependencies put in target/aar, merge their classes.jar files into
# target/libs/android-libs.jar, make R.java and resources.ap_ with Debian's aapt, and build the
# native stand-in library from stubs/jni with gcc.
# Arguments: the build directory (target) and the JDK home (for the JNI headers).
set -euo pipefail
target=$1
jdk=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar

rm -rf "$target/libs" "$target/generated-sources/r" "$target/native"
mkdir -p "$target/libs" "$target/generated-sources/r" "$target/native" "$target/merge"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  mkdir -p "$dir"
  (cd "$dir" && unzip -qo "$aar")
  if [ -f "$dir/classes.jar" ]; then
    (cd "$target/merge" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
(cd "$target/merge" && jar cf "$target/libs/android-libs.jar" .)
rm -rf "$target/merge"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"

gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/native/libelnetia.so" "$base/stubs/jni/elnetia.c" -lm

#!/usr/bin/env bash
# Android resources and AAR classes for a plain Maven build. exec-maven-plugin runs it in
# generate-sources, after maven-dependency-plugin copied the AARs to target/aar/{main,test}/.
#   usage: android-res.sh [own.package ...]   (packages of ours, besides the manifest's, that use their own R)
#  1. unpacks each AAR; extracts its classes.jar and libs/*.jar into target/classes (compile and
#     runtime AARs) or target/test-classes (test-only AARs), so the class paths see them;
#  2. makes the AAR resources digestible for Debian's aapt (v1, framework of API 29);
#  3. runs aapt over src/main/res (wins) + every AAR's res/: R.java with one set of ids for the
#     manifest package, the given packages and each AAR package into target/generated-sources/r,
#     and target/app-res.apk (resources + assets), which Robolectric loads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${BUILD_DIR:-target}   # the pom hands on project.build.directory
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "needs Debian's aapt: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# 1. unpack the AARs, put their classes on the class path
res=(-S src/main/res)
packages=("$@")
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then   # it has resources, so its code may use its own R
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

# 2. aapt v1 knows neither the <id name=".."/> shorthand nor android: attributes newer than API 29
xml=$(find "$T/aar" -path '*/res/*.xml')
if [ -n "$xml" ]; then
  find "$T/aar" -path '*/res/values*/*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' {} +
  known=$(aapt dump resources "$FRAMEWORK" | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([^:]*\):.*#\1#p')
  for a in $(grep -hoE '(name="|[[:space:]])android:[A-Za-z0-9_]+' $xml | sed 's/.*android://' | sort -u | grep -vxF "$known" || true); do
    echo "android-res.sh: android:$a is newer than aapt's framework: kept as local attr android_$a / dropped"
    # <attr name="android:X"/> in a declare-styleable becomes a local attr: R.styleable.Foo_android_X stays
    sed -i -E "s#<attr name=\"android:$a\" */>#<attr name=\"android_$a\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>#g;
               /<item name=\"android:$a\">.*<\/item>/d;
               s#[[:space:]]android:$a=\"[^\"]*\"##g" $xml
  done
fi

# 3. aapt: R.java for every package (one set of ids) and the resource apk
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${assets[@]}" "${res[@]}" \
  -I "$FRAMEWORK" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -J "$T/generated-sources/r" -F "$T/app-res.apk"

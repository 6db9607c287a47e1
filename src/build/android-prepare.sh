#!/usr/bin/env bash
# Android step of the Maven build (exec-maven-plugin, phase generate-sources). Needs: bash, unzip, aapt.
#  1. explodes each AAR that maven-dependency-plugin copied to target/aar-files/{main,test}
#     into target/aar/{main,test}/<groupId.artifactId-version>/
#  2. unzips each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs) or
#     target/test-classes (test-scoped AARs, e.g. androidx.test:monitor), where kotlinc, javac
#     and Surefire find them
#  3. makes the AARs' res/ digestible for Debian's aapt (v1) linked against API-29 framework-res.apk
#  4. runs aapt: R.java for the app package and for every AAR package whose R class the AARs'
#     bytecode uses (--extra-packages) into target/generated-sources/r, and the resource APK
#     target/resources.ap_ that Robolectric loads (test_config.properties: android_resource_apk)
#  5. copies the app's sources (src/main/java and stubs/) to target/app-src
# Args: <target dir> <aapt> <framework-res.apk> <AndroidManifest.xml> <app res dir> <app assets dir> <source root>...
set -euo pipefail
target=$1 aapt=$2 framework=$3 manifest=$4 appres=$5 assets=$6
shift 6

rm -rf "$target/app-src"; mkdir -p "$target/app-src"
for root in "$@"; do
  if [ -d "$root" ]; then cp -r "$root"/. "$target/app-src/"; fi
done

explode() { # $1 scope (main|test), $2 classes output dir
  local scope=$1 classes=$2 aar dir lib
  rm -rf "$target/aar/$scope"; mkdir -p "$target/aar/$scope" "$classes"
  for aar in "$target/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$scope/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for lib in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$lib" ]; then unzip -q -o "$lib" -d "$classes"; fi
    done
  done
}
explode main "$target/classes"
explode test "$target/test-classes"

# aapt v1 doesn't know aapt2's short form <id name="x"/> (lifecycle-runtime, lifecycle-viewmodel, savedstate)
find "$target/aar/main" -path '*/res/values*' -name '*.xml' \
  -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
# framework-res.apk is API 29: aapt can't link android: attrs added later (core 1.12's
# <declare-styleable name="ColorStateListItem"> has <attr name="android:lStar"/>, API 31).
# Declare each unknown one as a local attr "android_X" instead, so aapt still emits the
# R.styleable field (ColorStateListItem_android_lStar) that the AAR's classes read.
"$aapt" dump resources "$framework" |
  sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$target/framework-attrs.txt"
{ grep -rhoE '<attr name="android:[A-Za-z0-9_]+"' "$target/aar/main"/*/res/values* || true; } |
  cut -d: -f2 | tr -d '"' | sort -u | comm -23 - "$target/framework-attrs.txt" |
  while read -r attr; do
    echo "android-prepare: android:$attr is not in $framework; declaring local attr android_$attr instead"
    find "$target/aar/main" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
      "s#<attr name=\"android:$attr\"[[:space:]]*/>#<attr name=\"android_$attr\" format=\"float|integer|reference\"/>#g" {} +
  done

# -S: the app's res first (it wins), then each AAR's res.
# --extra-packages: each AAR package P whose classes reference P/R$... (same ids as the app's R).
res_args=(-S "$appres")
pkgs=()
for jar in "$target"/aar/main/*/classes.jar "$target"/aar/main/*/libs/*.jar; do
  if [ -e "$jar" ]; then unzip -p "$jar" '*.class' 2>/dev/null || true; fi
done > "$target/aar/main-classes.bin"
for dir in "$target"/aar/main/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "${dir%/}/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if grep -aqF "${pkg//.//}/R\$" "$target/aar/main-classes.bin"; then pkgs+=("$pkg"); fi
done
rm -f "$target/aar/main-classes.bin"
extra_args=()
if [ ${#pkgs[@]} -gt 0 ]; then extra_args=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
if [ -d "$assets" ]; then extra_args+=(-A "$assets"); fi

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
set -x
"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" "${res_args[@]}" "${extra_args[@]}" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

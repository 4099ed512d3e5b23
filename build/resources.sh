#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET_DIR/aars: their classes join the main output (test
# libraries' the test output), their res/ joins aapt's input. Then compiles src/main/res (and each
# AAR's res/) with aapt into R sources (in TARGET_DIR/sources, beside the copied main sources)
# and a resources .ap_, and writes the test config through which Robolectric loads them.
# Usage: resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
for file in "$target"/aars/*.aar; do
  name=$(basename "$file" .aar) classes="$target/aar-classes"
  case "$name" in androidx.test.*) classes="$target/test-classes" ;; esac
  rm -rf "$target/aar/$name" && mkdir -p "$target/aar/$name" "$classes"
  unzip -qo "$file" -d "$target/aar/$name"
  for jar in "$target/aar/$name"/classes.jar "$target/aar/$name"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$classes" || [ $? -eq 11 ]; }  # 11: nothing to take
  done
done
# javac and the tests find them in the main output; Kotlin, which can't read them there, gets them
# from aar-classes (pom.xml).
mkdir -p "$target/classes" && cp -rlf "$target/aar-classes/." "$target/classes/"
res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*/; do
  if [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$target/sources" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  "${assets[@]}" -I "$framework" -J "$target/sources" \
  -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.welralia.momento
PROPS

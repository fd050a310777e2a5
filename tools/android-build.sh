#!/usr/bin/env bash
# Build step for the Android parts Maven lacks: unpacks the AARs Maven resolved (classes for the
# compile and test class paths, res for aapt), runs Debian's aapt v1 over the app's and the AARs'
# resources (R sources + target/resources.ap_), and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1; t=$base/target; fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aars" "$t/aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/aar-classes/main" "$t/aar-classes/test" "$t/generated-sources/r" "$t/classes"
res=(); pkgs=()
for scope in main test; do
  for aar in $(tr ':' ' ' < "$t/aar-$scope.txt"); do
    d=$t/aars/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      unzip -qo "$aar" -d "$d"
      # aapt v1 reads no <id name=".."/> in values: give it the <item type="id"> form.
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/aar-classes/$scope" -x 'META-INF/*'; done
    if [ $scope = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
cp -r "$t/aar-classes/main/." "$t/classes/"
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.renrolin.xingyun$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$fw" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.renrolin.xingyun
P

#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: puts the AARs' classes on the class path,
# makes R.java with Debian's aapt and packs the resources for Robolectric.
# Called by pom.xml (generate-sources) as: android-prep.sh <target dir> <project dir>
set -euo pipefail
target=$1; project=$2
framework=/usr/share/android-framework-res/framework-res.apk
classes=$target/classes; work=$target/aar; gen=$target/generated-sources/r
mkdir -p "$classes" "$work" "$gen" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$work/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$classes"; done
  fi
  # A library whose R.txt names resources reads its own R class, which its classes.jar lacks. The old
  # support library (ARouter's) is left out: its attributes clash with androidx.core's, and the
  # classes ARouter calls read none.
  if [ -s "$dir/R.txt" ] && ! grep -q 'package="android\.support\.' "$dir/AndroidManifest.xml"; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then
      # aapt 1 knows <item type="id">, not the newer <id> tag.
      [ -d "$dir/res1" ] || { cp -r "$dir/res" "$dir/res1" && find "$dir/res1" -name '*.xml' -path '*values*' \
        -exec sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:(lStar)"[[:space:]]*/>##g' {} +; }
      res_args+=(-S "$dir/res1")
    fi
  fi
done
own=com.fensaren.module_data:com.fensaren.phone_checkout:com.fensaren.phone_common:com.fensaren.phone_manage:com.fensaren.phone_order:com.fensaren.phone_printer:com.fensaren.phone_report:com.fensaren.phone_scan:com.fensaren.phone_table
extra=$(IFS=:; echo "$own:${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$project/src/main/AndroidManifest.xml" \
  -S "$project/src/main/res" "${res_args[@]}" -I "$framework" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_merged_assets=$project/src/main/assets
android_custom_package=com.fensaren.phone_app
PROPS

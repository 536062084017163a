#!/bin/bash
# Unpacks the AndroidX AARs onto the class path and runs Debian's aapt over the app's and the libraries' res/.
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD; T=${1:-$B/target}; X=$T/aar
rm -rf "$X" "$T/generated-sources/aapt"; mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"
res=(); pkgs=(permission kr.co.sysavan.sspermission)
main=":$(cat "$T/aars-main.txt"):"
IFS=: read -r -a aars < "$T/aars-test.txt" || true   # the file has no trailing newline
for f in "${aars[@]}"; do
  d=$X/$(basename "$(dirname "$(dirname "$(dirname "$f")")")")_$(basename "$f" .aar)
  unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  if [[ $main == *":$f:"* ]]; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$d/res" ]; then
    # aapt v1 does not know aapt2's <id name=".."/> shorthand in values files
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id (name="[^"]*")#<item type="id" \1#g; s#</id>#</item>#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
dups=$(for j in "$X"/*/classes.jar; do unzip -Z1 "$j"; done | grep '\.class$' | sort | uniq -d)
if [ -n "$dups" ]; then echo "duplicate classes across AARs (pin versions in dependencyManagement): ${dups:0:400}" >&2; exit 1; fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
# Robolectric's test config, pointing at this build folder's resources
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ixdedex.handmirror\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"

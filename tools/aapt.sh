# Generate R.java (app + every library package that has an R.txt) and a binary resource apk
# from src/main/res + every unpacked AAR's res/ and assets/, linking against Debian's framework-res.apk;
# then the Java of every .aidl file, and Robolectric's build-system config.
set -euo pipefail
B="$1"; T="${2:-$B/target}"; AAR="$T/aar"
GEN="$T/generated-sources/r"; rm -rf "$GEN"; mkdir -p "$GEN"
ARGS=(-S "$B/src/main/res"); PKGS=(); ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS+=(-A "$B/src/main/assets")
for d in "$AAR"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && ARGS+=(-S "$d/res")
  [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && ASSETS+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then PKGS+=("$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${ARGS[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" --extra-packages "$EXTRA" -F "$T/resources.ap_"
AIDL_OUT="$T/generated-sources/aidl"; rm -rf "$AIDL_OUT"; mkdir -p "$AIDL_OUT"
while IFS= read -r f; do aidl --lang=java -I"$B/src/main/aidl" -o "$AIDL_OUT" "$f"; done \
  < <(find "$B/src/main/aidl" -name '*.aidl' 2>/dev/null)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(grep -oE 'package="[^"]+"' "$B/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
P
echo "aapt.sh: R for app + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages; $T/resources.ap_"

#!/usr/bin/env bash
# Android resource step, run by android-libs/pom.xml (antrun, generate-sources) after
# maven-dependency-plugin has copied the AARs to android-libs/target/aars/*.aar and unpacked
# android-all 14 to android-libs/target/platform/platform.jar.   Usage: aapt.sh PROJECT_DIR
#  1. unpacks each AAR's classes.jar, libs/, res/, R.txt, AndroidManifest.xml to target/aars/<name>/
#  2. aapt2 compile + link (against android-all 14's resources.arsc: Debian's aapt2 reads that
#     jar, not the 15 one, and Debian's framework-res.apk (API 29) lacks android:attr/lStar):
#     target/aapt/gen/**/R.java  R for the app package, com.evlatro.common and every AAR package
#                                that has resources, all with the same ids
#     target/aapt/resources.ap_  the resource apk Robolectric loads (see test_config.properties)
set -euo pipefail
lib=$(cd "$(dirname "$0")/../android-libs" && pwd)
app=$(cd "${1:?usage: aapt.sh APP_DIR}" && pwd)
aars=${BUILD_DIR:-$lib/target}/aars
out=${BUILD_DIR:-$lib/target}/aapt
aapt2=${AAPT2:-aapt2}                              # Debian's (apt-get install aapt)
android_jar=${ANDROID_JAR:?set ANDROID_JAR to the android-all jar}
unpack() {                        # unpack AAR DIR ENTRIES... (unzip if installed, else the JDK's jar)
  local aar=$1 dir=$2; shift 2
  if command -v unzip >/dev/null; then unzip -q -o "$aar" "$@" -d "$dir" || [ $? -eq 11 ]
  else (cd "$dir" && jar xf "$aar" "${@//\/\*/}"); fi
}

rm -rf "$out" && mkdir -p "$out/flat" "$out/gen"
overlays=()                       # -R overlays: the last one given wins, so the app's go last
pkgs=(com.evlatro.common)
for aar in "$aars"/*.aar; do
  d=${aar%.aar}; n=$(basename "$d")
  rm -rf "$d" && mkdir -p "$d"
  unpack "$aar" "$d" classes.jar 'libs/*' 'res/*' R.txt AndroidManifest.xml
  if [ -d "$d/res" ]; then
    "$aapt2" compile --dir "$d/res" -o "$out/flat/$n.zip"
    overlays+=(-R "$out/flat/$n.zip")
  fi
  if [ -s "$d/R.txt" ]; then      # the library's code uses its own R class
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
"$aapt2" compile --dir "$app/src/main/res" -o "$out/flat/app.zip"
assets=(); [ -d "$app/src/main/assets" ] && assets=(-A "$app/src/main/assets")

"$aapt2" link -I "$android_jar" --manifest "$app/src/main/AndroidManifest.xml" \
  --auto-add-overlay "${overlays[@]}" -R "$out/flat/app.zip" "${assets[@]}" \
  --java "$out/gen" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -o "$out/resources.ap_"

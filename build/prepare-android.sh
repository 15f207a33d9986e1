#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied into target/aar/{main,test}
# (their classes into target/classes or target/test-classes), runs aapt once over the app's and the
# AARs' resources (R.java for the app and every library, and target/resources.ap_), and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res_args=() packages=()
unpack() {  # $1: folder of .aar files, $2: class output folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -x "META-INF/*" -d "$2" || [ $? -eq 11 ]; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
unpack "$t/aar/main" "$t/classes"
unpack "$t/aar/test" "$t/test-classes"

extra=net.lanranor
for p in "${packages[@]}"; do extra="$extra:$p"; done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
PROPS

# The event-server stand-in's certificate (stubs/), for the host names the app calls: the server
# listens with server.p12, and the JVM trusts trust.p12 (see the surefire argLine in pom.xml).
if [ ! -f "$t/stubs/trust.p12" ]; then
  mkdir -p "$t/stubs"
  names=dns:localhost,dns:content.eventapp.example,dns:api.example,dns:events-api.example,dns:api.events.example
  names=$names,dns:auth.eventapp.example,dns:www.linkedin.com,dns:api.linkedin.com
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=eventapp.example \
    -ext "SAN=$names" -keystore "$t/stubs/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias server -keystore "$t/stubs/server.p12" -storepass changeit -file "$t/stubs/server.cer"
  keytool -importcert -noprompt -alias server -file "$t/stubs/server.cer" -keystore "$t/stubs/trust.p12" \
    -storetype PKCS12 -storepass changeit
fi

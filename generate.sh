#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that it copied into target/aar (their classes
# into target/classes), makes R and target/resources.ap_ with Debian's aapt, and makes the
# stand-ins' self-signed certificate (a key store and a trust store in target/).
set -e
cd "$(dirname "$0")"
res=()
packages=com.fenvozo.livestore
for aar in target/aar/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
mkdir -p target/generated-sources/r
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
if [ ! -f target/truststore.p12 ]; then
    names=dns:updates.example,dns:api.themoviedb.org,dns:image.tmdb.org,dns:ip-api.com,dns:api.open-meteo.com
    keytool -genkeypair -keystore target/stubs.p12 -storepass changeit -alias stubs -keyalg RSA \
        -dname CN=stubs -validity 3650 -ext SAN=$names
    keytool -exportcert -keystore target/stubs.p12 -storepass changeit -alias stubs -file target/stubs.cer
    keytool -importcert -noprompt -keystore target/truststore.p12 -storepass changeit -alias stubs -file target/stubs.cer
fi

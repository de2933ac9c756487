#!/usr/bin/env bash
# Maven runs this in generate-sources, after copy-dependencies has put the AARs in target/aar:
# it unpacks each AAR, puts its classes in target/classes (javac and surefire both see them),
# makes R and target/app.ap_ with Debian's aapt from src/main/res and each AAR's res, and makes
# the key store that the page stand-in serves with and the tests trust.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r
res=() packages=()
for aar in $t/aar/*.aar; do
    dir=$t/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d $t/classes
    [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.ap_
[ -f $t/pages.p12 ] || keytool -genkeypair -keystore $t/pages.p12 -storetype PKCS12 -storepass changeit \
    -alias pages -keyalg RSA -dname CN=pages.example -ext SAN=dns:pages.example,dns:localhost -validity 3650

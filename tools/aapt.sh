#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes beside the app's, and makes R and the
# resource package from src/main/res and the AARs' res with Debian's aapt.
# Arguments: the AAR folder, the folder for R sources, the classes folder, the resource package.
set -euo pipefail
aars=$1 gen=$2 classes=$3 apk=$4
res=() packages=()
mkdir -p "$gen" "$classes"
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    [ -f "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$classes/META-INF"
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$apk"

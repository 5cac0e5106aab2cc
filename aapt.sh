#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aar,
# puts their classes on the class path (target/classes) and makes R and target/resources.ap_ with Debian's aapt.
# AndroidX AARs (the country picker's) give classes only: their R comes from the support resources of the same names.
set -e
cd target
rm -rf aar-x && mkdir -p aar-x classes generated-sources/r
res=() assets=() pkgs=()
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar) dir=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    [[ $name != androidx.* && -d $dir/res ]] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "$(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd:)"

#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs (classes onto the class path, res
# for aapt), makes R and the resource APK with Debian's aapt, the test config Robolectric reads,
# and the stand-in native library "fenriro" (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/generated-sources/r $T/res-ids
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/res-ids/values $T/native $T/symbols
res_dirs=()
packages=(app.video.room.sdk.ui app.call.room.sdk.ui app.room)
for aar in $(tr ':' ' ' < $T/aars.txt); do
    dir=$T/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    dest=$T/classes
    case "$aar" in */androidx/test/*) dest=$T/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 rejects <id name=".."/> and formats on android: attrs
        find "$dir/res" -path '*values*' -name '*.xml' -exec perl -0pi -e \
            's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]+"/$1/g; s/<attr format="[^"]+" (name="android:[^"]+")/<attr $1/g' {} +
        res_dirs+=(-S "$dir/res")
        packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
    fi
done
# material's layouts use @id/x before any @+id/x: declare every @+id name once
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $T/aars/*/res 2>/dev/null | sed 's/@+id\///' | sort -u |
        sed 's/.*/  <item type="id" name="&"\/>/'
    echo '</resources>'
} > $T/res-ids/values/ids.xml
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res_dirs[@]}" -S $T/res-ids "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r -F $T/resources.apk --output-text-symbols $T/symbols
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=fenriro.flutter.video_conference
PROPS
# Stand-in for the effect SDK's native library: empty, so that System.loadLibrary("fenriro") loads.
echo > $T/native/fenriro.c
gcc -shared -fPIC -o $T/native/libfenriro.so $T/native/fenriro.c

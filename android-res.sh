#!/usr/bin/env bash
# Maven runs this in generate-sources, after the AARs are copied into target/aars: it unpacks them,
# puts their classes on the class path, links the app's and their resources with Debian's aapt (R.java and the
# resource apk), tells Robolectric where those are, and builds the empty native library stand-in.
set -eu
pkg=com.alsadex.photoeditor.sketchphotomaker
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/gen" "$t/native"
res=() extra=()
for aar in "$t"/aars/*.aar; do
    a=${aar%.aar}/
    unzip -qo "$aar" -d "$a"
    case $a in */monitor-*|*/espresso-*) dest=$t/test-classes ;; *) dest=$t/classes ;; esac
    for j in "$a"classes.jar "$a"libs/*.jar; do
        [ ! -f "$j" ] || unzip -qo "$j" -d "$dest"
    done
    [ "$dest" = "$t/classes" ] || continue
    if [ -d "$a"res ]; then
        # What aapt v1 does not read in these libraries, rewritten the way it does.
        find "$a"res -name '*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
        find "$a"res -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res+=(-S "$a"res)
    fi
    if [ -s "$a"R.txt ]; then
        extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a"AndroidManifest.xml)")
    fi
done
sed "s/\${applicationId}/$pkg/g" src/main/AndroidManifest.xml > "$t/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$t/AndroidManifest.xml" \
    -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/gen" -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${extra[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$t/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
PROPS
gcc -shared -fPIC -o "$t/native/libtensorflow_inference.so" stubs/tensorflow_inference.c

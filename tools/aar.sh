#!/bin/bash
# Unpacks the AARs that Maven copied into $1/aars, compiles the app's and the AARs' resources with aapt1
# into $1/resources.ap_, keeps the AARs' R classes as sources, checks the checked-in R ids and writes
# Robolectric's test_config.properties.
set -euo pipefail
T=$1
unjar() { unzip -qo "$1" -d "$2"; }
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/aapt-gen" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/aapt-gen" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes/com/android/tools"
RES=(-S src/main/res)
PKGS=()
for kind in main test; do
    out=$T/classes
    [ $kind = test ] && out=$T/test-classes
    for a in "$T"/aars/$kind/*; do
        case $a in
            *.jar) unjar "$a" "$out"; continue ;;
        esac
        d=$T/aar/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unjar "$j" "$out"
        done
        if [ $kind = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            # aapt1 knows neither <id name=".."/> nor android:lStar (API 31).
            find "$d/res" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
            RES+=(-S "$d/res")
            PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
PKGS=($(printf '%s\n' "${PKGS[@]}" | sort -u))
# Attributes newer than the API 29 framework are left out of the manifest that aapt1 compiles.
sed -E 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-crunch -M "$T/AndroidManifest.xml" -I "$FW" "${RES[@]}" \
    -F "$T/resources.ap_" -J "$T/aapt-gen" --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
for p in "${PKGS[@]}"; do
    # androidx.viewpager's R is checked in, like the app's.
    [ "$p" = androidx.viewpager ] && continue
    mkdir -p "$T/generated-sources/aapt/${p//.//}"
    cp "$T/aapt-gen/${p//.//}/R.java" "$T/generated-sources/aapt/${p//.//}/"
done
sed -i 's/\(public static final int ColorStateListItem_lStar=[0-9]*;\)/\1 public static final int ColorStateListItem_android_lStar=ColorStateListItem_lStar;/' \
    "$T/generated-sources/aapt/androidx/core/R.java"
python3 - "$T/aapt-gen/com/dortedex/smartisland/R.java" <<'PY'
import re, sys
gen = {}
for cls, body in re.findall(r'static final class (\w+) \{(.*?)\n    \}', open(sys.argv[1]).read(), re.S):
    for name, value in re.findall(r'int (\w+)=(0x[0-9a-f]+);', body):
        gen[cls + '.' + name] = int(value, 16)
bad = []
for path in ('src/main/java/com/dortedex/smartisland/R.java', 'src/main/java/androidx/viewpager/R.java'):
    for cls, body in re.findall(r'static final class (\w+) \{(.*?)\n    \}', open(path).read(), re.S):
        if cls in ('attr', 'styleable'):
            continue
        for name, value in re.findall(r'int (\w+) = (\d+);', body):
            key = cls + '.' + name
            if key in gen and gen[key] != int(value):
                bad.append(f'{path}: {key} = {value}, aapt gave {gen[key]}')
if bad:
    sys.exit('R ids differ from the checked-in R classes:\n' + '\n'.join(bad))
PY
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.dortedex.smartisland
PROPS

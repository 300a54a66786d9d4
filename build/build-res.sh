#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), cwd = project dir; args: app package, build dir.
# Unpacks every AAR copied to target/aars, extracts their classes into
# target/classes, runs aapt (R.java for the app and every library package +
# resources apk for Robolectric) and writes Robolectric's test_config.properties.
set -euo pipefail
APP_PKG="$1"
T="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# copy-dependencies never deletes: drop the copies when done so that a version
# change cannot leave an old AAR behind for the next build
trap 'rm -rf "$T/aars" "$T/test-aars"' EXIT
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar/$name"
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  # library classes go straight into target/classes => on compile, test and exec classpaths
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  # library resources
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # resources for API 30+ (values-v31: @android:color/system_* ...) cannot compile
    # against the API 29 framework-res: drop them (base resources are used instead)
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    # aapt2-isms that Debian's aapt (v1) rejects:
    #  <id name="x"/>                      -> <item type="id" name="x"/>
    #  <attr format="float" name="android:alpha"/> in a styleable -> drop the format
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    #  forward references to ids declared later in the same layout: @id/x -> @+id/x
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

# test-scope AARs (e.g. androidx.test:monitor from robolectric): classes only
mkdir -p "$T/test-classes"
for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  tmp="$T/aar/test-$(basename "$aar" .aar)"
  mkdir -p "$tmp"; unzip -qo "$aar" -d "$tmp"
  if [ -f "$tmp/classes.jar" ]; then unzip -qo "$tmp/classes.jar" -d "$T/test-classes"; fi
done

assets_arg=()
[ -d src/main/assets ] && assets_arg=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" \
  "${assets_arg[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
# aapt v1 needs attr=0x01: swap attr/anim type ids (0x7f01 <-> 0x7f04) to the app's numbering
python3 - "$T/resources.ap_" "$T/generated-sources/r" <<'PY'
#!/usr/bin/env python3
"""Swap resource type ids 0x01 and 0x04 of package 0x7f after `aapt package`.

Debian's aapt (v1) insists that attr is type 0x01 ("First type is not attr!"), but the
app's code uses literal ids numbered by aapt2: anim 0x7f01xxxx, attr 0x7f04xxxx.  So
public.xml pins attr=0x01 / anim=0x04 for aapt, and this script swaps the two types in
resources.arsc, in every compiled XML of the resources apk and in every R.java.

Usage: python3 - RESOURCES_APK R_JAVA_DIR
"""
import pathlib, re, struct, sys, zipfile

A, B = 0x7F01, 0x7F04       # (package << 8 | type) of the two types to swap
REF_TYPES = {1, 2, 7, 8}    # Res_value REFERENCE, ATTRIBUTE, DYNAMIC_REFERENCE, DYNAMIC_ATTRIBUTE


def swap_id(x):
    return (A + B - (x >> 16)) << 16 | (x & 0xFFFF) if x >> 16 in (A, B) else x


def u16(buf, off): return struct.unpack_from('<H', buf, off)[0]
def u32(buf, off): return struct.unpack_from('<I', buf, off)[0]


def fix_id(buf, off):
    struct.pack_into('<I', buf, off, swap_id(u32(buf, off)))


def fix_value(buf, off):    # Res_value: size u16, res0 u8, dataType u8, data u32
    if buf[off + 3] in REF_TYPES:
        fix_id(buf, off + 4)


def chunks(buf, start, end):    # (offset, type, headerSize, size) of each chunk in [start, end)
    while start < end:
        typ, hsize, size = struct.unpack_from('<HHI', buf, start)
        yield start, typ, hsize, size
        start += size


def pool_string(buf, pool, i):  # string i of a string pool chunk (short strings only)
    flags, strings_start = struct.unpack_from('<II', buf, pool + 16)
    s = pool + strings_start + u32(buf, pool + u16(buf, pool + 2) + 4 * i)
    if flags & 0x100:           # UTF-8: u8 utf16 length, u8 utf8 length, bytes
        return bytes(buf[s + 2:s + 2 + buf[s + 1]]).decode()
    return bytes(buf[s + 2:s + 2 + 2 * u16(buf, s)]).decode('utf-16-le')


def fix_arsc(buf):
    for pkg, typ, phsize, psize in chunks(buf, u16(buf, 2), len(buf)):
        if typ != 0x0200 or u32(buf, pkg + 8) != 0x7F:
            continue
        # type names: typeStrings[type id - 1]; swap offset entries 0 and 3
        pool = pkg + u32(buf, pkg + 268)
        names = pool_string(buf, pool, 0), pool_string(buf, pool, 3)
        if names != ('attr', 'anim'):
            sys.exit(f'swap-types: types 0x01/0x04 are {names}, expected (attr, anim); already swapped?')
        offs = pool + u16(buf, pool + 2)
        o0, o3 = u32(buf, offs), u32(buf, offs + 12)
        struct.pack_into('<I', buf, offs, o3)
        struct.pack_into('<I', buf, offs + 12, o0)
        for c, ctyp, chsize, _ in chunks(buf, pkg + phsize, pkg + psize):
            if ctyp not in (0x0201, 0x0202):        # RES_TABLE_TYPE / RES_TABLE_TYPE_SPEC
                continue
            if buf[c + 8] in (1, 4):
                buf[c + 8] = 5 - buf[c + 8]
            if ctyp != 0x0201:
                continue
            assert buf[c + 9] == 0, 'sparse/offset16 type chunks not supported'
            count, entries_start = struct.unpack_from('<II', buf, c + 12)
            for i in range(count):
                eo = u32(buf, c + chsize + 4 * i)
                if eo == 0xFFFFFFFF:                # no entry for this config
                    continue
                e = c + entries_start + eo
                esize, eflags = struct.unpack_from('<HH', buf, e)
                if eflags & 1:      # FLAG_COMPLEX: parent u32, count u32, then ResTable_map[count]
                    fix_id(buf, e + 8)
                    for m in range(e + esize, e + esize + 12 * u32(buf, e + 12), 12):
                        fix_id(buf, m)              # ResTable_map.name (attr id)
                        fix_value(buf, m + 4)
                else:
                    fix_value(buf, e + esize)


def fix_xml(buf):
    for c, typ, hsize, size in chunks(buf, u16(buf, 2), len(buf)):
        if typ == 0x0180:           # RES_XML_RESOURCE_MAP: attribute name ids
            for off in range(c + hsize, c + size, 4):
                fix_id(buf, off)
        elif typ == 0x0102:         # RES_XML_START_ELEMENT: ResXMLTree_attrExt follows the header
            ext = c + hsize
            start, asize, count = struct.unpack_from('<HHH', buf, ext + 8)
            for a in range(ext + start, ext + start + asize * count, asize):
                fix_value(buf, a + 12)  # ResXMLTree_attribute: ns, name, rawValue, typedValue


def fix_apk(path):
    with zipfile.ZipFile(path) as zin:  # fix everything first, then rewrite the apk
        entries = [(info, bytearray(zin.read(info))) for info in zin.infolist()]
    for info, data in entries:
        if info.filename == 'resources.arsc':
            fix_arsc(data)
        elif info.filename.endswith('.xml') and data[:4] == b'\x03\x00\x08\x00':
            fix_xml(data)
    with zipfile.ZipFile(path, 'w') as zout:
        for info, data in entries:      # writestr(info) keeps each entry's compression
            zout.writestr(info, bytes(data))


def fix_r_java(root):
    for f in pathlib.Path(root).rglob('R.java'):
        text = f.read_text()
        f.write_text(re.sub(r'0x7f0[14][0-9a-fA-F]{4}\b', lambda m: '0x%08x' % swap_id(int(m[0], 16)), text))


if __name__ == '__main__':
    fix_apk(sys.argv[1])
    fix_r_java(sys.argv[2])
PY

# Robolectric (binary resources) finds the app through this classpath file
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP_PKG
PROPS
echo "aapt: R.java for $APP_PKG + ${#pkgs[@]} library packages, $T/resources.ap_"

#!/bin/sh
# The Android steps that Maven has no plugin for, run at generate-sources (pom.xml):
# 1. unpack the AARs that maven-dependency-plugin copied (classes onto the class path, res/ for aapt);
# 2. make R and the resource table with Debian's aapt (linked against framework-res.apk);
# 3. lay out src/main/java less the files in build-excludes.txt in target/src-in, which both compilers read;
# 4. tell Robolectric where the manifest, resources and resource table are.
# Arguments: the build folder (target unless -DbuildDir says otherwise) and the list of files still out.
set -e
base=$(pwd)
T=${1:-$base/target}
EXCLUDES=${2:-$base/build-excludes.txt}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-unpacked" "$T/generated-sources/r"

ressrc="-S $base/src/main/res"
packages=""
for kind in aar aar-test; do
  [ -d "$T/$kind" ] || continue
  out=$T/classes
  [ $kind = aar-test ] && out=$T/test-classes
  for a in "$T/$kind"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    u=$T/aar-unpacked/$n
    if [ ! -d "$u" ]; then
      mkdir -p "$u"
      (cd "$u" && jar xf "$a")
      # aapt 1 reads no <id name="x"/> in values files, nor a format given again to a framework attr
      find "$u/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' {} + 2>/dev/null || true
      # nor an @id/x in a layout before the @+id/x that makes it
      find "$u/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} + 2>/dev/null || true
    fi
    if [ ! -f "$out/.aar-$n" ] && [ -f "$u/classes.jar" ]; then
      (cd "$out" && jar xf "$u/classes.jar" && rm -rf META-INF/MANIFEST.MF) && touch "$out/.aar-$n"
    fi
    if [ $kind = aar ] && [ -d "$u/res" ] && [ -n "$(ls -A "$u/res")" ]; then
      ressrc="$ressrc -S $u/res"
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$u/AndroidManifest.xml" | head -n 1)
      packages="$packages${packages:+:}$p"
    fi
  done
done

assets=""
[ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $ressrc $assets \
  ${packages:+--extra-packages $packages} -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

rm -rf "$T/src-in"
mkdir -p "$T/src-in"
grep -v '^#' "$EXCLUDES" | sed '/^[[:space:]]*$/d' > "$T/excludes.list"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$T/sources.all"
awk 'FILENAME == ARGV[1] { if ($0 ~ /\/$/) dir[++n] = $0; else file[$0] = 1; next }
     { if ($0 in file) next; for (i = 1; i <= n; i++) if (index($0, dir[i]) == 1) next; print }' \
  "$T/excludes.list" "$T/sources.all" > "$T/sources.in"
(cd "$base/src/main/java" && tar -cf - -T "$T/sources.in") | (cd "$T/src-in" && tar -xf -)

pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n 1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$pkg
PROPS

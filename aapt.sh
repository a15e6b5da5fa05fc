#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) as: sh aapt.sh <basedir> <target-dir>
# Needs Debian's aapt, android-framework-res and unzip, plus the AAR lists that
# maven-dependency-plugin:build-classpath wrote to <target>/aars-main.txt and aars-test.txt.
set -eu
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
X=$T/aar-x; GEN=$T/generated-sources/r
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes"
RES=""; PKGS=""; n=0
for aar in $(tr ':' ' ' < "$T/aars-main.txt"); do
  n=$((n+1)); d=$X/$n-$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  # the AAR's classes (and bundled libs/*.jar) go to target/classes: compile + test class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$d/classes"; fi; done
  cp -R "$d/classes/." "$T/classes/"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an R class is generated only for the library packages whose code refers to it
  if grep -rqa "$(echo "$pkg" | tr . /)/R\\$" "$d/classes"; then PKGS="$PKGS:$pkg"; fi
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
    # aapt (v1) lacks aapt2's <id name=".."/>; android:lStar (API 31) is not in API-29 framework-res:
    # keep the R.styleable field name ColorStateListItem_android_lStar but make it a private attr
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    RES="$RES -S $d/res"
  fi
done
# test-only AARs (androidx.test:monitor, espresso-idling-resource from Robolectric): classes only
for aar in $(tr ':' ' ' < "$T/aars-test.txt"); do
  unzip -qo "$aar" classes.jar -d "$X/test" && unzip -qo "$X/test/classes.jar" -d "$T/test-classes"
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
# R.java for az.terminal and those library packages (same ids), and the resources apk for Robolectric
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" $RES -I "$FW" \
  --extra-packages "${PKGS#:}" -J "$GEN" -F "$T/app.ap_"

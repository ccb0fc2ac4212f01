#!/usr/bin/env bash
# Makes R (target/generated-sources/r) and the resource apk (target/resources.ap_) with Debian's aapt.
# $1: the framework apk, $2: the build directory.
set -euo pipefail
fw=$1; out=$2; work=$out/aapt
mkdir -p "$work/lstar/res/values" "$work/base/res/values" "$out/generated-sources/r"
# androidx.core's res uses android:lStar (API 31), which the API 29 framework lacks.
cat > "$work/lstar/AndroidManifest.xml" <<'X'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
X
cat > "$work/lstar/res/values/public.xml" <<'X'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
X
# A base package with two types, so that the app's types start at 3 (attr at 0x7f03).
cat > "$work/base/AndroidManifest.xml" <<'X'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="app.webview"/>
X
cat > "$work/base/res/values/values.xml" <<'X'
<resources><attr name="baseAttr" format="integer"/><bool name="baseBool">true</bool></resources>
X
aapt package -f -x -M "$work/lstar/AndroidManifest.xml" -S "$work/lstar/res" -F "$work/android-lstar-stub.apk"
aapt package -f -M "$work/base/AndroidManifest.xml" -S "$work/base/res" -I "$fw" -F "$work/id-offset-base.ap_"
aapt package -f -m -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$out/aars/ultra-ptr/res" -S "$out/aars/core/res" --auto-add-overlay \
    --extra-packages app:app.ui:in.srain.cube.views.ptr:androidx.core -A src/main/assets \
    -I "$fw" -I "$work/android-lstar-stub.apk" --feature-of "$work/id-offset-base.ap_" \
    -F "$out/resources.ap_" 2>&1 | grep -v "^ResourceType W\|libpng warning\|Entry not found for resource" || true
test -s "$out/resources.ap_"

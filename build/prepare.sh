#!/usr/bin/env bash
# 构建准备（mvn 在 generate-sources 阶段调用）：解开 AAR，生成农历表，用 aapt 生成 R 和资源包
set -e
t=target
res=()
for aar in $t/aar/*.aar $t/aar-test/*.aar; do
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    case "$aar" in $t/aar-test/*) classes=$t/test-classes ;; *) classes=$t/classes ;; esac
    mkdir -p $classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $classes
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && [ "$classes" = $t/classes ] && res+=(-S "$d/res")
done
mkdir -p $t/assets $t/generated-sources/r
cp src/main/assets/* $t/assets/
[ -s $t/assets/lunar_table.csv ] || java -cp $t/tools/lunar.jar build/LunarTable.java $t/assets/lunar_table.csv
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $t/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/lunar_notice.ap_

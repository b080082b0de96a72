#!/usr/bin/env bash
# 构建示例插件 plugin-example.jar 到插件目录，再用 Convertors.convert 转换给出的文件
set -e
cd "$(dirname "$0")/.."
out=example/target
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=$out/cp.txt
cp="target/classes:$(cat $out/cp.txt)"
rm -rf $out/plugin $out/plugins $out/main
mkdir -p $out/plugins/example
javac -cp "$cp" -d $out/plugin example/plugin/IconvPlugin.java
cp -r example/plugin/META-INF $out/plugin/
jar cf $out/plugins/example/plugin-example.jar -C $out/plugin .
cp example/plugin/config.properties $out/plugins/example/
javac -cp "$cp" -d $out/main example/Main.java
java -cp "$cp:$out/main" -DPlugin.Dir=$out/plugins Main "$1"

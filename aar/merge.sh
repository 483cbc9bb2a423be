#!/bin/sh
# Unpacks target/aar/*.aar: classes.jar into one merged target/libs.jar (monitor apart),
# each AAR's res/ into target/res/<name> (for aapt).
set -e
cd target
rm -rf merged res && mkdir -p merged res
for f in aar/*.aar; do
  n=$(basename "$f" .aar)
  rm -rf x && mkdir x && (cd x && unzip -q -o "../$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true)
  if [ -d x/res ] && [ -n "$(ls x/res)" ]; then mv x/res "res/$n"; cp x/AndroidManifest.xml "res/$n.manifest"; fi
  case "$n" in
    *.monitor-*) cp x/classes.jar monitor.jar ;;
    *) [ -f x/classes.jar ] && (cd merged && unzip -q -o ../x/classes.jar && rm -rf META-INF) ;;
  esac
done
rm -rf x
(cd merged && jar cf ../libs.jar .)

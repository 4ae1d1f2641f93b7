#!/bin/sh
# Installs what the OCR job needs on this machine, then runs the given command (e.g. mvn -B test).
# - Debian's tesseract-ocr (libtesseract, loaded by tess4j through JNA)
# - the legacy German data from the npm package @tesseract.js-data/deu at
#   src/main/webapp/WEB-INF/lib/deu.traineddata, where RecognitionServiceImpl points Tesseract
set -e
cd "$(dirname "$0")"
if ! dpkg -s tesseract-ocr >/dev/null 2>&1; then
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -q && DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q tesseract-ocr
fi
DATA=src/main/webapp/WEB-INF/lib/deu.traineddata
if [ ! -s "$DATA" ]; then
  TMP=$(mktemp -d)
  (cd "$TMP" && npm pack -q @tesseract.js-data/deu@1.0.0 >/dev/null && tar xzf tesseract.js-data-deu-1.0.0.tgz)
  mkdir -p "$(dirname "$DATA")"
  gunzip -c "$TMP/package/4.0.0/deu.traineddata.gz" > "$DATA"
  rm -rf "$TMP"
fi
[ $# -eq 0 ] || exec "$@"

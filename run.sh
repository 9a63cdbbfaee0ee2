#!/bin/sh
# Starts the stand-in Paper server (stubs/) in ./run with the freshly built TorroNor jar.
# Build first with: mvn -B verify
set -e
cd "$(dirname "$0")"
mkdir -p run/plugins/TorroNor/addons
cp plugin/target/TorroNor.jar run/plugins/
cd run
exec java -jar ../stubs/target/standin-server.jar "$@"

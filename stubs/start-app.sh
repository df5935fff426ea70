#!/usr/bin/env bash
# Start command: the fetch-service stand-in up on the sample data, then the launcher activity under
# Robolectric (StartApp), which prints the screen's text and writes target/screenshot.png.
set -euo pipefail
cd "$(dirname "$0")/.."
java stubs/fetch-service/FetchService.java stubs/fetch-service/data &
service=$!
trap 'kill $service' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false

#!/bin/bash
# The one build-and-test command: installs what the build needs (Debian's aapt and framework
# resources, the AARs' class jars in ~/.m2), then builds and runs the tests.
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
bash scripts/aars.sh
mvn -B test "$@"

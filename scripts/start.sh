#!/bin/bash
# Starts the app as its users' host would, on this machine: the stand-in backend (seeded admin
# admin@school.test / admin123) and MainActivity under Robolectric, pointed at the stand-in. It
# writes target/screen.png and prints the texts on the screen it reaches. To sign in first:
#   bash scripts/start.sh -Dpeyv.email=admin@school.test -Dpeyv.password=admin123
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
bash scripts/aars.sh
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false "$@"

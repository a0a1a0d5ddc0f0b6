#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) with the backend stand-in running: installs a
# few apps, opens SplashScreenActivity, follows it into HomeActivity, prints what the screen shows
# and saves target/home.png. The whole run's output goes to target/start.log.
set -euo pipefail
cd "$(dirname "$0")"
packages="aapt android-framework-res"
if ! dpkg -s $packages >/dev/null 2>&1; then
    apt-get install -y $packages >/dev/null || { apt-get update >/dev/null && apt-get install -y $packages >/dev/null; }
fi
mkdir -p target
if ! mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
        -Dmaven.test.redirectTestOutputToFile=true "$@" > target/start.log 2>&1; then
    tail -n 60 target/start.log
    exit 1
fi
cat target/home.txt

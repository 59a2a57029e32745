#!/usr/bin/env bash
# Builds the MIDlet's jar and JAD, starts the game server's stand-in on this machine and runs the
# game from its JAD in MicroEmulator's window (under xvfb-run where there is no display).
set -e
cd "$(dirname "$0")"
PORT="${STORE_PORT:-8765}"
mvn -q -B package -DskipTests
mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
    -Dmdep.includeScope=test -Dmdep.outputFile=target/emulator.classpath
# The JAD as built, with the store list pointed at the stand-in.
{ cat target/RescueHens.jad; echo "Store-URL: http://127.0.0.1:$PORT/highscore/?ctrl=listgamestore"; } > target/local.jad
# stubs first: its SMS connection stands before MicroEmulator's own.
CP="target/test-classes:$(cat target/emulator.classpath)"
java -cp "$CP" stubs.StoreServer "$PORT" stubs/store.txt &
STORE=$!
trap 'kill $STORE' EXIT
RUN=(java -Dsms.outbox=target/sms-outbox.txt -cp "$CP" org.microemu.app.Main
     --resizableDevice 240 320 --rms file --appclasspath target/RescueHens.jar
     Core.GMain --propertiesjad target/local.jad)
if [ -z "$DISPLAY" ]; then
    command -v xvfb-run >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb; }
    xvfb-run -a -s "-screen 0 640x640x24" "${RUN[@]}"
else
    "${RUN[@]}"
fi

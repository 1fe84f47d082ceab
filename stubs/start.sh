#!/bin/bash
# Starts the app on the stand-in device (stubs/runner, under Robolectric) against the stand-in
# attendance server (stubs/server); see README.md, "Start the app". Commands are read from
# standard input. Set DEVICE_LOG=1 to see the app's log.
set -e
cd "$(dirname "$0")/.."

# Maven's output is shown only when the build fails.
BUILD_LOG=$(mktemp)
if ! mvn -B -ntp -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt \
        -Dmdep.includeScope=test > "$BUILD_LOG" 2>&1; then
    cat "$BUILD_LOG"
    rm -f "$BUILD_LOG"
    exit 1
fi
rm -f "$BUILD_LOG"
# The AARs' classes are already unpacked into target/test-classes; the .aar files are no jars.
CP=$(tr ':' '\n' < target/test-classpath.txt | grep -v '\.aar$' | paste -sd: -)

SERVER_PID=
if ! (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null; then
    java stubs/server/attendance/AttendanceServer.java > target/attendance-server.log 2>&1 &
    SERVER_PID=$!
    trap 'kill $SERVER_PID 2>/dev/null' EXIT
    for _ in $(seq 1 100); do
        (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null && break
        sleep 0.1
    done
    echo "stand-in server started (log: target/attendance-server.log)"
fi

set +e
java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$CP" runner.DeviceRunner
exit $?

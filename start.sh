#!/usr/bin/env bash
# The local start: the replacement server (stubs/server) on 127.0.0.1:${PORT:-8080}, left running between starts,
# and the app launched from its launcher under Robolectric against it (src/test/java/work/anzy/anan/AppStart.java).
# It prints what the screen shows and writes target/start/screen.png. Steps for the app go in one argument,
# separated by ';' (see AppStart), e.g.  ./start.sh "ok"
# A fresh start: pkill -f ReplacementServer; rm -rf target/start
# SERVER_OPTS is handed to a server that the start starts, e.g. SERVER_OPTS=-Danan.flag.function=0 (flags: see ReplacementServer)
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8080}
if ! (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
    mkdir -p target/start/server
    javac -d target/start/server $(find stubs/server/java -name '*.java')
    nohup java ${SERVER_OPTS:-} -cp target/start/server work.anzy.anan.server.ReplacementServer "$port" > target/start/server.log 2>&1 &
    for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.2; done
fi
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Danan.server="http://127.0.0.1:$port" \
    -Dstart.steps="${1:-}"

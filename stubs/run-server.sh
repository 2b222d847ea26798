#!/usr/bin/env bash
# Starts the stand-in for the app's servers (HTTP API on port 80, XMPP on 5222) in the foreground.
# Builds stubs/server first when its sources changed (mvn resolves the deps online the first time;
# if the build fails, a previous build is used when there is one). Extra JVM options go in STUB_OPTS
# (e.g. STUB_OPTS=-Dstub.http.port=8080).
cd "$(dirname "$0")/server" || exit 1
if [ ! -f target/.built ] || [ -n "$(find pom.xml src -newer target/.built 2>/dev/null | head -1)" ]; then
	if out=$(mvn -q -B -o compile 2>&1) || { grep -qi offline <<<"$out" && out=$(mvn -q -B compile 2>&1); }; then
		rm -rf target/run && mkdir target/run && cp -r target/classes target/lib target/run/ && touch target/.built
	else
		echo "$out" | grep -E 'ERROR.*\.java' | sort -u >&2
		[ -f target/run/classes/stub/StubServer.class ] || exit 1
		echo "stub server: build failed, running the previous build" >&2
	fi
fi
exec java $STUB_OPTS -cp "target/run/classes:target/run/lib/*" stub.StubServer

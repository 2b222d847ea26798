#!/usr/bin/env bash
# Runs CMD... with the stub server up: reuses one that answers on port 80, else starts one in the
# background (log: stubs/server/target/server.log) and stops it when CMD and other users are done.
# Exits with CMD's status. With --until-parent instead of CMD (the Maven build uses it): returns once
# the server answers and keeps it up until the calling process ends.
here="$(cd "$(dirname "$0")" && pwd)"
up() { timeout 1 bash -c "</dev/tcp/127.0.0.1/$1" 2>/dev/null; }
if [ "$1" = --until-parent ]; then
	[ -n "$JINBLOG_STUB_UP" ] && exit 0  # inside a with-server.sh run: the server stays up for it
	ready=$(mktemp -u); parent=$PPID
	READY_FILE=$ready setsid bash "$0" bash -c "while kill -0 $parent 2>/dev/null; do sleep 1; done" </dev/null >/dev/null 2>&1 &
	bg=$!
	until [ -e "$ready" ]; do kill -0 $bg 2>/dev/null || { cat "$here/server/target/server.log" >&2; exit 1; }; sleep 0.3; done
	rm -f "$ready"
	exit 0
fi
exec 8>/tmp/jinblog-stub.start.lock 9>/tmp/jinblog-stub.use.lock
flock -x 8
pid=
if ! up 80; then
	mkdir -p "$here/server/target"
	setsid bash "$here/run-server.sh" >"$here/server/target/server.log" 2>&1 8>&- 9>&- &
	pid=$!
	for i in $(seq 1 600); do
		up 80 && up 5222 && break
		kill -0 $pid 2>/dev/null || { cat "$here/server/target/server.log" >&2; echo "stub server did not start" >&2; exit 1; }
		sleep 0.5
	done
	up 80 && up 5222 || { echo "stub server did not answer" >&2; kill -- -$pid; exit 1; }
fi
flock -s 9
flock -u 8
[ -n "$READY_FILE" ] && touch "$READY_FILE"
JINBLOG_STUB_UP=1 "$@"
rc=$?
if [ -n "$pid" ]; then
	flock -x 8
	flock -x 9
	kill -- -$pid 2>/dev/null
	for i in $(seq 1 100); do kill -0 $pid 2>/dev/null || up 80 || break; sleep 0.2; done
fi
exit $rc

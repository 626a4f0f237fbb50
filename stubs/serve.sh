#!/usr/bin/env bash
# Runs the web stand-in (stubs/web/WebStandIn.java) on https://127.0.0.1:443 with a fresh self-signed
# certificate for api.example and portal.example, then runs the given command against it and stops it.
#   bash stubs/serve.sh CMD...   -> start server, run CMD, stop server, exit with CMD's status
#   bash stubs/serve.sh          -> run the server in the foreground (Ctrl-C to stop)
# Run from the repo root. Makes stubs/out/: server.p12, truststore.jks (both password "standin"),
# hosts (a line to add to /etc/hosts or use with curl --resolve), server.log, fotos/.
set -e
out=stubs/out

# Stop an earlier instance: by its pid file, else whatever still holds port 443.
if [ -f "$out/server.pid" ]; then
    old=$(cat "$out/server.pid")
    if grep -q WebStandIn "/proc/$old/cmdline" 2>/dev/null; then kill "$old" 2>/dev/null || true; fi
    for _ in $(seq 50); do kill -0 "$old" 2>/dev/null || break; sleep 0.1; done
fi
fuser -k 443/tcp >/dev/null 2>&1 || true

rm -rf "$out"
mkdir -p "$out"

# keytool is chatty; show its output only when it fails.
kt() { local log; log=$(keytool "$@" 2>&1) || { echo "$log" >&2; return 1; }; }
kt -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass standin -alias server \
    -keyalg RSA -keysize 2048 -dname CN=api.example -ext SAN=dns:api.example,dns:portal.example -validity 3650
kt -exportcert -keystore "$out/server.p12" -storepass standin -alias server -file "$out/server.crt"
kt -importcert -keystore "$out/truststore.jks" -storetype JKS -storepass standin -alias server \
    -file "$out/server.crt" -noprompt
echo "127.0.0.1 api.example portal.example" > "$out/hosts"

server=(java stubs/web/WebStandIn.java "$out/server.p12" standin)
if [ $# -eq 0 ]; then
    echo "serving https://api.example and https://portal.example on 127.0.0.1:443 (hosts line in $out/hosts)" >&2
    echo $$ > "$out/server.pid"
    exec "${server[@]}"
fi

"${server[@]}" > "$out/server.log" 2>&1 &
pid=$!
echo "$pid" > "$out/server.pid"
trap 'kill "$pid" 2>/dev/null || true; wait "$pid" 2>/dev/null || true' EXIT

# Wait up to 60 s for "ready".
for _ in $(seq 600); do
    grep -qx ready "$out/server.log" && break
    if ! kill -0 "$pid" 2>/dev/null; then cat "$out/server.log" >&2; echo "stand-in did not start" >&2; exit 1; fi
    sleep 0.1
done
grep -qx ready "$out/server.log" || { cat "$out/server.log" >&2; echo "stand-in not ready after 60 s" >&2; exit 1; }

set +e
"$@"
rc=$?
set -e
exit $rc

#!/usr/bin/env bash
# servers.sh start|stop|status -- starts and stops the stand-ins for the app's servers, all on
# this machine (run as root: it binds port 443 and edits /etc/hosts):
#   - Parse: a throwaway PostgreSQL cluster (with PostGIS) on 127.0.0.1:55432 and the real
#     parse-server (parse/) on http://localhost:1337/parse/, seeded by parse/seed.js;
#   - web/server.js on https://127.0.0.1:443 for api.backend.example, www.mall.example,
#     apimobpark.mobilicidade.mobi and www.google.com (JVM: -Djdk.net.hosts.file=stubs/hosts
#     -Djavax.net.ssl.trustStore=stubs/tls/truststore.p12, password "standin");
#   - a google.com line in /etc/hosts, so that `ping -c 1 google.com` answers.
# `start` first stops whatever a previous start left, so it can run twice in a row.
set -euo pipefail

HERE=$(cd "$(dirname "$0")" && pwd)
RUN=${STUBS_RUN_DIR:-/tmp/shopping-stubs}   # database, files, logs, pid files
PGPORT=${PGPORT:-55432}
export PARSE_PORT=${PARSE_PORT:-1337} PARSE_MOUNT=/parse PARSE_APP_ID=shoppings PARSE_CLIENT_KEY=shoppings-client \
  PARSE_MASTER_KEY=${PARSE_MASTER_KEY:-shoppings-master-stand-in} \
  DATABASE_URI="postgres://postgres@127.0.0.1:$PGPORT/parse" PARSE_SERVER_LOGS_FOLDER="$RUN/logs"

pgbin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n1; }
as_pg() { (cd / && runuser -u postgres -- "$@"); }
port_busy() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
parse_up() { node -e 'fetch(process.argv[1]).then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))' \
    "http://127.0.0.1:$PARSE_PORT$PARSE_MOUNT/health"; }
web_up() { curl -fs -o /dev/null --cacert "$HERE/tls/ca.crt" --resolve www.google.com:443:127.0.0.1 https://www.google.com/; }

install_deps() {
  local need=()
  [ -n "$(pgbin)" ] || need+=(postgresql)
  ls /usr/share/postgresql/*/extension/postgis.control >/dev/null 2>&1 || need+=(postgresql-postgis)
  command -v ping >/dev/null || need+=(iputils-ping)
  command -v curl >/dev/null || need+=(curl)
  if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
  fi
  [ -d "$HERE/parse/node_modules/parse-server" ] || (cd "$HERE/parse" && npm ci --no-audit --no-fund --loglevel=error)
}

google_hosts_line() {
  grep -qE '^127\.0\.0\.1[[:space:]]+google\.com([[:space:]]|$)' /etc/hosts || echo '127.0.0.1 google.com' >>/etc/hosts
}

kill_pidfile() {
  [ -f "$1" ] || return 0
  local pid; pid=$(cat "$1")
  if kill "$pid" 2>/dev/null; then
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    kill -9 "$pid" 2>/dev/null || true
  fi
}

stop() {
  kill_pidfile "$RUN/web.pid"
  kill_pidfile "$RUN/parse.pid"
  if [ -f "$RUN/pgdata/postmaster.pid" ]; then
    as_pg "$(pgbin)/pg_ctl" -D "$RUN/pgdata" -m fast -w -t 30 stop >/dev/null || true
  fi
  rm -rf "$RUN"
}

wait_for() { # name pidfile check...
  local name=$1 pidfile=$2; shift 2
  for _ in $(seq 150); do   # up to 30 s
    if "$@"; then return 0; fi
    kill -0 "$(cat "$pidfile")" 2>/dev/null || break
    sleep 0.2
  done
  echo "$name failed to start:" >&2; cat "$RUN/$name.log" >&2; stop; exit 1
}

start() {
  install_deps
  stop
  google_hosts_line
  for p in "$PGPORT" "$PARSE_PORT" 443; do
    if port_busy "$p"; then echo "port $p already in use" >&2; exit 1; fi
  done
  local bin; bin=$(pgbin)
  mkdir -p "$RUN/logs" && chown postgres: "$RUN"
  as_pg "$bin/initdb" -D "$RUN/pgdata" -U postgres -A trust -E UTF8 --locale=C.UTF-8 --no-sync >"$RUN/initdb.log"
  as_pg "$bin/pg_ctl" -D "$RUN/pgdata" -l "$RUN/postgres.log" -w -t 60 \
    -o "-p $PGPORT -k $RUN -c listen_addresses=127.0.0.1 -c fsync=off -c full_page_writes=off" start >/dev/null
  as_pg "$bin/createdb" -h 127.0.0.1 -p "$PGPORT" -U postgres parse
  as_pg "$bin/psql" -q -h 127.0.0.1 -p "$PGPORT" -U postgres -d parse -c 'CREATE EXTENSION IF NOT EXISTS postgis' >/dev/null

  (cd "$RUN" && exec nohup node "$HERE/parse/index.js" >"$RUN/parse.log" 2>&1 </dev/null) &
  echo $! >"$RUN/parse.pid"
  wait_for parse "$RUN/parse.pid" parse_up
  node "$HERE/parse/seed.js" >>"$RUN/parse.log" 2>&1 || { echo "parse seed failed:" >&2; cat "$RUN/parse.log" >&2; stop; exit 1; }

  (cd "$RUN" && exec nohup node "$HERE/web/server.js" >"$RUN/web.log" 2>&1 </dev/null) &
  echo $! >"$RUN/web.pid"
  wait_for web "$RUN/web.pid" web_up
  echo "stand-ins up: parse-server http://localhost:$PARSE_PORT$PARSE_MOUNT/ (postgres 127.0.0.1:$PGPORT), web https://127.0.0.1:443 (logs in $RUN)"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  status) if parse_up && web_up; then echo up; else echo down; exit 1; fi ;;
  *) echo "usage: $0 start|stop|status" >&2; exit 2 ;;
esac

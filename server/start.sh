#!/usr/bin/env bash
# Installs what is missing and starts the local Parse Server on PostgreSQL with PostGIS, on
# 127.0.0.1:1337 under /parse, with the app id and client key of constant/Constants.java.
# Idempotent: what is already there or already running is left as it is.
set -euo pipefail
cd "$(dirname "$0")"
URL=http://127.0.0.1:1337/parse
curl -sf "$URL/health" >/dev/null && exit 0

if ! dpkg -s postgresql postgresql-15-postgis-3 >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql postgresql-15-postgis-3 >/dev/null
fi
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
sql() { su postgres -c "psql -v ON_ERROR_STOP=1 -tAc \"$2\" $1"; }
[ -n "$(sql postgres "SELECT 1 FROM pg_roles WHERE rolname = 'parse'")" ] ||
  sql postgres "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ -n "$(sql postgres "SELECT 1 FROM pg_database WHERE datname = 'rides'")" ] ||
  sql postgres "CREATE DATABASE rides OWNER parse"
sql rides "CREATE EXTENSION IF NOT EXISTS postgis" >/dev/null

[ -d node_modules ] || npm ci --no-audit --no-fund >/dev/null
nohup node_modules/.bin/parse-server --appId YOUR_PARSE_APPLICATION_ID --clientKey YOUR_PARSE_CLIENT_KEY \
  --masterKey local-master-key --databaseURI postgres://parse:parse@127.0.0.1:5432/rides \
  --host 127.0.0.1 --port 1337 --mountPath /parse --serverURL "$URL" \
  --allowClientClassCreation true --enforcePrivateUsers false > parse-server.log 2>&1 &
for _ in $(seq 60); do
  curl -sf "$URL/health" >/dev/null && exit 0
  sleep 1
done
echo "Parse Server did not start; see server/parse-server.log" >&2
exit 1

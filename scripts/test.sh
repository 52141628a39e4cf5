#!/usr/bin/env bash
# Builds the service and runs its tests against a fresh MariaDB (scripts/mariadb.sh) in target/mariadb.
set -e
cd "$(dirname "$0")/.."
scripts/mariadb.sh target/mariadb stop
mvn -q -B clean
scripts/mariadb.sh target/mariadb fresh
trap 'scripts/mariadb.sh target/mariadb stop' EXIT
mvn -B verify

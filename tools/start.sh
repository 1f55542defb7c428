#!/usr/bin/env bash
# The README's start: the store replacement and the network printer stand-in on loopback, then the
# app on its Robolectric host (AppStart) pointed at them through its own settings.
set -euo pipefail
cd "$(dirname "$0")/.."
STORE_PORT=${STORE_PORT:-18080}; PRINTER_PORT=${PRINTER_PORT:-19100}
KEY=ck_demo; SECRET=cs_demo
mvn -B -q dependency:resolve >/dev/null
GSON=$(find ~/.m2/repository/com/google/code/gson/gson/2.10.1 -name 'gson-2.10.1.jar')
java -cp "$GSON" stubs/WooStoreStub.java "$STORE_PORT" stubs/orders.json "$KEY" "$SECRET" &
STORE=$!
java stubs/NetworkPrinterStub.java "$PRINTER_PORT" target/printer-jobs &
PRINTER=$!
trap 'kill $STORE $PRINTER 2>/dev/null' EXIT
sleep 3
mvn -B test -Dtest=AppStart -Dstore.url="http://127.0.0.1:$STORE_PORT" -Dstore.key="$KEY" \
  -Dstore.secret="$SECRET" -Dprinter.port="$PRINTER_PORT" | sed -n '/---- on screen ----/,/---- screenshot/p'

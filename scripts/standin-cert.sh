#!/usr/bin/env bash
# Build step run by Maven (generate-sources): a self-signed certificate for the HTTPS host names
# the code uses, served by standin.WebStandIn (target/standin.p12) and trusted by the tests and
# the start command (target/standin-trust.p12). Made once per clean build.
set -euo pipefail
cd "$(dirname "$0")/.."
keys=target/standin.p12
trust=target/standin-trust.p12
[ -f "$keys" ] && [ -f "$trust" ] && exit 0
rm -f "$keys" "$trust" target/standin.cer
mkdir -p target
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext SAN=dns:passport.example,dns:passport.iqiyi.com,dns:appstore.example,dns:update.example,dns:feedback.example \
  -storetype PKCS12 -keystore "$keys" -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore "$keys" -storepass standin -file target/standin.cer
keytool -importcert -noprompt -alias standin -file target/standin.cer \
  -storetype PKCS12 -keystore "$trust" -storepass standin

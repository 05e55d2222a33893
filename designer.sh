#!/bin/bash
# Starts the runtime the build assembled in target/runtime (Equinox, every bundle, the launcher), first writing a
# fresh configuration/config.ini from the jars in target/runtime/plugins (no cached state of an older build).
# Needs a display (DISPLAY, e.g. Xvfb).
# usage: ./designer.sh [file.vlspec]              the program, opening the file (first argument not starting with -)
#        ./designer.sh -application designer.tests  the tests in the workbench; exit code 1 when one fails
R=$(cd "$(dirname "$0")" && pwd)/target/runtime
bundles=
for jar in "$R"/plugins/*.jar; do
  case ${jar##*/} in
    org.eclipse.osgi-[0-9]*) FW=$jar; continue ;;  # the framework itself
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) start=@2:start ;;
    org.eclipse.core.runtime-*) start=@start ;;
    *) start= ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$jar$start"
done
rm -rf "$R/configuration" && mkdir -p "$R/configuration"
printf '%s\n' "osgi.bundles=$bundles" osgi.bundles.defaultStartLevel=4 eclipse.application=designer.application \
  > "$R/configuration/config.ini"
exec java $JAVA_OPTS -Dosgi.framework="file:$FW" -jar "$R/org.eclipse.equinox.launcher.jar" -install "$R" \
  -configuration "$R/configuration" -data "$R/workspace" -consoleLog -clearPersistedState "$@"

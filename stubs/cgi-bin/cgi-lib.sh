# Shared helpers of the CGI stand-ins (sourced, not run).

# qs_get NAME: the URL-decoded value of NAME in QUERY_STRING.
qs_get() {
    printf '%s\n' "$QUERY_STRING" | tr '&' '\n' | sed -n "s/^$1=//p" | head -n 1 | awk '
        BEGIN { for (i = 0; i < 256; i++) hex[sprintf("%02X", i)] = sprintf("%c", i) }
        { s = $0; gsub(/\+/, " ", s); out = ""
          while ((i = index(s, "%")) > 0) {
              out = out substr(s, 1, i - 1) hex[toupper(substr(s, i + 1, 2))]; s = substr(s, i + 3) }
          printf "%s", out s }'
}

# The work folder of the stand-ins (queue and spool files): the CGIWORKDIR
# setting, else a folder under the temporary directory.
WORKDIR=${CGIWORKDIR:-${TMPDIR:-/tmp}/lawson-cgi}
mkdir -p "$WORKDIR"

# lajs ARGS: runs the batch scheduler stand-in (com.lorrovia.rdtech.lajs.JobScheduler) on the
# class path LAJSCLASSPATH against the database LAJSDBURL (settings of iosconfig.xml).
lajs() {
    "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$LAJSCLASSPATH" -Dlawson.db.url="$LAJSDBURL" \
        com.lorrovia.rdtech.lajs.JobScheduler "$@"
}

# lajs_finish NBR: completes the run of job NBR in the background, after LAJSRUNSECONDS
# seconds of running (default 2), unless it was killed in the meantime.
lajs_finish() {
    ( sleep "${LAJSRUNSECONDS:-2}"; lajs finish "$1" ) </dev/null >>"$WORKDIR/lajs.log" 2>&1 &
}

#!/usr/bin/env bash
# Stand-in for the More apps catalogue server, which can't be had here: serves apps.json and its
# placeholder icons from this folder on the port that the app's more_apps_url setting names.
cd "$(dirname "$0")" && exec python3 -m http.server 8080 --bind localhost

/*
 * Holds the default game page URL and a first-launch preference key.
 */
package com.tellarel.pok;

interface Constant {
    String URL = "https://game.example:8443/english/sdk/cxandroid.html";
    String FIRST_LAUCH = "FIRST_LAUCH";
}

/*
 * Builds random browser-like User-Agent strings for HTTP requests and holds a global DEBUG flag.
 * generateUserAgent puts a random Mozilla version first, then one of two system tokens, then one
 * of four browser suffixes. Each call uses a new Random, so repeated calls usually give different
 * strings.
 */
package com.galrifen.mltrzy;

import java.util.Random;

public class Config {
    public static boolean DEBUG = false;

    public static String generateUserAgent() {
        Random r = new Random();
        String[] systems = {"Windows NT ", "Macintosh; Intel Mac OS X "};
        String NT, NTMAC;
        // Both version parts are drawn before the system is chosen. NT ranges from 4.0 to 6.1 and
        // NTMAC from 6_0_0 to 10_9_9; for example, nextInt values 2, 4 and 7 give 8_4_7.
        NT = (r.nextInt(3) + 4) + "." + r.nextInt(2);
        NTMAC = (r.nextInt(5) + 6) + "_" + r.nextInt(10) + "_" + r.nextInt(10);
        int system = r.nextInt(2);
        int browser = r.nextInt(4);
        String userAgent = "Mozilla/";
        if (system == 0) {
            userAgent += (r.nextInt(3) + 3) + "." + r.nextInt(2) + " (" + systems[system] + NT + "; WOW64)";
        } else {
            userAgent += (r.nextInt(3) + 3) + "." + r.nextInt(2) + " (" + systems[system] + NTMAC + ")";
        }
        // Branches 1 and 3 build the same WebKit and Chrome tokens, and branch 3 adds an OPR
        // token. Branch 2 uses a Version token in place of Chrome.
        if (browser == 0) {
            userAgent += " Geco/20" + r.nextInt(100102) + " Firefox/" + (r.nextInt(10) + 31) + "." + r.nextInt(3);
        } else if (browser == 1) {
            userAgent += " AppleWebKit/" + (r.nextInt(8) + 530) +
                    "." + (r.nextInt(27) + 10) + " (KHTML, like Gecko) Chrome/" + (r.nextInt(4) + 40) +
                    "." + r.nextInt(2) + "." + (r.nextInt(1000) + 1403) + "." + (r.nextInt(55) + 100) + " Safari/" +
                    (r.nextInt(37) + 500) + "." + (r.nextInt(7) + 30);
        } else if (browser == 2) {
            userAgent += " AppleWebKit/" + (r.nextInt(8) + 530) +
                    "." + (r.nextInt(27) + 10) + " (KHTML, like Gecko) Version/" + (r.nextInt(3) + 4) +
                    "." + r.nextInt(2) + "." + (r.nextInt(3) + 4) + " Safari/" + (r.nextInt(37) + 500) + "." + (r.nextInt(7) + 30);
        } else if (browser == 3) {
            userAgent += " AppleWebKit/" + (r.nextInt(8) + 530) +
                    "." + (r.nextInt(27) + 10) + " (KHTML, like Gecko) Chrome/" + (r.nextInt(4) + 40) +
                    "." + r.nextInt(2) + "." + (r.nextInt(1000) + 1403) + "." + (r.nextInt(55) + 100) + " Safari/" +
                    (r.nextInt(37) + 500) + "." + (r.nextInt(7) + 30) + " OPR/" + (r.nextInt(6) + 26) +
                    "." + r.nextInt(2) + "." + (r.nextInt(500) + 1389) + "." + (r.nextInt(79) + 100);
        }
        return userAgent;
    }
}

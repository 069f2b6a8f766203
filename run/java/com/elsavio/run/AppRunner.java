/*
 * Runs the app under Robolectric as a single JUnit test and drives it from standard input: each
 * line becomes one Host action, and the screen tree is printed after it. main runs the Session
 * test through JUnitCore, stops the broker process, and exits with 0 only if the test passed.
 */
package com.elsavio.run;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: one Robolectric session that brings up the stand-ins, starts SplashActivity and
 * reads commands from standard input, printing the screen after each (COMMANDS).
 */
public class AppRunner {

    /**
     * Help text only. It is printed for any unknown command word and is never parsed.
     */
    static final String COMMANDS = "tree, click ID, type ID TEXT, swipe ID, back, wait SECONDS, shot FILE.png, "
            + "photo FILE.png, location LAT LON, wifi SSID LEVEL, restart, boot, start CLASS [KEY=VALUE ...], quit";

    public static void main(String[] args) {
        boolean ok = JUnitCore.runClasses(Session.class).wasSuccessful();
        // Runs whatever the test's outcome, before System.exit ends the JVM.
        Host.stopStandIns();
        System.exit(ok ? 0 : 1);
    }

    /**
     * The qualifiers fix a 360x640dp xhdpi screen. The NotificationRecorder shadow is what lets
     * tree report notifications.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Host.NotificationRecorder.class)
    public static class Session {

        @Test
        public void run() throws Exception {
            Host host = Host.launch();
            System.out.print(host.tree());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                // The limit of 3 keeps spaces in typed text: "type name Ann Lee" gives ["type",
                // "name", "Ann Lee"]. rest is everything after the command word, so click keys can
                // be texts with spaces. A blank line gives [""], which matches case "" and just
                // reprints the tree.
                String[] words = line.trim().split("\\s+", 3);
                String rest = line.trim().substring(words[0].length()).trim();
                try {
                    switch (words[0]) {
                        case "":
                        case "tree":
                            break;
                        case "click":
                            host.click(rest);
                            break;
                        case "type":
                            host.type(words[1], words.length > 2 ? words[2] : "");
                            break;
                        case "swipe":
                            host.swipe(rest);
                            break;
                        case "photo":
                            host.photo(rest);
                            break;
                        case "restart":
                            // restart and boot end the old session and return a new Host. Keeping
                            // the old one would send later commands to an ended session.
                            host = host.restart();
                            break;
                        case "boot":
                            host = host.boot();
                            break;
                        case "start":
                            // "start com.elsavio.X user=bob flag" gives class com.elsavio.X and
                            // extras {user=bob, flag=""} in input order.
                            String[] args = rest.split("\\s+");
                            Map<String, String> extras = new LinkedHashMap<>();
                            for (int i = 1; i < args.length; i++) {
                                String[] pair = args[i].split("=", 2);
                                extras.put(pair[0], pair.length > 1 ? pair[1] : "");
                            }
                            host.start(args[0], extras);
                            break;
                        case "back":
                            host.back();
                            break;
                        case "wait":
                            host.waitSeconds(Double.parseDouble(words[1]));
                            break;
                        case "shot":
                            host.shot(words[1]);
                            System.out.println("saved " + words[1]);
                            break;
                        case "location":
                            host.location(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                            break;
                        case "wifi":
                            host.wifi(words[1], Integer.parseInt(words[2]));
                            break;
                        case "quit":
                            // Ends the test as a pass, as does end of input.
                            return;
                        default:
                            System.out.println("commands: " + COMMANDS);
                            // Skips the tree print after the help.
                            continue;
                    }
                } catch (RuntimeException e) {
                    // A failing command, such as a missing word, a bad number or an unknown view,
                    // only prints here. IOException from shot or photo is not caught and fails the
                    // run.
                    System.out.println("error: " + e);
                }
                System.out.print(host.tree());
            }
        }
    }
}

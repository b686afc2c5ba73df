package com.example.app.legacy;

// Black-listed: its calls stay as they are.
public class Legacy {

    public static String home() {
        // The plugin test expects the real HOME here, unlike the same call in Main.
        return System.getenv("HOME");
    }
}

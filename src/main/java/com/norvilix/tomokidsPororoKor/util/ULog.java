/*
 * Both logging methods have empty bodies, so calls produce no output.
 */
package com.norvilix.tomokidsPororoKor.util;

public class ULog {
    public static void e(String tag, String text) {
    }

    public static void d(String tag, String text) {
    }
}

/*
 * Holds one public, mutable static string with an API base address.
 */
package com;

public class PanelUrl {
    public static String _panelUrl = "http://panel.example:9899/api/";
}

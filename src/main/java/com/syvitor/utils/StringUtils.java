/*
 * Turns [url=link]text[/url] into <a href="link">text</a>; any other ']' also becomes '">'.
 */
package com.syvitor.utils;

public class StringUtils {

    public static String toHtmlText(String content){
        return content.replace("[url=","<a href=\"").replace("]","\">").replace("[/url","</a").replace("</a\">","</a>");
    }
}

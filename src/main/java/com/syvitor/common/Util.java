package com.syvitor.common;

import java.util.regex.Pattern;

/**
 * Text helpers for form definitions.
 */
public class Util {

    private static final Pattern STYLE_TAG = Pattern.compile("\\[(/?)([bius])\\]", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAMED_URL = Pattern.compile("\\[url=([^\\]]*)\\](.*?)\\[/url\\]", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern BARE_URL = Pattern.compile("\\[url\\](.*?)\\[/url\\]", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern COLOR_OPEN = Pattern.compile("\\[color=([^\\]]*)\\]", Pattern.CASE_INSENSITIVE);
    private static final Pattern COLOR_CLOSE = Pattern.compile("\\[/color\\]", Pattern.CASE_INSENSITIVE);

    /**
     * Turns the BB code of form texts into the HTML that Html.fromHtml renders: [b], [i], [u],
     * [s], [url=link]text[/url], [url]link[/url] and [color=c]. Other text, and null, is returned
     * unchanged.
     */
    public static String fromBbCode(String text) {
        if (text == null) {
            return null;
        }
        String html = STYLE_TAG.matcher(text).replaceAll("<$1$2>");
        html = NAMED_URL.matcher(html).replaceAll("<a href=\"$1\">$2</a>");
        html = BARE_URL.matcher(html).replaceAll("<a href=\"$1\">$1</a>");
        html = COLOR_OPEN.matcher(html).replaceAll("<font color=\"$1\">");
        return COLOR_CLOSE.matcher(html).replaceAll("</font>");
    }
}

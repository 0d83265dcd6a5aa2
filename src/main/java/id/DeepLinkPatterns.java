package id;

import java.util.regex.Pattern;

/**
 * Deep-link prefixes; split(link)[1] is the text after the prefix.
 */
public final class DeepLinkPatterns {
    public static final Pattern REFERRAL = Pattern.compile("deeplink\\.example/referralurl/");
    public static final Pattern SHARE = Pattern.compile("deeplink\\.example/share/");
    public static final Pattern CATEGORY = Pattern.compile("deeplink\\.example/category/");
    public static final Pattern ARTICLE = Pattern.compile("deeplink\\.example/article/");
    /**
     * OPEN_URL does not match an "openurl2/" link, because its slash must follow "openurl"
     * directly.
     */
    public static final Pattern OPEN_URL = Pattern.compile("deeplink\\.example/openurl/");
    public static final Pattern OPEN_URL_2 = Pattern.compile("deeplink\\.example/openurl2/");
    public static final Pattern OPEN_URL_EXTERNALLY = Pattern.compile("deeplink\\.example/openurlexternally/");

    private DeepLinkPatterns() {
    }
}

/*
 * Stand-in for the JVerification SDK (one-tap phone login, a sign-in service, not part of this
 * build).
 */
package cn.jiguang.verifysdk.api;

public class PrivacyBean {
    public final String name;
    public final String url;
    public final String separator;

    public PrivacyBean(String name, String url, String separator) {
        this.name = name;
        this.url = url;
        this.separator = separator;
    }
}

/*
 * Stand-in for the Cyan comment SDK's Config, which no registry serves.
 * Holds the settings the app fills in before CyanSdk.register; the stand-in only keeps them.
 */
package com.sohu.cyan.android.sdk.api;

public class Config {
    public CommentConfig comment = new CommentConfig();
    public UiConfig ui = new UiConfig();
    public LoginConfig login = new LoginConfig();

    public static class CommentConfig {
        public boolean showScore;
        public boolean uploadFiles;
        public String anonymous_token;
        public boolean useFace;
    }

    public static class UiConfig {
        public int before_clk;
        public int after_clk;
    }

    public static class LoginConfig {
        public boolean QQ;
        public boolean SINA;
        public boolean SOHU;
        public boolean SSOLogin;
        public String SSO_Assets_ICon;
    }
}

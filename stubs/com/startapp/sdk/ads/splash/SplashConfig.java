package com.startapp.sdk.ads.splash;

/**
 * Stand-in for the StartApp ad SDK's splash settings (the SDK is not served): holds the theme the
 * app asks for and shows nothing.
 */
public class SplashConfig {

    public enum Theme {
        /**
         * Only GLOOMY here; the SDK has more themes.
         */
        GLOOMY
    }

    private Theme theme;

    public static SplashConfig getDefaultSplashConfig() {
        return new SplashConfig();
    }

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public Theme getTheme() {
        return theme;
    }
}

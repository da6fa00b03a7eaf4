package app.config;

/**
 * The app's ad attribution settings: its API key and whether the user limited ad tracking.
 */
public class AppConfig {
    public String apiKey;
    public boolean limitAdTracking;

    public AppConfig(String apiKey, boolean limitAdTracking) {
        this.apiKey = apiKey;
        this.limitAdTracking = limitAdTracking;
    }
}

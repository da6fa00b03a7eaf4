package sdk;

/** Stand-in for the Singular SDK's config (not served): the app key and secret it is given. */
public class AppConfig {
    public final String apiKey;
    public final String secret;

    public AppConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }
}

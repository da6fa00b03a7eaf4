/*
 * Builds the key/value parameters that describe an ad request's device identity. The constructor
 * may add ASID timing fields. addParams then picks at most one primary identifier by a fixed
 * priority, recording its kind under "k" and its value under "u", along with supporting identifier
 * keys. addConfigParams adds the API key, and both builder methods return the same instance so
 * calls can be chained.
 */
package app.adparams;

import app.config.AppConfig;

public class AdParamsBuilder extends BaseParams {
    public AdParamsBuilder() {
        // A zero interval skips the ASID refresh and both ASID fields, while any other value,
        // negative included, refreshes the ASID before the fields are added.
        double timeInterval = AdUtils.getAsidTimeInterval();
        if (timeInterval != 0) {
			AdUtils.refreshAsid();
            // add that asid_timeinterval should be sent
            putIfAbsent("asid_timeinterval", String.valueOf(timeInterval));
            // add that asid_scope should be sent
            putIfAbsent("asid_scope", String.valueOf(AdUtils.getAsidScope()));
        }
    }

    /**
     * True only when the config is non-null with a non-empty id, and then either the opt-out flag
     * is set or SDID is enabled for the request's context; when adIdOptOut is true the settings
     * are never consulted.
     */
    public static boolean shouldUseAdId(AdRequest adRequest, boolean adIdOptOut, AdSettings.TrackingConfig trackingConfig) {
        return (
                trackingConfig != null &&
                        !AdUtils.isEmpty(trackingConfig.getId()) &&
                        (adIdOptOut ||
                                AdSettings.getInstance().isSdidEnabled(adRequest.getContext())));
    }

    /**
     * Adds AIFA when present and tracking is not limited, otherwise ASID if present; the SDID and
     * AMID branches use it to send a device identifier alongside the chosen one.
     */
    public final void addIdentifierParams(DeviceIds deviceIds, AppConfig appConfig) {
        if (!AdUtils.isEmpty(deviceIds.aifa) && !appConfig.limitAdTracking) {
            putIfAbsent("aifa", deviceIds.aifa);
        } else if (!AdUtils.isEmpty(deviceIds.asid)) {
            putIfAbsent("asid", deviceIds.asid);
        }
    }

    public AdParamsBuilder addParams(AdRequest adRequest) {
        // Passes adIdOptOut as false, so SDID is chosen only when the settings enable it.
        return addParams(adRequest, false);
    }

    public AdParamsBuilder addParams(AdRequest adRequest, boolean adIdOptOut) {
        DeviceIds deviceIds = adRequest.getDeviceIds();
        AppConfig appConfig = adRequest.getAppConfig();

        // Add core device parameters
        putIfAbsent("i", deviceIds.appId);
        putIfAbsent("p", deviceIds.platform);
        if (appConfig.limitAdTracking) {
            putIfAbsent("lim", "1");
        }

        AdSettings.TrackingConfig trackingConfig = AdSettings.getInstance().getTrackingConfig(Device.getInstance(), adRequest.getContext());

        if (AdSettings.getInstance().isCustomSdidEnabled() && !Device.getInstance().isReady()) {
            putIfAbsent("cs", "0");
        }

        // Identifiers are tried in the order SDID, AMID, AIFA, OAID, IMEI, ASID, Android ID, and
        // only the first usable one fills "k" and "u"; limited tracking skips AIFA, IMEI and
        // Android ID but not OAID or ASID, so with limitAdTracking set and only aifa and asid
        // present the ASID branch wins.
        if (shouldUseAdId(adRequest, adIdOptOut, trackingConfig)) {
            putIfAbsent("k", "SDID");
            putIfAbsent("u", trackingConfig.getId());

            addIdentifierParams(deviceIds, appConfig);
            if (AdSettings.getInstance().isCustomSdidEnabled() && trackingConfig.getSource() == AdSettings.TrackingConfig.Source.custom) {
                putIfAbsent("cs", "1");
            }
            // Otherwise fall back to the first available device identifier
        } else if (!AdUtils.isEmpty(deviceIds.amid)) {
            putIfAbsent("amid", deviceIds.amid);
            putIfAbsent("k",  "AMID");
            putIfAbsent("u", deviceIds.amid);
            addIdentifierParams(deviceIds, appConfig);
        } else if (!AdUtils.isEmpty(deviceIds.aifa) && !appConfig.limitAdTracking) {
            putIfAbsent("aifa", deviceIds.aifa);
            putIfAbsent("k", "AIFA");
            putIfAbsent("u", deviceIds.aifa);
        } else if (!AdUtils.isEmpty(deviceIds.oaid)) {
            putIfAbsent("k", "OAID");
            putIfAbsent("u", deviceIds.oaid);
            putIfAbsent("oaid", deviceIds.oaid);
            if (!AdUtils.isEmpty(deviceIds.asid)) {
                putIfAbsent("asid", deviceIds.asid);
            }
        } else if (!AdUtils.isEmpty(deviceIds.imei) && !appConfig.limitAdTracking) {
            putIfAbsent("imei", deviceIds.imei);
            putIfAbsent("k", "IMEI");
            putIfAbsent("u", deviceIds.imei);
        } else if (!AdUtils.isEmpty(deviceIds.asid)) {
            putIfAbsent("k", "ASID");
            putIfAbsent("u", deviceIds.asid);
            putIfAbsent("asid", deviceIds.asid);
        } else if (!AdUtils.isEmpty(deviceIds.androidId) && !appConfig.limitAdTracking) {
            putIfAbsent("k", "ANDI");
            putIfAbsent("u", deviceIds.androidId);
            putIfAbsent("andi", deviceIds.androidId);
        }

        // If the ASID and previous ASID are different, add the previous ASID
        String previousAppLovinId = deviceIds.previousAsid;
        // A previous ASID is sent as "pasid" only when the current ASID is non-null and differs
        // ignoring case, so a previous "ab" with a current "AB" adds nothing.
        if (previousAppLovinId != null && !AdUtils.isEmpty(previousAppLovinId)) {
            String appLovinId = deviceIds.asid;
            if (appLovinId != null && !deviceIds.previousAsid.equalsIgnoreCase(appLovinId)) {
                putIfAbsent("pasid", deviceIds.previousAsid);
            }
        }

        // Always sent, as the text "true" or "false".
        putIfAbsent("is_asid_singular_id", (AdUtils.isAsidSingularId(adRequest.getContext())) ? "true" : "false");


        return this;
    }

    /**
     * Adds only the API key under "a" and returns this builder for chaining.
     */
    public AdParamsBuilder addConfigParams(AppConfig appConfig) {
        putIfAbsent("a", appConfig.apiKey);
        return this;
    }
}

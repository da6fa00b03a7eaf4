package com.miniworld.report.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the report SDK (not served): the params and headers a node adds to each of its
 * reports. Plain params are fixed values; dynamic params are read again for every send.
 */
public class NodeCommonParams {

    /** A param whose value is read at send time. */
    public interface DynamicParams {
        Object getValue();
    }

    private final Map<String, String> headerParams = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, DynamicParams> dynamicParams = new LinkedHashMap<>();

    public static NodeCommonParams build() {
        return new NodeCommonParams();
    }

    public NodeCommonParams addHeaderParams(String name, String value) {
        headerParams.put(name, value);
        return this;
    }

    public NodeCommonParams addParams(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public NodeCommonParams addDynamicParams(String key, DynamicParams value) {
        dynamicParams.put(key, value);
        return this;
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    /** The fixed params followed by the dynamic ones, read now, in the order they were added. */
    public Map<String, Object> currentParams() {
        Map<String, Object> current = new LinkedHashMap<>(params);
        for (Map.Entry<String, DynamicParams> entry : dynamicParams.entrySet()) {
            current.put(entry.getKey(), entry.getValue().getValue());
        }
        return current;
    }
}

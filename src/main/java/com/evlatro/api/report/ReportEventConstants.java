/*
 * Collects the key names used in report payloads and request URIs into nested constant interfaces,
 * grouped by where each key is used. Fields of an interface are implicitly public static final, so
 * every entry is a compile-time String constant that callers can read, for example
 * ReportEventConstants.DeviceParams.EVENT_TIME.
 */
package com.evlatro.api.report;

public interface ReportEventConstants {

    /**
     * Key names for the signature and timestamp query parameters of a report request.
     */
    interface RequestUriParams {
        /** 签名 */
        String sign = "sign";
        /** 时间戳 */
        String timestamp = "timestamp";
    }

    /**
     * 上报必要的秘钥
     */
    interface RequestSecret {
        String thridMD5 = "REPORT_SECRET_PLACEHOLDER";
        String deviceMD5 = "REPORT_SECRET_PLACEHOLDER";
    }

    /**
     * 公共上报参数封装
     */
    interface CommonParams {
        /** 应用id */
        String APPLY_ID = "apply_id";
        String LOG_ID = "log_id";
        /** 数据上报时间 */
        String UPLOAD_TIME = "upload_time";
        /** 发送序列 */
        String SEQ = "seq";
        /** 设备ID */
        String DEVICE_ID = "device_id";
        String UIN = "uin";
        /** 当前session Id */
        String SESSION_ID = "session_id";
        String PLAT = "plat";
        /** 应用版本号 */
        String APP_VERSION = "app_version";
        String COUNTRY = "country";
        /** 语言 */
        String LANG = "lang";
        String IP_ADRESS = "ip_adress";
        String APN = "apn";
        /** 用户的时区 */
        String UTC_OFFSET = "utc_offset";
        String SESSION_START_TIME = "session_start_time";
        String LAST_SESSION_ID = "last_session_id";
    }

    /**
     * 设备上报参数封装
     */
    interface DeviceParams {
        /** id */
        String ID = "id";
        /** 当前系统时间戳 */
        String EVENT_TIME = "event_time";
        /** 操作系统语言 */
        String EVENT_LANG_OS = "lang_os";
        /** 操作系统版本 */
        String EVENT_DEVICE_OS_VERSION = "device_os_version";
        /** 时区 */
        String EVENT_TIME_ZONE = "event_timezone";
        /** 发送序号 */
        String EVENT_SEND_SEQ = "send_seq";
        /** 事件开销 */
        String EVENT_COST = "event_cost";
        /**
         * ReportTrackingManager.buildDeviceParams fills this "adid" key from IdDevice.getAdId().
         */
        String EVENT_GOOGLE_ADID = "adid";
        /** app语言 */
        String EVENT_LANG_APP = "lang_app";
        /** 设备型号 */
        String EVENT_DEVICE_MODEL = "device_model";
        /** 设备厂商 */
        String EVENT_DEVICE_VENDOR = "device_vendor";
        /** 设备分辨率 */
        String EVENT_DEVVICER_ESOLUTION = "device_resolution";
        /** 设备RAM大小 */
        String EVENT_DEVICE_RAM = "device_ram";
        /** 设备ROM大小 */
        String EVENT_DEVICE_ROM = "device_rom";
        /**
         * buildDeviceParams fills mobop_id and mobop_code from DeviceInfo.getOperatorId and
         * DeviceInfo.getOperatorCode.
         */
        String EVENT_MOBOP_ID = "mobop_id";
        String EVENT_MOBOP_CODE = "mobop_code";
        /** 渠道 */
        String EVENT_CHANNEL = "channel";
        /**
         * buildDeviceParams fills this key with the same measure as EVENT_COST: milliseconds since
         * GameSettings' start time. The two values are computed separately, so they can differ
         * slightly.
         */
        String EVENT_CREATE_COST = "event_create_cost";
        /** 会话ID */
        String EVENT_SESSION_ID = "session_id";
        /** 国家码 */
        String EVENT_COUNTRY_OS = "country_os";

        /** 请求id */
        String REQUEST_ID = "request_id";

        /**
         * The key is the same as CommonParams.APPLY_ID, so either constant produces "apply_id".
         */
        String APPLY_ID = "apply_id";

        /**
         * buildDeviceParams writes the literal "device_plat" with the value 2 instead of using
         * this constant; the key strings match.
         */
        String DEVICE_PLAT = "device_plat";

        /**
         * buildDeviceParams writes getNetworkType's code as a string under this key, for example
         * "1" on Wi-Fi.
         */
        String DEVICE_APN = "device_apn";

    }

    /**
     * Keys for parameters that belong to individual events, grouped into page, other and spare
     * sets.
     */
    interface PrivateParams {
        interface PageParam {
            String PAGE_ID = "page_id";

            /** 引用来源 */
            String REFERRER = "referrer";

            /** 点击的按钮项的按钮名称 */
            String BUTTON_NAME = "button_name";

            /** 用户搜索关键词 */
            String SEARCH_KEYWORD = "search_keyword";

            String EVENT_CODE = "event_code";

            String CONTENT_ID = "content_id";
        }

        interface OtherParam {
            /** 请求id */
            String REQUEST_ID = "request_id";

            /** 接收时间 */
            String RECEIVE_TIME = "receive_time";

            /** 对象uin */
            String OBJECT_UIN = "object_uin";
        }

        /** 备用参数 */
        interface Group3 {
            /**
             * Generic spare slots with no fixed meaning in the code shown.
             */
            String STANDBY1 = "standby1";
            String STANDBY2 = "standby2";
            String STANDBY3 = "standby3";
        }

    }

}

package com.evlatro.api.log;

/**
 * Log output the host app hands to the SDK with SdkConfig.setLogger; logging.Logger writes through it.
 */
public interface ILogImpl {
    void d(String module, String info);

    void e(String module, String info);

    void i(String module, String info);

    void v(String module, String info);

    void w(String module, String info);
}

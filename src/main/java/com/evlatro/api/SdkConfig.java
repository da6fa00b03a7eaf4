/*
 * Holds SDK launch settings in one shared instance and forwards user and game launch calls to
 * LiteController. Setters that return this can be chained, as in
 * getInstance().setDebug(true).setSize(w, h).
 */
package com.evlatro.api;

import com.evlatro.api.client.OnClientMethodInterface;
import com.evlatro.api.log.ILogImpl;

import litecontrol.LiteController;

import logging.Logger;

/**
 * 在启动SDK时，配置参数
 */
public class SdkConfig {
    /**
     * Static, so setting it through any instance replaces it for all of them.
     */
    public static OnClientMethodInterface clientMethodInterface;
    /**
     * Static as well; setDebug changes it globally, not per instance.
     */
    public static Boolean DEBUG = false;
    public int width;
    public int height;
    /**
     * Empty until launchGame stores the id it forwards.
     */
    public String gameId = "";

    public static SdkConfig getInstance() {
        return SingletonHolder.getInstance();
    }

    public void setClientMethodInterface(OnClientMethodInterface clientMethodInterface) {
        SdkConfig.clientMethodInterface = clientMethodInterface;
    }

    public SdkConfig setDebug(Boolean debug) {
        DEBUG = debug;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getGameId() {
        return gameId;
    }

    public SdkConfig setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }


    public SdkConfig setLogger(ILogImpl iLog) {
        Logger.setLogImpl(iLog);
        return this;
    }

    /**
     * Hands the signed-in user to the engine.
     */
    public void setUserInfo(String uin, String deviceId, String channel, String token) {
        LiteController.getInstance().setUserInfo(uin, deviceId, channel, token);
    }

    public void launchGame(String gameId, String serialNumber, String secret, String openId) {
        this.gameId = gameId;
        LiteController.getInstance().launchGame(gameId, serialNumber, secret, openId);
    }

    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, which the JVM does once and under its
         * class-init lock, so getInstance always returns this same object.
         */
        public static final SdkConfig INSTANCE = new SdkConfig();

        private SingletonHolder() {
        }

        public static SdkConfig getInstance() {
            return INSTANCE;
        }
    }

}

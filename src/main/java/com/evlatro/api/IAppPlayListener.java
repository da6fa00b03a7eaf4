package com.evlatro.api;

import java.util.HashMap;

/**
 * AppPlayBaseActivity.onMessageEvent calls these. The loading callbacks default to doing nothing;
 * the others must be implemented.
 */
interface IAppPlayListener {

    /**
     * 自定义布局
     */
    void initContentView();

    /**
     * 初始化完成
     */
    void onLiteReady();

    /**
     * lite内部退出
     */
    void onLiteExit(String str);

    /**
     * 语言发生了变化，重启应用
     */
    void onLiteRestartApp();

    /**
     * 加载进度的回调
     *
     * @param progress 进度
     * @param msg      进度信息
     */
    default void onLiteLoadingProgress(int progress, String msg) {

    }

    /**
     * 加载暂停
     */
    default void onLiteLoadingPause() {

    }

    /**
     * 加载关闭
     */
    default void onLiteLoadingClose() {

    }

    /**
     * 进地图失败
     *
     * @param type      失败具体原因
     * @param msg       失败信息
     * @param sceneInfo 场景信息
     */
    void onLiteEnterFailed(int type, String msg, HashMap<String, Object> sceneInfo);

    /**
     * 显示商店
     *
     * @param data 商店数据
     */
    void onLiteShowShop(Object data);

    /**
     * 复制内容，由应用自己处理
     *
     * @param content 复制的内容
     */
    void onLiteCopyContent(String content);
}

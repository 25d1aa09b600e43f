package com.cyvaza.date.service.chat;

/**
 * Every callback runs on a new worker thread while the dispatcher's map lock is held. Work on
 * views needs a hand-off to the main thread.
 */
public interface ChatListener {

    /**
     * 该接口对消息列表的数据更新进行了监听。
     * 
     */

    /**
     * 当有消息变化时触发此方法
     * 
     * @param item
     *            ChatManager
     * @param uid
     *            String
     */
    public void onMessage(ChatManager item, String uid);

    /**
     * 新消息返回时触发
     * 
     * @param uid
     *            String
     * @param friendId
     *            String
     * @param status
     *            String
     */
    public void onReceive(String uid, String friendId, String status);

    /**
     * 数据更新时触发
     * 
     * @param uid
     *            String
     * @param friendId
     *            String
     * @param status
     *            String
     */
    public void onUpdate(String uid, String friendId, String status);
}

/*
 * Keeps chat listeners grouped by a string key and fans out three kinds of events to them. Each
 * notify call starts a new thread running a task that locks listenerMap and calls the listeners
 * stored under the event's key, then those under "receive_all_message", so callbacks run off the
 * caller's thread. addListener and removeListener take the same lock, so they wait while a
 * notification is being delivered.
 */
package com.cyvaza.date.service.chat;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatEventDispatcher implements EventDispatcher {

    protected LogSink logger = LoggerFactory.getLogger(ChatEventDispatcher.class);

    /**
     * 用来存放数据更新监听对象的列表。
     * 
     * <p>
     * 为了支持多个实例分别监听某个针对象的数据变化，这里采用列表的形式进行存储。
     * </p>
     */
    protected Map<String, List<ChatListener>> listenerMap = new HashMap<String, List<ChatListener>>();

    /**
     * @return the listenerMap
     */
    public Map<String, List<ChatListener>> getListenerMap() {
        // Returns the live map, not a copy; callers that touch it must synchronize on it as well.
        return listenerMap;
    }

    public void notifyMessage(ChatManager manager, final String status) {
        // Each call spawns its own thread, so notifications from separate calls may reach
        // listeners in any order.
        Thread task = new Thread(new MessageNotifyTask(this, manager, status));
        task.start();
    }

    public void notifyReceive(String json, String input1, String input2) {
        Thread task = new Thread(new ReceiveNotifyTask(this, json, input1, input2));
        task.start();
    }

    /**
     * Does no locking itself; MessageNotifyTask calls it while holding the map's lock. A listener
     * that adds to or removes from this same list during onMessage would break the iteration.
     */
    protected void dispatchMessage(List<ChatListener> listeners,
            final ChatManager manager, final String status) {
        for (ChatListener listener : listeners) {
            listener.onMessage(manager, status);
        }
    }

    /**
     * 从数据更新监听对象列表中删除指定的对象。
     * 
     * @param listener
     *            监听对象。 key 附加key。
     * @return boolean 返回是否成功。
     */
    public boolean removeListener(ChatListener listener, String key) {
        // Returns true whenever the key has a list, even if the listener was not in it. An emptied
        // list is removed, so its key disappears from the map.
        synchronized (listenerMap) {
            List<ChatListener> listeners = listenerMap.get(key);
            if (listeners == null) {
                return false;
            } else {
                listeners.remove(listener);
                if (listeners.size() == 0) {
                    listenerMap.remove(key);
                }
                return true;
            }
        }
    }

    /**
     * 往数据更新监听对象列表中，添加一个监听对象。
     * 
     * @param listener
     *            监听对象。
     * @param key
     *            附加key。
     * @return boolean 返回是否成功。
     */
    public boolean addListener(String key, ChatListener listener) {
        // Null is rejected up front, a listener already under the key is not added twice, and the
        // result is always true.
        if (listener == null) {
            throw new RuntimeException("listener can't be null");
        }
        synchronized (listenerMap) {
            List<ChatListener> listeners = listenerMap.get(key);
            if (listeners == null) {
                listeners = new LinkedList<ChatListener>();
                listenerMap.put(key, listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            return true;
        }
    }

    /**
     * 通知监听者刷新
     * 
     * @param json
     *            String
     * @param arg0
     *            String
     * @param arg1
     *            String
     */
    public void notifyUpdate(String json, String arg0, String arg1) {
        Thread task = new Thread(new UpdateNotifyTask(this, json, arg0, arg1));
        task.start();
    }
}

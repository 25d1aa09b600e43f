/*
 * Tracks pending HTTP requests in four structures. These are a map from id to HttpParams,
 * per-listener lists of params and of ids kept at matching indexes, and an insertion-ordered id
 * list whose head getFirstRequestId returns. addRequest writes to all of them, and cancelRequest,
 * cancelByListener and clearAll remove from all of them, so they stay consistent. A request added
 * with a null listener lives only in the id map and the ordered list.
 */
package com.cyvaza.date.service.http;

import com.cyvaza.date.utils.UuidGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 该类多线程访问不安全
 *
 */
public class RequestManager {
	protected Map<UUID, HttpParams> requestsById = new HashMap<UUID, HttpParams>();

	/**
	 * The lists here and in idsByListener are index-aligned: entry i of one belongs to entry i of
	 * the other.
	 */
	protected Map<ResponseListener, List<HttpParams>> requestsByListener = new HashMap<ResponseListener, List<HttpParams>>();

	protected Map<ResponseListener, List<UUID>> idsByListener = new HashMap<ResponseListener, List<UUID>>();

	protected List<UUID> requestIds = new ArrayList<UUID>();

	protected UuidGenerator idGenerator = new UuidGenerator();

	public UUID addRequest(ResponseListener listener, HttpParams params) {
		UUID id = idGenerator.generateId();

		requestsById.put(id, params);
		if (listener != null) {
			List<HttpParams> listenerList = requestsByListener.get(listener);
			List<UUID> listenerIds = idsByListener.get(listener);
			// The two per-listener lists are created together, so checking one tells whether both
			// exist.
			if (listenerList == null) {
				listenerList = new ArrayList<HttpParams>();
				requestsByListener.put(listener, listenerList);

				listenerIds = new ArrayList<UUID>();
				idsByListener.put(listener, listenerIds);
			}

			listenerList.add(params);
			listenerIds.add(id);
		}

		// Appending keeps requestIds in arrival order, so index 0 is the oldest request still
		// pending.
		requestIds.add(id);

		return id;
	}

	public void clearAll() {
		// 将请求对象全部清空
		requestsById.clear();
		idsByListener.clear();
		requestsByListener.clear();
		requestIds.clear();
	}

	public void cancelByListener(ResponseListener listener) {
		List<HttpParams> listenerList = requestsByListener.remove(listener);
		if (listenerList != null) {
			// 将实例一并删除
			List<UUID> ids = idsByListener.remove(listener);
			// ids is non-null whenever listenerList was, since addRequest puts both maps' entries
			// in at the same time.
			for (UUID id : ids) {
				requestsById.remove(id);
			}

			requestIds.removeAll(ids);
		}
	}

	public void cancelRequest(UUID requestId) {
		HttpParams params = requestsById.remove(requestId);
		if (params != null) {
			requestIds.remove(requestId);

			// findListener scans every listener's id list, so this lookup is linear in the number
			// of pending requests.
			ResponseListener listener = findListener(requestId);
			if (listener != null) {
				List<UUID> listenerIds = idsByListener.get(listener);
				List<HttpParams> listenerList = requestsByListener.get(listener);
				// The same index is removed from both lists because addRequest appended the id and
				// its params together.
				int index = listenerIds.indexOf(requestId);
				listenerIds.remove(index);
				listenerList.remove(index);
				// Dropping an emptied listener keeps findListener from scanning dead entries and
				// lets cancelByListener treat the listener as unknown.
				if (listenerIds.isEmpty()) {
					idsByListener.remove(listener);
					requestsByListener.remove(listener);
				}
			}
		}
	}

	/**
	 * 从第一个包含value的列表中删除value, 列表变空时同时删除其键.
	 * 
	 * @return 找到并删除时返回true, 否则返回false
	 */
	protected boolean removeFromMultiMap(Map from, Object value) {
		// Iterating a copy of the keys allows from.remove(key) inside the loop without a
		// ConcurrentModificationException.
		Set<Object> keys = new HashSet(from.keySet());
		for (Object key : keys) {
			List l = (List) from.get(key);
			if (l.remove(value)) {
				if (l.size() == 0) {
					from.remove(key);
				}
				return true;
			}
		}

		return false;
	}

	public HttpParams getRequest(UUID requestId) {
		return requestsById.get(requestId);
	}

	public UUID getFirstRequestId() {
		if (requestIds.size() > 0) {
			return requestIds.get(0);
		}

		return null;
	}

	public int getRequestCount() {
		return requestIds.size();
	}

	public ResponseListener findListener(final UUID requestId) {
		// A snapshot of the keys is iterated, matching removeFromMultiMap's pattern.
		Set<ResponseListener> listeners = new HashSet(idsByListener.keySet());
		for (ResponseListener listener : listeners) {
			if (idsByListener.get(listener).contains(requestId)) {
				return listener;
			}
		}

		return null;
	}

}

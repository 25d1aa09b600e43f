/*
 * Receives the Cyan SDK's comment-count reply for one parsed page of DateCell objects and hands
 * that page to DateSearchAdapter's handler as message 11. On success the counts are copied into
 * the cells first. On failure the cells are sent unchanged, so the page still appears.
 * onRequestSucceeded casts the result to TopicsCountResp and forwards it.
 */
package com.cyvaza.date.activity.date.home;

import android.os.Message;

import com.cyvaza.date.activity.date.DateCell;
import com.sohu.cyan.android.sdk.entity.TopicCount;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicsCountResp;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CommentCountListener
    implements CyanRequestListener
{

   
    CommentCountListener(DateSearchAdapter dateSearchAdapter, List list)
    {
    	adapter = dateSearchAdapter;
    	dateCells = list;
    }

    public void onCommentsCounted(TopicsCountResp topicscountresp)
    {
    	@SuppressWarnings("rawtypes")
		Map map = topicscountresp.result;
    	DateCell dateCell;
    	// For each cell, commentCount is set from the count found under its topicId key.
    	for(Iterator<DateCell> iterator = dateCells.iterator(); iterator.hasNext(); dateCell.commentCount = ((TopicCount)map.get(dateCell.topicId)).comments )
    	{
    		// The loop's update clause runs after this body, so each cell is fetched here and then
    		// gets its count written.
    		dateCell = iterator.next();
    	}

    	Message message = adapter.handler.obtainMessage();
    	message.what = 11;
    	message.obj = dateCells;
    	adapter.handler.sendMessage(message);
    }

    @Override
    public void onRequestFailed(CyanException cyanexception)
    {
    	Message message = adapter.handler.obtainMessage();
    	message.what = 11;
    	message.obj = dateCells;
    	adapter.handler.sendMessage(message);
    }

    @Override
    public void onRequestSucceeded(Object obj)
    {
        onCommentsCounted((TopicsCountResp)obj);
    }
    
    final DateSearchAdapter adapter;
    final List dateCells;
}

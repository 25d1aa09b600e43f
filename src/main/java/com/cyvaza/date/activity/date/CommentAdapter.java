/*
 * Feeds a ListView either with comments or, while showPlaceholder is set, with one hidden
 * placeholder row. createCommentView inflates a row and keeps its holder in the default tag. A
 * second tag, keyed by is_comment_for_null, marks the row's kind, so getView rebuilds a recycled
 * view of the other kind instead of reusing it. bindComment fills in the avatar, relative time,
 * nickname and text, and installs OpenProfileListener, which reads context and userService from
 * this adapter.
 */
package com.cyvaza.date.activity.date;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.ImageLoader;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter
{
	static class CommentViewHolder
	{
		ImageView avatarImage;

		TextView nickText;

		TextView timeText;

		TextView contentText;
	}

	Context context;

	private List<Comment> comments;

	/**
	 * Starts true, so the list shows a single hidden row until a setter clears the flag; setEmpty,
	 * setShowFooter and setHasMore all write this same flag.
	 */
	private boolean showPlaceholder;

	/**
	 * Read by OpenProfileListener so that it does not open the current user's own profile.
	 */
	UserManager userService;

	private ImageLoader imageLoader;

	public CommentAdapter(Context context)
	{
		this.comments = new ArrayList<Comment>();
		this.showPlaceholder = true;
		this.context = context;
		this.imageLoader = new ImageLoader(context);
		this.userService = ServiceManager.getInstance(context).getAccountManager();
	}

	private View createCommentView(Comment comment)
	{
		View commentView = View.inflate(context, R.layout.item_comments_layout, null);
		CommentViewHolder holder = new CommentViewHolder();
		holder.avatarImage = (ImageView) commentView.findViewById(R.id.comment_head_img);
		// The avatar starts with a listener that does nothing; bindComment replaces it with a
		// profile listener.
		holder.avatarImage.setOnClickListener(new EmptyClickListener(this));
		holder.nickText = (TextView) commentView.findViewById(R.id.comment_nick_name);
		holder.timeText = (TextView) commentView.findViewById(R.id.comment_create_time);
		holder.contentText = (TextView) commentView.findViewById(R.id.comment_content);
		commentView.setTag(holder);
		return commentView;
	}

	private void hideView(View convertView)
	{
		convertView.setVisibility(View.GONE);
	}

	private void bindComment(CommentViewHolder holder, Comment comment)
	{
		// Sets the default avatar before asking the loader for the commenter's image, so recycled
		// rows start from the default.
		holder.avatarImage.setImageResource(R.drawable.icon_default_male);
		this.imageLoader.displayImage(holder.avatarImage, comment.passport.img_url);
		holder.timeText.setText(DateUtil.getRelativeTime(context, comment.create_time));
		holder.nickText.setText(comment.passport.nickname);
		String contentHtml = comment.content;
		// When the comment has nested comments, the author of the first one is named as the reply
		// target; for example, text "hi" replying to "nick" becomes "回复 nick：hi".
		if (comment.comments != null &&
				comment.comments.size()>0) {
			contentHtml = "回复 "+comment.comments.get(0).passport.nickname + "："+comment.content;
		}
		SpannableString content = ServiceManager.getInstance(context).getChatManager().toSpannable(contentHtml);
		holder.contentText.setText(content);
		// 查看对方资料
		holder.avatarImage.setOnClickListener(new OpenProfileListener(this, comment));
	}

	public List<Comment> getComments()
	{
		return comments;
	}

	public void setComments(List<Comment> comments)
	{
		this.comments = comments;
	}

	public void setShowPlaceholder(boolean showPlaceholder)
	{
		this.showPlaceholder = showPlaceholder;
	}

	public List<Comment> getItems()
	{
		return getComments();
	}

	public void setItems(List<Comment> comments)
	{
		setComments(comments);
	}

	public void appendItems(List<Comment> more)
	{
		// Appends to the list in place, which is the caller's own list if setComments was used;
		// the list is not redrawn.
		this.comments.addAll(more);
	}

	public void setEmpty(boolean empty)
	{
		setShowPlaceholder(empty);
	}

	public void setShowFooter(boolean showFooter)
	{
		setShowPlaceholder(showFooter);
	}

	public void setHasMore(boolean hasMore)
	{
		setShowPlaceholder(hasMore);
	}

	@Override
	public int getCount()
	{
		// While the placeholder flag is set, the count is 1 whatever the comments hold.
		return this.showPlaceholder ? 1 : this.comments.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.comments.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Kind tag 0 marks a placeholder view and 1 a comment view. Because placeholder views are
		// set to GONE, reusing one for a comment would leave that comment hidden, so a view of the
		// wrong kind is always rebuilt.
		if (showPlaceholder)
		{
			if (convertView == null)
			{
				convertView = this.createCommentView(null);
				convertView.setTag(R.id.is_comment_for_null, 0);
			}
			else
			{
				// 不是同样的view
				if ((Integer) convertView.getTag(R.id.is_comment_for_null) != 0)
				{
					convertView = this.createCommentView(null);
					convertView.setTag(R.id.is_comment_for_null, 0);
				}
			}
			// Hidden, so the list looks empty while still having one row.
			hideView(convertView);

		}
		else
		{
			Comment comment = this.comments.get(position);
			if (convertView == null)
			{
				convertView = this.createCommentView(comment);
				convertView.setTag(R.id.is_comment_for_null, 1);
			}
			else
			{
				if ((Integer) convertView.getTag(R.id.is_comment_for_null) != 1)
				{
					convertView = this.createCommentView(comment);
					convertView.setTag(R.id.is_comment_for_null, 1);
				}
			}
			// The holder is in the default tag, apart from the keyed kind tag.
			CommentViewHolder holder = (CommentViewHolder) convertView.getTag();
			this.bindComment(holder, comment);
		}
		return convertView;
	}
}

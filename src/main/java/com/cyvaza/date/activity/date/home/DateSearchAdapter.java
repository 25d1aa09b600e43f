/*
 * Backs a paged list of date postings. requestDateList builds a GET query, and onReponse parses
 * the reply with parseDateList, which also asks CyanSdk for comment counts. Each page reaches
 * AdapterHandler as message 11, either directly when it is empty or through CommentCountListener,
 * and is appended to dateCells or replaces them while reloading. Voice notes are downloaded by
 * VoiceDownloadCallback and played on one shared MediaPlayer, with playingPosition and each cell's
 * playing flag marking the active row. Connection-error and network-restored events from the
 * EventBus become messages -1 and 101.
 */
package com.cyvaza.date.activity.date.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.date.R;
import com.cyvaza.date.activity.date.DateCell;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.file.FileManager;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.location.LocationProvider;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.FileDownloader;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.widget.XListView;
import com.sohu.cyan.android.sdk.api.CyanSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateSearchAdapter extends BaseAdapter implements View.OnClickListener,EventListener,ResponseListener
{
	protected Activity activity;
	protected LogSink logger = LoggerFactory.getLogger(getClass());
	/**
	 * Rows shown by the list. Pages are appended only in AdapterHandler; refresh clears the list
	 * at once, and reload clears it when the next page arrives.
	 */
	protected List<DateCell> dateCells = new ArrayList<DateCell>();
	/**
	 * An AdapterHandler built in the constructor, so it is bound to the Looper of the thread that
	 * creates the adapter. Response and event results pass through it before they touch dateCells.
	 */
	protected Handler handler;
	protected HttpEngine requestSender;
	protected EventBus eventBus;
	protected LocationProvider locationManager;
	protected DateListFragment listener;
	protected ImageLoader imageLoader;
	protected FileManager fileManager;
	protected String activityType;
	protected String extraQuery;  //额外的搜索条件
	
	/**
	 * Set true by loadNextPage. Cleared when a page comes back empty or when pageNo equals
	 * totalPages.
	 */
	protected boolean hasMore = true;
	private String sexLimit;
	private XListView listView;
	protected boolean loadingStopped;
	/**
	 * Set by message -1. Cleared by loadNextPage, which also restarts the image loader, or by
	 * message 101, which also steps pageNo back.
	 */
	protected boolean connectionFailed;
	protected UserManager userManager;
	/**
	 * Token returned by uploadFile for the latest list request. onReponse drops any reply whose
	 * tag does not equal it, and message -1 sets it to null.
	 */
	protected Object pendingRequest;
	/**
	 * Pre-incremented by requestDateList, then overwritten with the server's curpage in
	 * parseDateList. A value of 0 makes the next request ask for page 1.
	 */
	protected int pageNo = 0;
	protected int pageSize = 30;
	protected int totalPages = 0;
	protected int totalRecords = 0;
	protected String searchType;
	protected String channelId;
	protected boolean reloading = false;
	/**
	 * Topic keys for every page parsed since the last reload or refresh. The whole accumulated
	 * list goes to getCommentCount each time.
	 */
	private List<String> commentIds = new ArrayList<String>();
	
	/**
	 * These icons are decoded on first use and then reused for every row with the same goods type.
	 */
	protected Bitmap eatIcon;
	protected Bitmap movieIcon;
	protected Bitmap movieIconAlt;
	protected Bitmap coffeeIcon;
	protected Bitmap giftIcon;
	private Bitmap dianpingIcon;
	
	/**
	 * Gets its services from ServiceManager and registers for two events on the error reporter.
	 * onEvent turns those events into handler messages.
	 */
	public DateSearchAdapter(Activity activity) 
	{
		super();
		handler = new AdapterHandler();
		this.activity = activity;
		requestSender = ServiceManager.getInstance(activity).getHttpRequester();
		eventBus = ServiceManager.getInstance(activity).getErrorReporter();
		userManager = ServiceManager.getInstance(activity).getAccountManager();
		fileManager = ServiceManager.getInstance(activity).getFileStore();
		locationManager = ServiceManager.getInstance(activity).getDataStore();
        imageLoader = new ImageLoader(activity);
        imageLoader.setResources(activity.getResources());
        ServiceManager.getInstance(activity).getErrorReporter().addListener(this,"com.cyvaza.date.http.ConnectionError");
        ServiceManager.getInstance(activity).getErrorReporter().addListener(this, "NETWORK_CONNECTION_ON");
	}

	/**
	 * Fills a possibly recycled row from dateCells at position. Each optional view gets an
	 * explicit visibility, so nothing carries over from the row the view showed before.
	 */
	private void bindItemView(ViewHolder holder, int position)
	{	
		final DateCell cell = dateCells.get(position);
		Bitmap goodsIcon = null;
		holder.headImage.setImageResource(R.drawable.icon_loading_img);
		imageLoader.setLoadMode(4);
		imageLoader.displayImage(holder.headImage, cell.avatar);
		holder.commentCount.setText(cell.commentCount + activity.getResources().getString(R.string.date_list_comment_string));
		// Each known goods code picks a lazily decoded icon. Codes 211 and 204 both use the movie
		// drawable, each cached in its own field, and any unknown code falls back to the eat icon.
		if(cell.goodsType.equals("202"))
		{
			if(eatIcon == null)
			{
				eatIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_date_item_eat);
			}
			goodsIcon = eatIcon;
		}
		else if(cell.goodsType.equals("205"))
		{
			if(coffeeIcon == null)
			{
				coffeeIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_date_item_coffee);
			}
			goodsIcon = coffeeIcon;
		}
		else if(cell.goodsType.equals("211"))
		{
			if(movieIcon == null)
			{
				movieIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_date_item_movie);
			}
			goodsIcon = movieIcon;
		}
		else if(cell.goodsType.equals("204"))
		{
			if(movieIconAlt == null)
			{
				movieIconAlt = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_date_item_movie);
			}
			goodsIcon = movieIconAlt;
		}
		else if(cell.goodsType.equals("207"))
		{
			if(giftIcon == null)
			{
				giftIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_date_item_gift);
			}
			goodsIcon = giftIcon;
		}
		else if("212".equals(cell.goodsType))
		{
			
			if(dianpingIcon == null)
			{
				dianpingIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_date_item_dianping);
			}
			goodsIcon = dianpingIcon;
		}
		else //容错，默认图片
		{
			if(eatIcon == null)
			{
				eatIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_date_item_eat);
			}
			goodsIcon = eatIcon;
		}
		holder.typeIcon.setImageBitmap(goodsIcon);
		
		holder.nickName.setText(cell.nickname);
		if (TextUtils.isEmpty(cell.text))
		{
			holder.noteText.setVisibility(View.GONE);
		}
		else
		{
			holder.noteText.setVisibility(View.VISIBLE);
			holder.noteText.setText(cell.text);
		}
		//212类型的价格使用单独的格式
		if("212".equals(cell.goodsType))
		{
			// For code 212 the price is inserted into a format string. Every other code gets the
			// currency symbol prefixed, for example "¥" + "50".
			holder.priceText.setText(String.format(activity.getString(R.string.date_dianping_goods_money), cell.price));
		}
		else
			holder.priceText.setText(activity.getString(R.string.rmb_symbol) + cell.price);
		//礼物约会不显示距离
		holder.distanceText.setText(CommonUtils2.formatDistance(cell.dist, activity));
		holder.commodityName.setText(cell.goodsName);
		holder.endTime.setText(DateUtil.getRemainingTime(activity, cell.finishTime));
		// The tag lets onClick find this row's cell when the avatar is tapped.
		holder.headImage.setTag(cell);
		holder.headImage.setOnClickListener(this);
		
		// The default head image for responders is picked by the publisher's sex ("0" or not).
		// It is set before any responder avatar loads.
		if("0".equals(cell.sex))
		{
			holder.firstHead.setImageResource(R.drawable.icon_default_female);
			holder.secondHead.setImageResource(R.drawable.icon_default_female);
			holder.thirdHead.setImageResource(R.drawable.icon_default_female);
		}
		else 
		{
			holder.firstHead.setImageResource(R.drawable.icon_default_male);
			holder.secondHead.setImageResource(R.drawable.icon_default_male);
			holder.thirdHead.setImageResource(R.drawable.icon_default_male);
		}
		List<DateCell> dtResponses = cell.responses;
		// Up to three responder avatars are shown, and the count appears only above three. For
		// example, 5 responses show three heads and a red "5"; 2 responses show two heads and no
		// count.
		if(dtResponses.size() >= 3)
		{
			holder.firstHead.setVisibility(View.VISIBLE);
			holder.secondHead.setVisibility(View.VISIBLE);
			holder.thirdHead.setVisibility(View.VISIBLE);
			imageLoader.displayImage(holder.firstHead, dtResponses.get(0).avatar);
			imageLoader.displayImage(holder.secondHead, dtResponses.get(1).avatar);
			imageLoader.displayImage(holder.thirdHead, dtResponses.get(2).avatar);
			if(dtResponses.size() > 3)
			{
				holder.responseCount.setVisibility(View.VISIBLE);
				Spanned sp;
				// The size is wrapped in a red font tag, placed into the localized format string,
				// and rendered by Html.fromHtml.
				String text1="<font color='#cc0000'>" + dtResponses.size() + "</font>";
				String finalText = String.format(activity.getString(R.string.owner_date_people_number),text1);
				sp = Html.fromHtml(finalText, null, null);
				holder.responseCount.setText(sp);
			}
			else
			{
				holder.responseCount.setVisibility(View.GONE);
			}
		}
		else
		{
			if(dtResponses.size() > 1)
			{
				holder.firstHead.setVisibility(View.VISIBLE);
				holder.secondHead.setVisibility(View.VISIBLE);
				holder.thirdHead.setVisibility(View.GONE);
				imageLoader.displayImage(holder.firstHead, dtResponses.get(0).avatar);
				imageLoader.displayImage(holder.secondHead, dtResponses.get(1).avatar);
				holder.responseCount.setVisibility(View.GONE);
			}
			else if(dtResponses.size()  > 0)
			{
				holder.firstHead.setVisibility(View.VISIBLE);
				holder.secondHead.setVisibility(View.GONE);
				holder.thirdHead.setVisibility(View.GONE);
				imageLoader.displayImage(holder.firstHead, dtResponses.get(0).avatar);
				holder.responseCount.setVisibility(View.GONE);
			}
			else
			{
				holder.firstHead.setVisibility(View.GONE);
				holder.secondHead.setVisibility(View.GONE);
				holder.thirdHead.setVisibility(View.GONE);
				holder.responseCount.setVisibility(View.GONE);
			}
		}
		if("0".equals(cell.declType))
		{
			holder.voiceLayout.setVisibility(View.GONE);
		}
		else if("1".equals(cell.declType))
		{
			// The animation runs only on the row whose stored position matches playingPosition and
			// whose playing flag is set. Every other row stops and hides it, so a recycled view cannot keep
			// animating.
			if(position == playingPosition && cell.playing)
			{
				holder.playAnimation.setVisibility(View.VISIBLE);
				AnimationDrawable animationDrawable=(AnimationDrawable)holder.playAnimation.getBackground();
				animationDrawable.start();
			}
			else
			{
				AnimationDrawable animationDrawable=(AnimationDrawable)holder.playAnimation.getBackground();
				if(animationDrawable.isRunning())
				{
					animationDrawable.stop();
				}
				holder.playAnimation.setVisibility(View.GONE);
			}
			holder.voiceLayout.setVisibility(View.VISIBLE);
			// voiceTime stays null until VoiceDownloadCallback stores the clip length after
			// playback starts.
			if(cell.voiceTime == null)
			{
				holder.voiceTime.setVisibility(View.GONE);
			}
			else
			{
				holder.voiceTime.setVisibility(View.VISIBLE);
				holder.voiceTime.setText(cell.voiceTime + "\"");
			}
			holder.playVoiceLayout.setOnClickListener(this);
			// The stored position lets onClick compare this cell with playingPosition and index
			// dateCells for it.
			cell.position = position;
			holder.playVoiceLayout.setTag(cell);
		}
	}
	
	/**
	 * Built once per inflated view in createItemView and kept as the view's tag, so getView skips
	 * findViewById for recycled rows.
	 */
	class ViewHolder
	{
		ImageView headImage;  //头像
		TextView nickName;   //昵称
		TextView commodityName;  //活动名称
		ImageView typeIcon;
		TextView priceText;  //价格
		TextView distanceText; //距离
		TextView noteText;   //说明
		TextView commentCount; //评论数量
		TextView responseCount;   //回应数量
		TextView endTime;   //约会有效期
		ImageView firstHead;
		ImageView secondHead;
		ImageView thirdHead;
		RelativeLayout voiceLayout;
		ImageView unlistenedIcon;
		TextView voiceTime;
		ImageView playAnimation;
		RelativeLayout playVoiceLayout;
	}
	
	//解析约会列表
	private List<DateCell> parseDateList(String json)
	{
		List<DateCell> dtcs = new ArrayList<DateCell>();
		try
		{
			JSONObject jsonResponse = new JSONObject(json);
			// Only status 1 is read as success. Any other status, or a missing one, leaves the
			// page fields untouched.
			if(jsonResponse.has("status") && jsonResponse.getInt("status") == 1)
			{
				JSONObject data = JsonUtils.getJSONObject(jsonResponse, "data");
				totalPages = JsonUtils.toInt(JsonUtils.getString(data, "pages"));
				totalRecords = JsonUtils.toInt(JsonUtils.getString(data, "records"));
				pageNo = JsonUtils.toInt(JsonUtils.getString(data, "curpage"));
				JSONArray details = JsonUtils.getJSONArray(data, "detail");
				if(details.length() > 0)
				{
					for(int i = 0; i < details.length(); i++)
					{
						DateCell dateCell = new DateCell();
						JSONObject cell = details.getJSONObject(i);
						dateCell.uid = JsonUtils.getString(cell, "publishUid");
						dateCell.nickname = JsonUtils.getString(cell, "pubilshNickName");
						dateCell.avatar = JsonUtils.getString(cell, "publishUserAvatar");
						dateCell.sex = JsonUtils.getString(cell, "publishUserSex");
						
			            dateCell.dateType = JsonUtils.toInt(JsonUtils.getString(cell, "dateMainType"));
			            dateCell.dateId = JsonUtils.getString(cell, "dateId");
			            //查询评论数量用的commentId
			            String commentId = "";
			            // Builds the key for the comment-count lookup. For example, dateId 123
			            // with dateMainType 0 gives "m_123", and any other type gives "g_123".
			            // CommentCountListener reads counts by this same topicId key.
			            if(dateCell.dateType == 0)
			            {
			            	commentId = "m_" + dateCell.dateId;
			            }
			            else
			            {
			            	commentId = "g_" + dateCell.dateId;

			            }
			            dateCell.topicId = commentId;
			            dateCell.finishTime = JsonUtils.getString(cell, "dateFinishTime");
			            dateCell.goodsType = JsonUtils.getString(cell, "goodsType");
			            // Goods type 207 gets an empty distance whatever the server sends.
			            if(!dateCell.goodsType.equals("207"))
			            {
			            	dateCell.dist = JsonUtils.getString(cell, "dateDist");
			            }
			            else
			            {
			            	//礼物约会没有距离
			            	dateCell.dist = "";   
			            }
			            dateCell.online = JsonUtils.toInt(JsonUtils.getString(cell, "publishIsOnline"));
			            dateCell.goodsName = JsonUtils.getString(cell, "goodsName");
			            dateCell.dateSubType = JsonUtils.toInt(JsonUtils.getString(cell, "dateSubType"));
			            dateCell.price = JsonUtils.getString(cell, "datePrice");
			            dateCell.declType = JsonUtils.getString(cell, "declType");  //类型（0:文字，1:声音）
			            JSONObject decl = JsonUtils.getJSONObject(cell, "decl" );
			            // Only the fields that match declType are read: text for "0", voiceId and
			            // voiceUrl for "1".
			            if(decl != null)
			            {
			              if("0".equals(dateCell.declType))
			              {
			            	  dateCell.text = JsonUtils.getString(decl, "text");//内容
			              }
			              else if("1".equals(dateCell.declType ))
			              {
			            	  dateCell.voiceId = JsonUtils.getString(decl, "voiceId");
			            	  dateCell.voiceUrl = JsonUtils.getString(decl, "voiceUrl");   //语音地址
			              }
			            }
						JSONArray dateResponses = JsonUtils.getJSONArray(cell, "dateResponse");
						List<DateCell> dateResponsesList = new ArrayList<DateCell>();
						for(int j = 0; j < dateResponses.length(); j++)
						{
							JSONObject dateResponse = JsonUtils.getArrayItem(dateResponses, j);
							DateCell dcResponse = new DateCell();
							dcResponse.uid = JsonUtils.getString(dateResponse, "uid");
							dcResponse.sex = JsonUtils.getString(dateResponse, "sex");
							dcResponse.avatar = JsonUtils.getString(dateResponse, "avatar");
							dateResponsesList.add(dcResponse);
						}
						// The count is the array length, so it always matches the size of the
						// responses list.
						dateCell.responseCount = dateResponses.length();
						dateCell.responses = dateResponsesList;
						dtcs.add(dateCell);
						commentIds.add(commentId);
					}
					if(commentIds.size() > 0)
					{
						//获取搜狐评论数量
						CyanSdk sdk = CyanSdk.getInstance(activity);
						// The request carries every key in commentIds, not only this page's keys.
						// CommentCountListener writes counts into dtcs alone and then posts it as
						// message 11.
						sdk.getCommentCount(commentIds, null, null, new CommentCountListener(this,dtcs));
					}
				}
			}
		}
		catch (JSONException e)
		{
			logger.error("parse date search",e);
		}
		return dtcs;
	}
	
	/**
	 * Index into dateCells of the row whose voice note is active. It starts at 0, so users must
	 * check the playing flag too.
	 */
	int playingPosition;
	private MediaPlayer mediaPlayer;
	/**
	 * When playback ends, it clears the playing flag of the row at playingPosition if that index
	 * is still in range, since the list may have shrunk, and then redraws so the animation stops.
	 */
	class PlayCompletionListener implements MediaPlayer.OnCompletionListener
	{

		@Override
		public void onCompletion(MediaPlayer mp)
		{
			logger.info("Voice play completion");
			if(dateCells.size() > playingPosition)
			{
				dateCells.get(playingPosition).playing = false;
			}
			notifyDataSetChanged();
		}
		
	}
	private PlayCompletionListener completionListener;

	/**
	 * Plays a local audio file on the shared player and returns its duration in milliseconds. If
	 * any caught exception happens before getDuration, it logs the error and returns 0.
	 */
	final int playVoice(String path)
	{
		if(mediaPlayer == null)
		{
			mediaPlayer = new MediaPlayer();
		}
		int duration = 0;
		FileInputStream inputStream = null;
		try
		{
			// reset returns a reused player to the idle state, which setDataSource requires. The
			// player is created here again after stopVoice has released it.
			mediaPlayer.reset();
			File path1 = new File(path);
			inputStream = new FileInputStream(path1);
			mediaPlayer.setDataSource(inputStream.getFD()); // 選取來源
			mediaPlayer.prepare();
			duration = mediaPlayer.getDuration();
			// The completion listener clears playing at whatever playingPosition holds when playback
			// ends.
			completionListener = new PlayCompletionListener();
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.start();
		}
		catch (IllegalArgumentException e)
		{
			logger.error("play audio error : ", e);
		}
		catch (IllegalStateException e)
		{
			logger.error("play audio error : ", e);
		}
		catch (IOException e)
		{
			logger.error("play audio error : ", e);
		}
		finally
		{
			// Closing the stream here is allowed because the player no longer needs the descriptor
			// once setDataSource has returned.
			CommonUtils2.closeQuietly(inputStream);
		}
		return duration;
	}

	/**
	 * Builds a query such as "a_t=x&s_t=y&sex_limit=z&pageSize=30&pageNo=1&c_id=c". With an extra
	 * query it adds that query and findWay=0 and sends no location. Otherwise it adds findWay=1
	 * and a location as longitude,latitude.
	 */
	private void requestDateList()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("a_t=").append(activityType);
		builder.append("&s_t=").append(searchType);
		builder.append("&sex_limit=").append(sexLimit);
		builder.append("&pageSize=").append(pageSize);
		builder.append("&pageNo=").append(++pageNo);
		builder.append("&c_id=").append(channelId);
		//使用额外查询条件，用于特定的搜索
		if(extraQuery != null && !extraQuery.equals(""))
		{
			builder.append("&").append(extraQuery);
			builder.append("&findWay=0");
		}
		else
		{
			builder.append("&findWay=1");
			if(locationManager != null && locationManager.getLocation() != null)
			{
				BDLocation location = locationManager.getLocation();
				builder.append("&location=").append(location.getLongitude()).append(",").append(location.getLatitude());
			}
			else
			{
				// Without a located fix, falls back to the current user's longitude then latitude fields.
				builder.append("&location=").append(userManager.getCurrentUser().longitude)
				.append(",").append(userManager.getCurrentUser().latitude);
			}
		}
		// The endpoint and the query go as two strings in a GET request. The returned token is
		// kept so onReponse can match the reply.
		pendingRequest =  requestSender.uploadFile(this,new String[]
				{"SearchPublishActiveMember?",builder.toString()}, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL","GET");
	}
	/**
	 * 生成item画面
	 * */
	protected View createItemView(ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the ListView attaches the row itself.
		View itemView = inflater.inflate(R.layout.item_date_search_default_list, parent,false);
		ViewHolder holder = new ViewHolder();
		holder.headImage = (ImageView)itemView.findViewById(R.id.img_head);
		holder.nickName = (TextView)itemView.findViewById(R.id.text_nick_name);
		holder.commodityName = (TextView)itemView.findViewById(R.id.tv_commodity_name);
		holder.typeIcon = (ImageView)itemView.findViewById(R.id.img_date_type);
		holder.priceText = (TextView)itemView.findViewById(R.id.tv_price);
		holder.distanceText = (TextView)itemView.findViewById(R.id.tv_distance);
		holder.noteText = (TextView)itemView.findViewById(R.id.tv_date_note);
		holder.responseCount = (TextView)itemView.findViewById(R.id.tv_response_count);
		holder.commentCount = (TextView)itemView.findViewById(R.id.tv_date_comment_count);
		holder.endTime = (TextView)itemView.findViewById(R.id.tv_date_end_time);
		holder.firstHead = (ImageView)itemView.findViewById(R.id.iv_first_head);
		holder.secondHead = (ImageView)itemView.findViewById(R.id.iv_second_head);
		holder.thirdHead = (ImageView)itemView.findViewById(R.id.iv_third_head);
		holder.voiceLayout = (RelativeLayout)itemView.findViewById(R.id.rl_voice);
		holder.unlistenedIcon = (ImageView)itemView.findViewById(R.id.icon_not_listen);
		holder.voiceTime = (TextView)itemView.findViewById(R.id.tv_voice_time);
		holder.playAnimation = (ImageView)itemView.findViewById(R.id.iv_play_animation);
		holder.playVoiceLayout = (RelativeLayout)itemView.findViewById(R.id.rl_play_voice);
		itemView.setTag(holder);
		return itemView;
	}
	
	public DateCell getDateCell(int position)
	{
		return dateCells.get(position);
	}
	
	/**
	 * Returns the live list, so changes made through it show up in the adapter.
	 */
	public List<DateCell> getDateCells()
	{
		return dateCells;
	}
	
	public void setListener(DateListFragment df)
	{
		listener = df;
	}
	

	public void setListView(XListView lvDates)
	{
		listView = lvDates;
	}


	/**
	 * Maps the two events registered in the constructor to messages -1 and 101. The state changes
	 * therefore run on the handler's thread.
	 */
	@Override
	public void onEvent(Object paramObject, String paramString)
	{
		if(paramString.equals("com.cyvaza.date.http.ConnectionError"))
		{
			handler.sendMessage( handler.obtainMessage(-1));
		}
		if(paramString.equals("NETWORK_CONNECTION_ON"))
		{
			handler.sendMessage(handler.obtainMessage(101));
		}
	}

	@SuppressLint("HandlerLeak")
	class AdapterHandler extends Handler
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Nulling pendingRequest means a late reply to the failed request no longer matches in
			// onReponse.
			case -1://网络链接失败
				connectionFailed = true;
				listener.finishLoading();
				pendingRequest = null;
				notifyDataSetChanged();
				break;
			case 11://接受到更新的Dates
				// The cells come either from CommentCountListener or from onReponse for an empty
				// page. A non-empty page on its last page, such as curpage 3 of 3, also clears
				// hasMore.
				List<DateCell> cells = (List<DateCell>) msg.obj;
				if(cells.size() == 0)   //加载后返回空
				{
						hasMore = false;
						if(reloading)
						{
							dateCells.clear();
						}
					}
					else
					{
						hasMore = true;
						if(pageNo == totalPages)
						{
							hasMore = false;
						}
						if(reloading)   //重新加载时先清空
						{
							dateCells.clear();
						}
						dateCells.addAll(cells);
				}
					// The fragment is notified after every page, whether or not rows were added,
					// so its footer and empty tip match dateCells.
					reloading = false;
					listener.serverError = false;
					listener.finishLoading();
					listener.updateFooterState();
					if(dateCells.size() > 0)
					{
						//隐藏空视图
						listener.showEmptyTip(false);
					}
					else
					{
						//显示空视图
						listener.showEmptyTip(true);
					}
					
					notifyDataSetChanged();
				break;
			case 101:  //网络重新恢复
				// If a failure was recorded, pageNo steps back so the next pre-increment asks for
				// the same page again. For example, a failed request for page 3 leaves pageNo at
				// 3, this makes it 2, and the retry asks for page 3.
				boolean requestFailed = connectionFailed;
				connectionFailed = false;
				listener.finishLoading();
				if(requestFailed)
				{
					pageNo--;
				}
				break;
			default:
				break;
			}
		}
	
	}
	
	 public void setActivityType(String type)
	 {
	     this.activityType = type;
	 }

    /**
     * Passing false redraws rows so that images loaded during the pause are shown.
     */
    public void setPaused(boolean flag)
    {
    	imageLoader.setPaused(flag);    //设置imageLoader是否进入暂停状态
        if(!flag)  //如果从paused中退出，更新UI以显示已经加载的图片
        {
            notifyDataSetChanged();
        }
    }

    public void resetLoading()
    {
        loadingStopped = false;
        imageLoader.resume();
        notifyDataSetChanged();
    }

    public void setSearchType(String type)
    {
        searchType = type;
    }

	/**
	 * Keeps the current rows visible until the first page arrives, when the reloading flag makes
	 * AdapterHandler clear them. refresh instead clears them at once and also stops any voice.
	 */
	public void reload()
	{
		reloading = true;
		if(commentIds != null && commentIds.size() > 0)
		{
			commentIds.clear();
		}
		pageNo = 0;  //设置PageNo为0，这样loadNextpage才会加载第一页
		loadNextPage();
	}

	public void setExtraQuery(String query)
	{
		this.extraQuery = query;
	}
	public void refresh()
	{
		//清空数据列表
		dateCells.clear();
		if(commentIds != null && commentIds.size() > 0)
		{
			commentIds.clear();
		}
		notifyDataSetChanged();
		pageNo = 0;  //设置PageNo为0，这样loadNextpage才会加载第一页
		loadNextPage();
		stopVoice();
	}

	 public void setChannelId(String channelId)
	 {
	        this.channelId = channelId;
	 }

	/**
	 * hasMore is raised before each request. It is lowered again only when a page reports the end.
	 */
	public void loadNextPage()
	{
        hasMore = true;
        if(connectionFailed)   //连接失败后，自动加载时，重新开始加载UI界面
        {
        	imageLoader.restart();
            connectionFailed = false;
        }
        requestDateList();
	}

	public void setSexLimit(String sexLimit) {
		this.sexLimit = sexLimit;
	}

	public boolean hasMore()
	{
		return hasMore;
	}
	
	/**
	 * Releases the player completely, so the next playVoice creates a new one. It redraws only if
	 * the active row was actually marked playing.
	 */
	public void stopVoice()
	{
		if(mediaPlayer != null)
		{
			if(mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// The bounds check covers a list that has shrunk since playback started.
		if(dateCells.size() > playingPosition && dateCells.get(playingPosition).playing)
		{
			dateCells.get(playingPosition).playing = false;
			notifyDataSetChanged();
		}
	}

	//--------------------------------------
	//以下是实现BaseAdapter的内容
	//--------------------------------------
	@Override
	public int getCount()
	{
		return dateCells.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getDateCell(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is used as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = createItemView(parent);
		}
		// The holder comes from the tag that createItemView set, whether the view is new or
		// recycled.
		bindItemView((ViewHolder) convertView.getTag(), position);
		
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		// Both clickable views get their DateCell as a tag in bindItemView, and the view id picks
		// the action.
		DateCell cell = (DateCell) v.getTag();
		switch (v.getId())
		{
		case R.id.img_head:
			listener.openUserHome(cell);
			break;
		case R.id.rl_play_voice:
			// A tap on the row that is already marked playing is ignored, so the same clip does not
			// restart. Any other row starts a download, and playback begins when it completes.
			if(!(cell.position == playingPosition && cell.playing))
			{
				StatisticsReporter.report(activity, "DateExplainPlay", activity.getString(R.string.DateExplainPlay));
				stopVoice();
				playingPosition = cell.position;
				// The row is marked playing and listened before the download, so redraws show its
				// animation while the clip downloads. VoiceDownloadCallback starts playback when
				// the download completes.
				dateCells.get(playingPosition).playing = true;
				dateCells.get(playingPosition).listened = true;
				FileDownloader.download(activity, cell.voiceUrl, new VoiceDownloadCallback(this));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onReponse(Object requestTag, String response)
	{
		 // Replies to older or failed requests fail this check and are dropped.
		 if(requestTag.equals(pendingRequest))
	     {
	            List<DateCell> list = parseDateList(response);
	            //非空结果由评论数量回调发送
	            if(list == null || list.size() == 0)
	            {
	                Message message = handler.obtainMessage();
	                message.what = 11;
	                message.obj = list;
	                handler.sendMessage(message);
	            }
	     }
	}
}

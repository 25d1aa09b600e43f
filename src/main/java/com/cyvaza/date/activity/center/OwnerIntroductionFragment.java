/*
 * Shows a user's profile details. onCreate gets the account and error-reporting services,
 * onCreateView inflates the layout and binds every field view, and onActivityCreated builds the
 * data access object that posts its results to the shared handler. initData and reloadUserInfo
 * show a loading dialog and request the profile for uid, which is replaced by the signed-in user's
 * id when isOwner is true; initEvent fills the views once from the cached current user. Tapping
 * the note opens an editor, and edit results come back through onActivityResult under request
 * codes 1001 and 3007.
 */
package com.cyvaza.date.activity.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.StringUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * Listens for the connection-error event only between onResume and onPause, and passes it on to
 * its handler as message -1.
 */
@SuppressLint("HandlerLeak")
public class OwnerIntroductionFragment extends BaseFragment implements View.OnClickListener, EventListener {

    private LogSink logger = LoggerFactory.getLogger(getClass());
	/**
	 * Created in onActivityCreated, so initData and reloadUserInfo must not run before that
	 * callback.
	 */
	private OwnerDataAccess dataAccess;
	
	UserManager userInfoService;
	
	private ViewGroup rootView;
	protected TextView telnumText; // 手机号
	protected TextView addressText; // 所在城市
	protected TextView educationText; // 学历
	protected TextView friendGoalText; // 交友目标
	protected TextView workText; // 职业
	protected TextView incomeText; // 月薪
	protected TextView marriageText; // 婚姻状况
	protected TextView haveChildrenText; // 是否有孩子
	protected TextView havePetText; // 是否有宠物
	protected TextView beliefText; // 信仰
	protected TextView eatHabitText; // 饮食习惯
	protected TextView smokeText; // 吸烟
	protected TextView potationText; // 饮酒
	private TextView spaceDoText; // 空闲时间做的事
	private EmojiconTextView noteText; // 个人说明
	private TextView favoriteText; // 爱好
	private TextView notDoText; // 不能做的事
	private TextView friendTypeText; // 择友标准
	private Context context;
	/**
	 * Starts empty and is replaced by the not-filled resource text at the start of each
	 * showUserInfo call, before any field uses it.
	 */
	private String emptyText = "";
	/**
	 * Cleared after initEvent first fills the views, so later initEvent calls leave them alone.
	 */
	private boolean firstLoad = true;
	private ImageView progressTop;
	private TextView progressText;
	protected TextView idText; // 用户id
	protected TextView birthText;
	protected TextView xzText;
	protected TextView schoolText;
	
	/**
	 * When true, uid is overwritten with the signed-in user's id before each load; both values are
	 * saved and restored with the instance state.
	 */
	protected boolean isOwner = true;
	protected String uid;
	private EventBus connectionManager;
	/**
	 * Built at field initialization, before onActivityCreated hands it to the data access, and
	 * also receives the -1 connection-error message.
	 */
	private Handler handler = new ProfileEditHandler(this);
	
	/**
	 * Scales dp by screen density and rounds by adding 0.5 before truncating; for example 40 dp at
	 * density 1.5 gives 60.5, stored as 60.
	 */
	public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
	
	/**
	 * Prefixes the option name with two spaces and lays the option's icon over the first one, so
	 * the icon is drawn before the name with one space between them.
	 */
	private SpannableString buildCellSpan(OptionCell cell) {
		String msg = "  " + cell.getName();
		SpannableString spanString = new SpannableString(msg);
		Drawable d = getResources().getDrawable(cell.iconResId);
		// ImageSpan sizes itself from the drawable's bounds, so they are set to its intrinsic
		// size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d);
		spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	
	/**
	 * Sets the bar to the completeness percentage of the track width and slides the percent label
	 * along it, clamped to the track ends. Nothing changes when completeness is null, and a
	 * non-numeric value makes parseInt throw.
	 */
	private void updateProgress(UserInfo user) {
		if (user.infoCompleteness != null) {
			int padding = 40;
			int pp = 12;
			// The track is the screen width minus 12 dp on each side; the label is taken as 40 dp
			// wide.
			int seekBarWidth = screenWidth - dpToPx(context, (float) pp * 2);
			int textViewWidth = dpToPx(context, (float) padding);
			progressText.setText(user.infoCompleteness + "%");
			// For example, a 720 px screen at density 2 gives a 672 px track and an 80 px label,
			// and 50 percent gives a 336 px bar.
			float width = (float) ((double) seekBarWidth / 100) * (Integer.parseInt(user.infoCompleteness));
			ViewGroup.LayoutParams layoutParams = progressTop.getLayoutParams();
			layoutParams.width = (int) width;
			progressTop.setLayoutParams(layoutParams);
			int leftM = 0;
			// Centres the label on the end of the bar: 336 gives margin 296. At 100 percent, 672
			// is past 632, so the label is pinned at 592. A bar under 40 keeps margin 0.
			if (width > seekBarWidth - textViewWidth / 2) {
				leftM = seekBarWidth - textViewWidth;
			} else if (width < textViewWidth / 2) {
				leftM = 0;
			} else {
				leftM = (int) (width - textViewWidth / 2);
			}
			((LinearLayout.LayoutParams) progressText.getLayoutParams()).setMargins(leftM, 0, 0, 0);
			progressText.requestLayout();
		}
	}
	
	@Override
	protected View createView() {
		return null;
	}
	
	/**
	 * Needs initView to have run and context to be set, and the hosting activity must be
	 * OwnerMain, whose title shows the nickname.
	 */
	protected void showUserInfo(UserInfo user) {
		emptyText = context.getString(R.string.text_not_fill);
		((OwnerMain) getActivity()).titleText.setText(user.nickName);
		idText.setText(user.userId);
		
		if (StringUtils.isNotEmpty(user.university)) {
			schoolText.setText(user.university);
		} else {
			schoolText.setText(emptyText);
		}
		if (StringUtils.isNotEmpty(user.birthday)) {
			// Only the first seven characters of the birthday are shown, so a non-empty value
			// shorter than seven characters throws.
			birthText.setText(StringUtils.formatText(context, user.birthday.substring(0, 7)));
		}
		xzText.setText(DateUtil.getZodiacOfDate(user.birthday));
		addressText.setText(StringUtils.formatText(context, user.cityName));
		educationText.setText(OptionCellHelper.getEducationText(context, user.education));
		telnumText.setText(StringUtils.formatText(context, user.userName));
		
		// Sex "0" picks the male wording for the friend goal; any other value, including null,
		// picks the female one.
		if ("0".equals(user.sex)) {
			friendGoalText.setText(OptionCellHelper.getFriendTargetForMaleText(context, user.friendTarget));
		} else {
			friendGoalText.setText(OptionCellHelper.getFriendTargetForFemaleText(context, user.friendTarget));
		}
		
		// Stops at the first work option whose value equals user.work and shows it with its icon;
		// when none match, the last pass leaves the not-filled text.
		SpannableString ss = null;
		for (OptionCell cell : OptionCellHelper.getWorkOptions(context)) {
			if (cell.getValue().equals(user.work)) {
				ss = buildCellSpan(cell);
				break;
			}
			ss = new SpannableString(emptyText);
		}
		workText.setText(ss);
		
		incomeText.setText(OptionCellHelper.getIncomeText(context, user.income));
		marriageText.setText(OptionCellHelper.getMarriageText(context, user.marriage));
		haveChildrenText.setText(OptionCellHelper.getPetOrChildText(context, user.haveChild));
		havePetText.setText(OptionCellHelper.getPetOrChildText(context, user.havePet));
		beliefText.setText(OptionCellHelper.getFaithText(context, user.faith));
		eatHabitText.setText(OptionCellHelper.getDietText(context, user.diet));
		smokeText.setText(OptionCellHelper.getSmokeText(context, user.smoke));
		potationText.setText(OptionCellHelper.getDrinkText(context, user.potation));

        if (user.langNote != null) {
            noteText.setText(user.langNote);
        } else {
            noteText.setText(R.string.text_lang_note_prompt);
        }
		if (StringUtils.isNotEmpty(user.likeDo)) {
			// A comma-separated list of codes; each label is followed by ";", so two codes give
			// "label1;label2;". An empty string shows the "not filled" text.
			String[] favorites = user.likeDo.split(",");
			String tempText = "";
			for (String favorite : favorites) {
				tempText += OptionCellHelper.getFavoriteText(context, favorite) + ";";
			}
			favoriteText.setText(tempText);
		} else {
			favoriteText.setText(emptyText);
		}
		if (StringUtils.isNotEmpty(user.notDo)) {
			// Built the same way as the favourites: each code becomes its label followed by a
			// semicolon.
			String[] notDos = user.notDo.split(",");
			String tempText = "";
			for (String notDo : notDos) {
				tempText += OptionCellHelper.getNotDoText(context, notDo) + ";";
			}
			notDoText.setText(tempText);
		} else {
			notDoText.setText(emptyText);
		}
		if (StringUtils.isNotEmpty(user.spareTime)) {
			String[] spareTimeDo = user.spareTime.split(",");
			String tempText = "";
			for (String spare : spareTimeDo) {
				tempText += OptionCellHelper.getSpareTimeText(context, spare) + ";";
			}
			spaceDoText.setText(tempText);
		} else {
			spaceDoText.setText(emptyText);
		}
		if (StringUtils.isNotEmpty(user.expectPerson)) {
			String[] expectPersons = user.expectPerson.split(",");
			String tempText = "";
			// Here sex "1" selects the female wording and any other value, including null, the
			// male one.
			if ("1".equals(user.sex)) {
				for (String expect : expectPersons) {
					tempText += OptionCellHelper.getExpectPersonForFemaleText(context, expect) + ";";
				}
			} else {
				for (String expect : expectPersons) {
					tempText += OptionCellHelper.getExpectPersonForMaleText(context, expect) + ";";
				}
			}
			friendTypeText.setText(tempText);
		} else {
			friendTypeText.setText(emptyText);
		}
		// Runs last, after every text field has been set.
		updateProgress(user);
	}
	
	@Override
	public void onEvent(Object eventSource, String eventName) {
		if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
			handler.sendEmptyMessage(-1);
		}
	}
	
	@Override
	protected void initView() {
	    // Must run after rootView is inflated; onCreateView calls it right after inflating.
	    idText = (TextView) rootView.findViewById(R.id.text_id);
        schoolText = (TextView) rootView.findViewById(R.id.text_school);
		birthText = (TextView) rootView.findViewById(R.id.text_birth);
		xzText = (TextView) rootView.findViewById(R.id.text_xz);
		addressText = (TextView) rootView.findViewById(R.id.text_address);
		educationText = (TextView) rootView.findViewById(R.id.text_education);
		telnumText = (TextView) rootView.findViewById(R.id.text_telnum);
		friendGoalText = (TextView) rootView.findViewById(R.id.text_friend_goal);
		workText = (TextView) rootView.findViewById(R.id.text_work);
		incomeText = (TextView) rootView.findViewById(R.id.text_income);
		marriageText = (TextView) rootView.findViewById(R.id.text_marriage);
		haveChildrenText = (TextView) rootView.findViewById(R.id.text_have_children);
		havePetText = (TextView) rootView.findViewById(R.id.text_have_pet);
		beliefText = (TextView) rootView.findViewById(R.id.text_belief);
		eatHabitText = (TextView) rootView.findViewById(R.id.text_eat_habit);
		smokeText = (TextView) rootView.findViewById(R.id.text_smoke);
		potationText = (TextView) rootView.findViewById(R.id.text_potation);
		noteText = (EmojiconTextView) rootView.findViewById(R.id.text_note);
		favoriteText = (TextView) rootView.findViewById(R.id.text_favorite);
		notDoText = (TextView) rootView.findViewById(R.id.text_not_do);
		spaceDoText = (TextView) rootView.findViewById(R.id.text_space_do);
		friendTypeText = (TextView) rootView.findViewById(R.id.text_friend_type);
		progressTop = (ImageView) rootView.findViewById(R.id.progress_top);
		progressText = (TextView) rootView.findViewById(R.id.tv_progress);
	}

	@Override
	protected void initListener() {
	    // Only the note is clickable, and onClick routes it to the note editor.
	    noteText.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// For the owner the id is read again on each call, so a change of signed-in user is picked
		// up; otherwise uid keeps whatever was set or restored.
		if(isOwner) {
			uid = userInfoService.getCurrentUser().userId;
		}
		showLoadingDialog(context);
		// The result arrives later through the handler that was set in onActivityCreated.
		dataAccess.getUserInfo(uid);
	}

	@Override
	public void initEvent() {
		// Shows cached data at once, only for the owner and only on the first call.
		if (firstLoad && isOwner) {
			logger.info("-------------------------- userInfo loadInitData()-----------------------------");
			UserInfo user = userInfoService.getCurrentUser();
			showUserInfo(user);
			firstLoad = false;
		}
	}

	@Override
	public View getRootView() {
		return null;
	}
	
	/**
	 * Starts the profile editor from the activity under request code 1001, the code
	 * onActivityResult checks before reloading.
	 */
	public void openModifyProfile() {
		Intent intent = new Intent(context, OwnerModifyProfile.class);
		intent.putExtra("from", OwnerIntroductionFragment.class.getName());
		intent.putExtra("isSingleCheck", true);
		((Activity) context).startActivityForResult(intent, 1001);
	}
	
	public void reloadUserInfo() {
		if(isOwner) {
			uid = userInfoService.getCurrentUser().userId;
		}
		showLoadingDialog(context);
		dataAccess.getUserInfo(uid);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dataAccess = new OwnerDataAccess(context);
		dataAccess.setUiHandler(handler);
		logger.info("--------------- onActivityCreated --------------");
		// support-v4 r7 has no onViewStateRestored callback, so the saved state is applied here
		onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the editor has set its static submitted flag. The flag is then cleared
		// so a later result does not reload again, and OwnerMain is told to refresh.
		if (requestCode == 1001) {
			if (OwnerModifyProfile.profileSubmitted) {
				reloadUserInfo();
				/** 个人资料已经改变--- */
				OwnerMain.isRefreshNeeded = true;
				/** 重置提交标志 --- */
				OwnerModifyProfile.profileSubmitted = false;
			}
		} else if (requestCode == 3007) {
			// Here an empty note, and not just null, falls back to the prompt text.
			UserInfo user = userInfoService.getCurrentUser();
			if (user.langNote != null && !"".equals(user.langNote)) {
				noteText.setText(user.langNote);
			} else {
				noteText.setText(R.string.text_lang_note_prompt);
			}
			// The refresh is requested even when the note did not change.
			OwnerMain.isRefreshNeeded = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.text_note:
                Intent intent = new Intent(context, OwnerModifyIntroduction.class);
                String note = noteText.getText().toString();
                // The prompt is placeholder text, so it is sent as an empty note and the editor
                // opens blank.
                if (note.equals(this.getString(R.string.text_lang_note_prompt))) {
                    note = "";
                }
                intent.putExtra("note_text", note);
                ((Activity) context).startActivityForResult(intent, 3007);
                break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.info("--------------- onCreate --------------");
		context = getActivity();
		// context is set first because these lookups, the data access and the views all use it.
		userInfoService = ServiceManager.getInstance(context).getAccountManager();
		connectionManager = ServiceManager.getInstance(context).getErrorReporter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.activity_owner_introduction, container, false);
		initView();
		initListener();
		logger.info("--------------- onCreateView --------------");
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each add in onResume is paired with this remove, so connection errors reach the fragment
		// only while it is resumed.
		connectionManager.removeListener(this, "com.cyvaza.date.http.ConnectionError");
	}

	@Override
	public void onResume() {
		super.onResume();
		connectionManager.addListener(this, "com.cyvaza.date.http.ConnectionError");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saved so that a recreated fragment for another user reloads the same uid;
	    // onActivityCreated restores both values through onViewStateRestored.
	    outState.putBoolean("isOwner", isOwner);
	    outState.putString("uid", uid);
	}
	
	/**
	 * Does nothing without saved state, which leaves the defaults or the values set by the caller.
	 */
	public void onViewStateRestored(Bundle savedInstanceState) {
	    if(savedInstanceState!=null) {
	        isOwner = savedInstanceState.getBoolean("isOwner");
	        uid = savedInstanceState.getString("uid");
	    }
	}

}

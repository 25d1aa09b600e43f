/*
 * Fragment that shows one user's profile introduction. onCreateView inflates the layout and
 * initView looks up each row. onActivityCreated takes userId from the ownerInfo given through
 * setOwnerInfo and builds an OwnerDataAccess wired to an IntroHandler, after which initEvent
 * requests the user info once. The handler then calls bindOwnerInfo, which fills each row, turns
 * option codes into display text through OptionCellHelper, and sizes a completeness bar and its
 * percentage label. setOwnerInfo has to be called before onActivityCreated, because userId is read
 * from ownerInfo there.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.StringUtils;

/**
 * 我的――个人简介
 */
public class OwnerIntroFragment extends BaseFragment {
	/**
	 * The rows of the profile; initView fills all of these from rootView, and bindOwnerInfo
	 * expects every one to be found.
	 */
	protected TextView birthText, addressText, educationText, telText,
	friendGoalText, workText, incomeText, marriageText, childrenText,
	petText, beliefText, eatHabitText, smokeText, drinkText;
	/**
	 * Copied from ownerInfo in onActivityCreated and passed to every getUserInfo request.
	 */
	protected String userId;
	/**
	 * Created in onActivityCreated; initData and initEvent both call it, so neither can run before
	 * that point.
	 */
	private OwnerDataAccess dataAccess;
	private TextView favoriteText;
	private TextView noteText;
	private TextView idText;
	private TextView schoolText;
	private TextView xzText;
	
	/**
	 * Set in bindOwnerInfo to the text_not_fill string before any empty row uses it.
	 */
	private String emptyHint = "";
	private ViewGroup rootView;
	/**
	 * Supplied by setOwnerInfo; only its userId is read, in onActivityCreated, and the field is
	 * cleared in onDestroy.
	 */
	private com.cyvaza.date.service.account.UserInfo ownerInfo;

	/**
	 * Keeps initEvent to a single request per fragment instance; initData has no such check.
	 */
	private boolean dataLoaded; 
	
	private TextView notDoText;

	private TextView spaceDoText;

	private TextView friendTypeText;
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new IntroHandler(this);;
	private ImageView progressImage;
    private TextView progressText;
	@Override
	protected View createView() {
		return null;
	}
	
	/**
	 * Converts dp to pixels by scaling with the display density and rounding to the nearest pixel:
	 * at density 2.0, 40 dp gives (int)(80 + 0.5) = 80, and 12.3 dp gives (int)(24.6 + 0.5) = 25.
	 */
	public static int dpToPx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Fills every row from userInfo. It has to run after initView and while the fragment is
	 * attached, since it calls getActivity() throughout.
	 */
	protected void bindOwnerInfo(com.cyvaza.date.service.account.UserInfo userInfo) {
		emptyHint = getActivity().getApplication().getString(R.string.text_not_fill);
		idText.setText(userInfo.userId);
		// Only the first seven characters of a non-empty birthday are shown, so a shorter value
		// throws from substring; for a ten-character value, characters 0 to 6 are kept.
		if (StringUtils.isNotEmpty(userInfo.birthday)) {
			birthText.setText(StringUtils.getDisplayText(
					getActivity().getApplication(), userInfo.birthday.substring(0, 7)));
		}
		
		if (StringUtils.isNotEmpty(userInfo.university)) {
			schoolText.setText(userInfo.university);
		} else {
			schoolText.setText(emptyHint);
		}
		// Unlike the birth row, the zodiac is set without checking whether birthday is empty.
		xzText.setText(DateUtil.getZodiacOfDate(userInfo.birthday));
		addressText.setText(StringUtils.getDisplayText(
				getActivity().getApplication(), userInfo.cityName));
		educationText.setText(OptionCellHelper.getEducationText(getActivity()
				.getApplication(), userInfo.education));
		telText.setText(StringUtils.getDisplayText(getActivity().getApplication(),
				userInfo.userName));
		// A sex of "0" selects the male friend-target wording, and any other value, null included,
		// selects the female one; calling equals on the literal keeps a null sex from throwing.
		if ("0".equals(userInfo.sex)) {
			friendGoalText.setText(OptionCellHelper
					.getFriendTargetForMaleText(getActivity().getApplication(),
							userInfo.friendTarget));
		} else {
			friendGoalText.setText(OptionCellHelper
					.getFriendTargetForFemaleText(getActivity().getApplication(),
							userInfo.friendTarget));
		}
		workText.setText(OptionCellHelper.getWorkText(getActivity()
				.getApplication(), userInfo.work));
		incomeText.setText(OptionCellHelper.getIncomeText(getActivity()
				.getApplication(), userInfo.income));
		marriageText.setText(OptionCellHelper.getMarriageText(getActivity()
				.getApplication(), userInfo.marriage));
		childrenText.setText(OptionCellHelper.getPetOrChildText(getActivity()
				.getApplication(), userInfo.haveChild));
		petText.setText(OptionCellHelper.getPetOrChildText(getActivity()
				.getApplication(), userInfo.havePet));
		beliefText.setText(OptionCellHelper.getFaithText(getActivity()
				.getApplication(), userInfo.faith));
		eatHabitText.setText(OptionCellHelper.getDietText(getActivity()
				.getApplication(), userInfo.diet));
		smokeText.setText(OptionCellHelper.getSmokeText(getActivity()
				.getApplication(), userInfo.smoke));
		;
		drinkText.setText(OptionCellHelper.getDrinkText(getActivity()
				.getApplication(), userInfo.potation));
		
		// A present note is left-aligned, while the placeholder is right-aligned.
		if(userInfo.langNote != null){
			noteText.setText(userInfo.langNote + "");
			noteText.setGravity(Gravity.LEFT); 
		} else {
			noteText.setText(emptyHint);
			noteText.setGravity(Gravity.RIGHT); 
		}
		
		// Each comma-separated code is mapped to text and followed by ";", so codes "1,3" become
		// text(1);text(3); with a trailing separator.
		if (userInfo.likeDo != null){
			String[] favoriteString = userInfo.likeDo.split(",");
			String temp = "";
			for (String item : favoriteString){
				temp += OptionCellHelper.getFavoriteText(getActivity().getApplication(),item)	+ ";";			
			}
			favoriteText.setText(temp);
		} else {
			favoriteText.setText(emptyHint);
		}
		
		if (userInfo.notDo != null){
			String[] notDoString = userInfo.notDo.split(",");
			String temp = "";
			for (String item : notDoString){
				temp += OptionCellHelper.getNotDoText(getActivity().getApplication(),item)	+ ";";			
			}
			notDoText.setText(temp);
		} else {
			notDoText.setText(emptyHint);
		}
		
		if (userInfo.spareTime != null){
			String[] spaceDoString = userInfo.spareTime.split(",");
			String temp = "";
			for (String item : spaceDoString){
				temp += OptionCellHelper.getSpareTimeText(getActivity().getApplication(),item)	+ ";";			
			}
			spaceDoText.setText(temp);
		} else {
			spaceDoText.setText(emptyHint);
		}
		
		if (userInfo.expectPerson != null){
			String temp = "";
			String[] expectPersonString = userInfo.expectPerson.split(",");
			// Here a sex of "1" picks the female wording, whereas the friend-target row tests for
			// "0"; sex has to be non-null whenever expectPerson is set.
			if (userInfo.sex.equals("1")){
				for (String item : expectPersonString){
					temp += OptionCellHelper.getExpectPersonForFemaleText(getActivity().getApplication(),item) + ";";
				}
			}
			else {
				for (String item : expectPersonString){
					temp += OptionCellHelper.getExpectPersonForMaleText(getActivity().getApplication(),item) + ";";
				}
			}
			friendTypeText.setText(temp);
		} else {
			friendTypeText.setText(emptyHint);
		}
		
		//图标图片宽度40dp
		int iconImageWidth = dpToPx(getActivity(), 40);
		// The bar's full track width is screenWidth minus 24 dp.
		int textWidth = screenWidth - dpToPx(getActivity(), 24);
        
        progressText.setText(userInfo.infoCompleteness + "%");

        // infoCompleteness has to parse as an integer. With textWidth 1032 px and "50", part is
        // 10.32 and the bar is 516 px wide.
        int progress = Integer.parseInt(userInfo.infoCompleteness);
        double part = textWidth / 100.0;
        float width = (float) part * progress;
        ViewGroup.LayoutParams progressParams = progressImage.getLayoutParams();
        progressParams.width = (int) width;
        progressImage.setLayoutParams(progressParams);

        // Keeps the label's centre at the bar's end, clamped to the track. With iconImageWidth 80
        // and width 516 the margin is 516 - 40 = 476; a width below 40 gives 0, and a width above
        // textWidth - 40 gives textWidth - 80.
        int margin = 0;
        if (width > textWidth - iconImageWidth / 2) {
            margin = textWidth - iconImageWidth;
        } else if (width < iconImageWidth / 2) {
            margin = 0;
        } else {
            margin = (int) (width - iconImageWidth / 2);
        }
        //设置进度text的margin
        ViewGroup.LayoutParams textParams = progressText.getLayoutParams();
        // The cast requires progressText's parent to be a LinearLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) textParams;
        linearParams.setMargins(margin, 0, 0, 0);
        // The margins were changed in place on the existing params rather than through
        // setLayoutParams, so a layout pass has to be requested explicitly.
        progressText.requestLayout();
	}

	/**
	 * Looks up each row and the progress image by id in the inflated layout; an id missing from
	 * activity_owner_introduction leaves its field null.
	 */
	@Override
	protected void initView() {
		// Must run after rootView is inflated in onCreateView.
		idText = (TextView) rootView.findViewById(R.id.text_id);
		schoolText = (TextView) rootView.findViewById(R.id.text_school);
		xzText = (TextView) rootView.findViewById(R.id.text_xz);
		birthText = (TextView) rootView.findViewById(R.id.text_birth);
		addressText = (TextView) rootView.findViewById(R.id.text_address);
		educationText = (TextView) rootView.findViewById(R.id.text_education);
		telText = (TextView) rootView.findViewById(R.id.text_telnum);
		friendGoalText = (TextView) rootView.findViewById(R.id.text_friend_goal);
		workText = (TextView) rootView.findViewById(R.id.text_work);
		incomeText = (TextView) rootView.findViewById(R.id.text_income);
		marriageText = (TextView) rootView.findViewById(R.id.text_marriage);
		childrenText = (TextView) rootView.findViewById(R.id.text_have_children);
		petText = (TextView) rootView.findViewById(R.id.text_have_pet);
		beliefText = (TextView) rootView.findViewById(R.id.text_belief);
		eatHabitText = (TextView) rootView.findViewById(R.id.text_eat_habit);
		smokeText = (TextView) rootView.findViewById(R.id.text_smoke);
		drinkText = (TextView) rootView.findViewById(R.id.text_potation);
		noteText = (TextView) rootView.findViewById(R.id.text_note);
		favoriteText = (TextView) rootView.findViewById(R.id.text_favorite);
		notDoText = (TextView) rootView.findViewById(R.id.text_not_do);
		spaceDoText = (TextView) rootView.findViewById(R.id.text_space_do);
		friendTypeText = (TextView) rootView.findViewById(R.id.text_friend_type);
		progressImage =  (ImageView) rootView.findViewById(R.id.progress_top);
		 progressText =  (TextView) rootView.findViewById(R.id.tv_progress);
	}
	
	public void setOwnerInfo(com.cyvaza.date.service.account.UserInfo ownerInfo){
		this.ownerInfo = ownerInfo;
	}

	@Override
	protected void initListener() {
		
	}

	/**
	 * Shows the loading dialog and requests the user info without checking dataLoaded;
	 * IntroHandler closes the dialog on the next message it receives.
	 */
	@Override
	public void initData() {
		showLoadingDialog(getActivity());
		dataAccess.getUserInfo(userId);
	}

	/**
	 * Requests without a loading dialog, and marks dataLoaded as soon as the request is made, not
	 * when the data arrives.
	 */
	@Override
	public void initEvent() {
		if(dataLoaded == false){
			dataAccess.getUserInfo(userId);
			dataLoaded = true;
		}
	}

	@Override
	public View getRootView() {
		return null;
	}
	
	/**
	 * The data access gets its handler and activity before initEvent issues the request, so the
	 * reply has somewhere to go.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userId = ownerInfo.userId;
		dataAccess = new OwnerDataAccess(getActivity().getApplication());
		dataAccess.setUiHandler(uiHandler);
		dataAccess.setActivity(getActivity());
		initEvent();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup)inflater.inflate(R.layout.activity_owner_introduction, container,false);
		initView();
		return rootView;
	}

	@Override
	public void onDestroy() {
		uiHandler = null;
		ownerInfo = null;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}

/*
 * Runs the screen where the signed-in user edits their own profile. onCreate reads the current
 * user from the account manager, and refreshProfileViews turns each stored id or comma-separated
 * id list into readable labels on a form. The form sits in the center of a SlidingMenu, with a
 * right-hand panel that lists choices. Picking a choice and confirming goes through
 * applySelectedOption, which shows the label and stores an OptionCell in conditionMap under an
 * integer field code. The submit button validates the form and hands conditionMap to
 * OwnerDataAccess. showTypeOneTip parses the server reply and, on success, copies every pending
 * entry back into the current user. conditionMap is shared by selection, submission and result
 * handling, and it is kept across activity recreation.
 */
package com.cyvaza.date.activity.center;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.activity.common.OnSelectionListener;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.common.OptionListAdapter;
import com.cyvaza.date.activity.register.test.CityListAdapter;
import com.cyvaza.date.entity.LocDataAccess;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.cache.Cache;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.OptionCellHelper;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.SideBar;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.slidemenu.SlidingMenu;
import com.cyvaza.date.widget.slidemenu.SlidingView;
import com.cyvaza.date.widget.wheelview.OnTimeChangedListener;
import com.cyvaza.date.widget.wheelview.TimeWheelMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own listener for button clicks, option-list taps, adapter selection
 * callbacks, panel slide open and close, and birth-date wheel changes; the city list, the option
 * rows and the dialog button use separate listener objects instead.
 */
public class OwnerModifyProfile extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnSelectionListener, SlidingView.OnScrollCloseListener, SlidingView.OnScrollOpenListener, OnTimeChangedListener {
	/**
	 * Set to this activity in onCreate and used for strings, toasts, system services and the
	 * helper lookups.
	 */
	protected Context context;
	/**
	 * Holds whatever getErrorReporter returns, assigned in onCreate.
	 */
	protected EventBus accountService;
	/**
	 * Account manager that supplies the current user in refreshProfileViews and stores the updated
	 * user after a successful submit.
	 */
	protected UserManager userInfoService;
	/**
	 * Both data access objects are created in onCreate and given uiHandler, so their results come
	 * back through the handler.
	 */
	protected OwnerDataAccess ownerDataAccess;
	protected LocDataAccess locDataAccess;

	/**
	 * Hosts centerView (the profile form) as its center and rightView (the option panel) as its
	 * right side; the left side is disabled in initView.
	 */
	protected SlidingMenu slidingMenu;
	protected View centerView;
	protected View rightView;

	protected View viewTop;
	protected View viewProfileMore;
	protected ImageView buttonBack;
	private RelativeLayout backButtonLayout;
	protected Button buttonDo;
	protected TextView favoriteText;
	protected TextView notDoText;
	protected TextView spaceDoText;
	protected TextView friendTypeText;
	protected TextView sexText;
	protected TextView nicknameText;
	protected TextView birthText;
	protected TextView addressText;
	protected TextView educationText;
	protected TextView universityText;
	protected TextView telnumText;
	protected TextView friendGoalText;
	protected TextView workText;
	protected TextView incomeText;
	protected TextView marriageText;
	protected TextView textHaveChildren;
	protected TextView textHavePet;
	protected TextView textBelief;
	protected TextView textEatHabit;
	protected TextView textSmoke;
	protected TextView textPotation;
	/**
	 * Views inside rightView: the OK button runs applySelectedOption through onClick, and
	 * optionAdapter backs the generic option list.
	 */
	protected TextView optionTitleText;
	protected Button setOkButton;
	protected ListView optionListView;
	protected OptionListAdapter optionAdapter;

	protected View viewFavorite;
	protected View viewNotDo;
	protected View viewSpaceDo;
	protected View viewFriendType;

	// 城市信息缓存
	protected CacheRegistry dataService;
	/**
	 * Cache entry named "City" from the registry; if it exists, onCreate takes its "City" value as
	 * the list of selectable cities.
	 */
	protected Cache cityData;
	// 所有可选项
	protected List<OptionCell> optionCells = new ArrayList<OptionCell>();
	/**
	 * Pending edits keyed by field code, for example 3 nickname, 4 sex, 11 city, 28 birthday, 31
	 * work and 120 university; the same codes are read back in showTypeOneTip. It is a HashMap so
	 * that it can be put into the saved-state Bundle as a Serializable.
	 */
	protected HashMap<Integer, OptionCell> conditionMap = new HashMap<Integer, OptionCell>();
	// 设置单选or多选
	protected boolean singleCheck = true;

	/**
	 * True while the option panel is open; showOptionPanel, hideOptionPanel and the slide
	 * callbacks keep it current so the back key closes the panel first.
	 */
	protected boolean rightViewShown = false;

	// 位置布局
	protected View locationView;
	/**
	 * The city picker is an indexed list with a SideBar. positionTextView is a floating label
	 * added straight to the window manager, and hidePositionTask hides it again once scrolling is
	 * idle.
	 */
	protected ListView cityListView;
	protected CityListAdapter cityAdapter;
	protected SideBar sideBar;
	protected TextView positionTextView;
	protected WindowManager windowManager;
	protected HidePositionTask hidePositionTask;
	protected UserInfo userInfo;
	/**
	 * Placeholder label for empty fields, loaded from a string resource in refreshProfileViews.
	 */
	protected String notFillText = "";
	protected int screenWidth2;
	/**
	 * Receives the replies of both ownerDataAccess and locDataAccess.
	 */
	protected Handler uiHandler = new ProfileHandler(this);
	/**
	 * Last scroll state of the city list; HidePositionTask treats 0, the idle state of
	 * AbsListView, as the signal to hide the overlay.
	 */
	protected int scrollState;
	// 异常日志
	protected LogSink logger4 = LoggerFactory.getLogger(getClass());
	/**
	 * Static flag set on every tap of the submit button that gets past the network check, whether
	 * or not validation then passes.
	 */
	public static boolean profileSubmitted = false;
	/**
	 * View id of the field whose choices are on the panel; applySelectedOption switches on it to
	 * decide which label and code to update.
	 */
	protected int selectedOptionId;
	/**
	 * Each helper listener is built with this activity so that it can reach its fields.
	 */
	View.OnClickListener optionClickListener = new OptionPickClickListener(this);
	AbsListView.OnScrollListener scrollListener = new ProfileScrollListener(this);
	AdapterView.OnItemClickListener cityItemClickListener = new OptionItemClickListener(this);

	/**
	 * Prefixes the name with two spaces and puts the cell's icon over the first one, sized to its
	 * intrinsic bounds. The second space remains as a gap, so "X" shows as an icon, a space, then
	 * "X".
	 */
	private SpannableString createLabelSpan(OptionCell optionCell) {
		SpannableString spannableString = new SpannableString("  " + optionCell.getName());
		Drawable drawable = getResources().getDrawable(optionCell.iconResId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(drawable);
		spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * True when StringUtils.getCharLength of the nickname is more than 20; submitMoreInfo uses it
	 * as the length limit.
	 */
	private boolean showTypeTwoTip(String nickname) {
		return StringUtils.getCharLength(nickname) > 20;
	}

	/**
	 * Fills every field from the current user. Multi-value fields are stored as comma-separated
	 * ids; each id is mapped to its label and the labels are joined with ";", including a trailing
	 * one. For example, likeDo "2,5" becomes "label2;label5;". markSelectedOptions later splits
	 * this shape on ";".
	 */
	private void refreshProfileViews() {
		notFillText = context.getString(R.string.text_not_fill);
		UserInfo userInfo = userInfoService.getCurrentUser();
		if (userInfo != null && StringUtils.isNotEmpty(userInfo.likeDo)) {
			String[] favoriteIds = userInfo.likeDo.split(",");
			String favoriteStr = "";
			for (String item : favoriteIds) {
				String strBodyType = OptionCellHelper.getFavoriteText(context, item);
				favoriteStr = favoriteStr + strBodyType + ";";
			}
			favoriteText.setText(favoriteStr);
		} else {
			favoriteText.setText(notFillText);
		}

		if (StringUtils.isNotEmpty(userInfo.notDo)) {
			String[] notDoIds = userInfo.notDo.split(",");
			String notDoText2 = "";
			for (String id : notDoIds) {
				String value = OptionCellHelper.getNotDoText(context, id);
				notDoText2 = notDoText2 + value + ";";
			}
			notDoText.setText(notDoText2);
		} else {
			notDoText.setText(notFillText);
		}

		if (StringUtils.isNotEmpty(userInfo.spareTime)) {
			String[] spareTimeIds = userInfo.spareTime.split(",");
			String spaceDoText2 = "";
			for (String timeItem : spareTimeIds) {
				String timeValue = OptionCellHelper.getSpareTimeText(context, timeItem);
				spaceDoText2 = spaceDoText2 + timeValue + ";";
			}
			spaceDoText.setText(spaceDoText2);
		} else {
			spaceDoText.setText(notFillText);
		}

		if (StringUtils.isNotEmpty(userInfo.expectPerson)) {
			String[] conditionIds = userInfo.expectPerson.split(",");
			String conditionText = "";
			// A sex of "1" selects the female expectation labels, and any other value selects the
			// male ones.
			if (userInfo.sex.equals("1")) {
				for (String conditionText2 : conditionIds) {
					conditionText2 = OptionCellHelper.getExpectPersonForFemaleText(context, conditionText2);
					conditionText = conditionText + conditionText2 + ";";
				}
			} else {
				for (String str : conditionIds) {
					str = OptionCellHelper.getExpectPersonForMaleText(context, str);
					conditionText = conditionText + str + ";";
				}
			}
			friendTypeText.setText(conditionText);
		} else {
			friendTypeText.setText(notFillText);
		}

		sexText.setText(OptionCellHelper.getSexText(context, userInfo.sex));
		nicknameText.setText(StringUtils.getDisplayText(context, userInfo.nickName));
		// Moves the cursor to the end of the nickname; the cast requires the view's text to be
		// Spannable, as it is for an editable field.
		Selection.setSelection((Spannable) nicknameText.getText(), nicknameText.getText().length());
		birthText.setText(StringUtils.getDisplayText(context, userInfo.birthday));
		addressText.setText(StringUtils.getDisplayText(context, userInfo.cityName));
		educationText.setText(OptionCellHelper.getEducationText(context, userInfo.education));

		if (StringUtils.isNotEmpty(userInfo.university)) {
			universityText.setText(userInfo.university);
		} else {
			universityText.setText(notFillText);
		}

		telnumText.setText(StringUtils.getDisplayText(context, userInfo.boundMobile));

		if ("0".equals(userInfo.sex)) {
			friendGoalText.setText(OptionCellHelper.getFriendTargetForMaleText(context, userInfo.friendTarget));
		} else {
			friendGoalText.setText(OptionCellHelper.getFriendTargetForFemaleText(context, userInfo.friendTarget));
		}

		// Looks for the work option whose id equals userInfo.work and shows it with its icon; a
		// non-matching pass sets the placeholder. If the option list is empty, spannableString
		// stays null and the view shows no text.
		SpannableString spannableString = null;
		List<OptionCell> optionCells = OptionCellHelper.getWorkOptions(context);
		SpannableString noText = new SpannableString(notFillText);
		for (OptionCell optionCell : optionCells) {
			if (optionCell.getId().equals(userInfo.work)) {
				spannableString = createLabelSpan(optionCell);
				break;
			}
			spannableString = noText;
		}
		workText.setText(spannableString);

		incomeText.setText(OptionCellHelper.getIncomeText(context, userInfo.income));
		marriageText.setText(OptionCellHelper.getMarriageText(context, userInfo.marriage));
		textHaveChildren.setText(OptionCellHelper.getPetOrChildText(context, userInfo.haveChild));
		textHavePet.setText(OptionCellHelper.getPetOrChildText(context, userInfo.havePet));
		textBelief.setText(OptionCellHelper.getFaithText(context, userInfo.faith));
		textEatHabit.setText(OptionCellHelper.getDietText(context, userInfo.diet));
		textSmoke.setText(OptionCellHelper.getSmokeText(context, userInfo.smoke));
		textPotation.setText(OptionCellHelper.getDrinkText(context, userInfo.potation));
	}

	/**
	 * Runs only after submitMoreInfo has passed validation. It shows waiting dialog 201 and sends
	 * the same conditionMap for the base part of the profile.
	 */
	private void submitBaseInfo() {
		showDialog(201);
		ownerDataAccess.setConditionMap(conditionMap);
		ownerDataAccess.submitBaseUserInfo();
	}

	/**
	 * Validates the displayed texts in order and stops at the first failure with a toast,
	 * returning false. The checks compare against an empty string, and the nickname length is
	 * checked last.
	 */
	private boolean submitMoreInfo() {
		boolean bl = false;
		String nickname = nicknameText.getText().toString();
		String sex = sexText.getText().toString();
		String birth = birthText.getText().toString();
		String address = addressText.getText().toString();
		String education = educationText.getText().toString();
		String target = friendGoalText.getText().toString();

		String tips = "";
		if (StringUtils.isEmpty(nickname)) {
			tips = getString(R.string.register_please_input_nick);
			ToastUtils.show(context, tips);
		} else if (sex.equals("")) {
			tips = getString(R.string.toast_please_choose_sex);
			ToastUtils.show(context, tips);
		} else if (birth.equals("")) {
			tips = getString(R.string.toast_please_choose_birth);
			ToastUtils.show(context, tips);
		} else if (address.equals("")) {
			tips = getString(R.string.toast_please_choose_address);
			ToastUtils.show(context, tips);
		} else if (education.equals("")) {
			tips = getString(R.string.toast_please_choose_education);
			ToastUtils.show(context, tips);
		} else if (target.equals("")) {
			tips = getString(R.string.toast_please_choose_friend_aim);
			ToastUtils.show(context, tips);
		} else if (OwnerModifyProfile.this.showTypeTwoTip(nickname)) {
			tips = getString(R.string.register_nick_length_long);
			ToastUtils.show(context, tips);
		} else {
			// Nickname goes in as code 3 through its name, and birthday as code 28 through value
			// and date, because showTypeOneTip reads back name for 3 and value for 28.
			OptionCell cell = new OptionCell();
			cell.setName(nickname);
			conditionMap.put(3, cell);

			cell = new OptionCell();
			cell.value = cell.date = birth;
			conditionMap.put(28, cell);

			// Returning true lets onClick go on to submitBaseInfo, so both requests use the same
			// map.
			showDialog(201);
			ownerDataAccess.setConditionMap(conditionMap);
			ownerDataAccess.submitMoreUserInfo();

			bl = true;
		}
		return bl;
	}

	/**
	 * Shows the waiting dialog and asks locDataAccess for the "City" location list; the reply
	 * arrives through uiHandler.
	 */
	final void requestCityList() {
		showDialog(201);
		locDataAccess.getLocationForPYSort("City");
	}

	/**
	 * Marks the city whose name equals the current address text, gives the list to cityAdapter,
	 * redraws it, and opens the panel.
	 */
	final void selectCityOption() {
		String address = addressText.getText().toString();
		// 设置所有可选项中哪一项被选中
		markSelectedOptions(optionCells, address);

		// 将有中哪些项是可以选择的和哪些项是被选中的信息传给适配器
		cityAdapter.setCityList(optionCells);
		cityAdapter.notifyDataSetChanged();

		showOptionPanel();
	}

	/**
	 * Builds a single OptionCell from what is checked. In multi-select mode, names are joined with
	 * ";" and ids with ",", and the last comma is removed: ids 2 and 5 named A and B give id "2,5"
	 * and name "A;B;". In single-select mode, the first checked cell object is used as it is.
	 */
	private void applySelectedOption() {
		// 获取所有被选中的项
		List<OptionCell> selectedCells;
		if (selectedOptionId == R.id.text_address) {
			selectedCells = cityAdapter.getCheckedCities();
		} else {
			selectedCells = optionAdapter.getSelectedCells();
		}

		if (selectedCells.size() == 0) { // 没有项被选中
		}
		OptionCell optionCell = new OptionCell();
		if (selectedCells.size() != 0) {
			if (!singleCheck) {
				String strName = "";
				String strId = "";
				for (OptionCell item : selectedCells) {
					strName += item.getName() + ";";
					strId += item.getId() + ",";
				}
				optionCell.setId(strId.substring(0, strId.length() - 1));
				optionCell.setName(strName);
			} else {
				optionCell = selectedCells.get(0);
			}
		} else {
			// Education, friend goal and address cannot be left empty: the method toasts and
			// returns with the panel still open. Other fields store a fresh cell that carries only
			// the placeholder name.
			if (selectedOptionId == R.id.text_education || selectedOptionId == R.id.text_friend_goal
					|| selectedOptionId == R.id.text_address) {
				ToastUtils.show(context, getString(R.string.toast_please_choose_option));
				return;
			}
			optionCell.setName(notFillText);
		}
		// 选项表的格子只写了 id/name/iconResId，这里让 id、name、value 取同一个值（提交时读 value）
		optionCell.setId(optionCell.getId());
		optionCell.setName(optionCell.getName());
		optionCell.value = optionCell.getId();

		// Each field view id maps to one conditionMap code and its visible label; a new pick
		// replaces any earlier entry under that code.
		switch (this.selectedOptionId) {
		case R.id.text_favorite:
			favoriteText.setText(optionCell.name);
			conditionMap.put(21, optionCell);
			break;
		case R.id.text_not_do:
			notDoText.setText(optionCell.name);
			conditionMap.put(22, optionCell);
			break;
		case R.id.text_space_do:
			spaceDoText.setText(optionCell.name);
			conditionMap.put(29, optionCell);
			break;
		case R.id.text_friend_type:
			friendTypeText.setText(optionCell.name);
			conditionMap.put(30, optionCell);
			break;
		case R.id.text_education:
			educationText.setText(optionCell.name);
			conditionMap.put(39, optionCell);
			break;
		case R.id.text_address:
			addressText.setText(optionCell.name);
			conditionMap.put(11, optionCell);
			break;
		case R.id.text_friend_goal:
			friendGoalText.setText(optionCell.name);
			conditionMap.put(16, optionCell);
			break;
		case R.id.text_work:
			SpannableString spannableString = null;
			// Work gets the same icon label as createLabelSpan when something was chosen, and
			// otherwise the plain placeholder.
			if (selectedCells.size() != 0) {
				// 对文字作一些修饰
				spannableString = new SpannableString("  " + optionCell.name);
				Drawable drawable = getResources().getDrawable(optionCell.iconResId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(drawable);
				spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannableString = new SpannableString(notFillText);
			}
			workText.setText(spannableString);
			conditionMap.put(31, optionCell);

			break;
		case R.id.text_income:
			incomeText.setText(optionCell.name);
			conditionMap.put(36, optionCell);
			break;
		case R.id.text_marriage:
			marriageText.setText(optionCell.name);
			conditionMap.put(15, optionCell);
			break;
		case R.id.text_sex:
			sexText.setText(optionCell.name);
			conditionMap.put(4, optionCell);
			break;
		case R.id.text_have_children:
			textHaveChildren.setText(optionCell.name);
			conditionMap.put(38, optionCell);
			break;
		case R.id.text_have_pet:
			textHavePet.setText(optionCell.name);
			conditionMap.put(37, optionCell);
			break;
		case R.id.text_belief:
			textBelief.setText(optionCell.name);
			conditionMap.put(35, optionCell);
			break;
		case R.id.text_eat_habit:
			textEatHabit.setText(optionCell.name);
			conditionMap.put(32, optionCell);
			break;
		case R.id.text_smoke:
			textSmoke.setText(optionCell.name);
			conditionMap.put(33, optionCell);
			break;
		case R.id.text_potation:
			textPotation.setText(optionCell.name);
			conditionMap.put(34, optionCell);
			break;
		default:
			break;
		}
		// 关闭选项面板
		hideOptionPanel();
	}

	/**
	 * Called by an adapter when a cell becomes selected: it presses the OK button, so the pick is
	 * applied through onClick. The type argument is not read, and the result is always 0.
	 */
	@Override
	public int onSelectionChanged(boolean selected, int type) {
		if (selected) {
			setOkButton.performClick();
		}
		return 0;
	}

	/**
	 * res is a string resource id shown in tv_above. The dialog is 80 px narrower than
	 * screenWidth. The content view is set after show() so that it replaces the dialog's default
	 * content. bt_know gets a listener that holds this dialog.
	 */
	public void showTipDialog(final int res) {
		View v = View.inflate(this, R.layout.dialog_register_tip_input_sex, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = screenWidth - 80;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(v);

		v.findViewById(R.id.bt_know).setOnClickListener(new ProfileDialogDismissListener(this, dialog));
		((TextView) v.findViewById(R.id.tv_above)).setText(res);
	}

	/**
	 * Handles the submit reply. Status 1 means success. Status 8 carries statusMsg, where
	 * errorCode 22 means a nickname problem and any other code has an errorMsg to display. Any
	 * other status shows a generic server-error toast. Malformed JSON or missing keys throw and
	 * are only logged, so the screen stays open.
	 */
	protected void showTypeOneTip(String jsonSrc) {
		JSONObject json = null;
		try {
			json = new JSONObject(jsonSrc);
			if (json.has("status") && json.getInt("status") == 1) {
				ToastUtils.showWithIcon(context, R.drawable.icon_handle_ok, getString(R.string.toast_modify_profile_suc));
				userInfo = userInfoService.getCurrentUser();
				userInfo.bindContext(context);
				// Each pending entry is copied only if it was set. Most fields take the cell's id.
				// Nickname (3) and university (120) take the name, birthday (28) takes the value,
				// and city (11) takes both id and name.
				if (conditionMap.get(21) != null) {
					userInfo.likeDo = conditionMap.get(21).id;
				}

				if (conditionMap.get(22) != null) {
					userInfo.notDo = conditionMap.get(22).id;
				}

				if (conditionMap.get(29) != null) {
					userInfo.spareTime = conditionMap.get(29).id;
				}

				if (conditionMap.get(30) != null) {
					userInfo.expectPerson = conditionMap.get(30).id;
				}

				if (conditionMap.get(4) != null) {
					userInfo.sex = conditionMap.get(4).id;
				}

				if (conditionMap.get(3) != null) {
					userInfo.nickName = conditionMap.get(3).name;
				}

				if (conditionMap.get(28) != null) {
					userInfo.birthday = conditionMap.get(28).value;
				}

				if (conditionMap.get(11) != null) {
					userInfo.cityId = conditionMap.get(11).id;
					userInfo.cityName = conditionMap.get(11).name;
				}

				if (conditionMap.get(16) != null) {
					userInfo.friendTarget = conditionMap.get(16).id;
				}

				if (conditionMap.get(39) != null) {
					userInfo.education = conditionMap.get(39).id;
				}

				if (conditionMap.get(31) != null) {
					userInfo.work = conditionMap.get(31).id;
				}

				if (conditionMap.get(36) != null) {
					userInfo.income = conditionMap.get(36).id;
				}

				if (conditionMap.get(15) != null) {
					userInfo.marriage = conditionMap.get(15).id;
				}

				if (conditionMap.get(38) != null) {
					userInfo.haveChild = conditionMap.get(38).id;
				}

				if (conditionMap.get(37) != null) {
					userInfo.havePet = conditionMap.get(37).id;
				}

				if (conditionMap.get(35) != null) {
					userInfo.faith = conditionMap.get(35).id;
				}

				if (conditionMap.get(32) != null) {
					userInfo.diet = conditionMap.get(32).id;
				}

				if (conditionMap.get(33) != null) {
					userInfo.smoke = conditionMap.get(33).id;
				}

				if (conditionMap.get(34) != null) {
					userInfo.potation = conditionMap.get(34).id;
				}

				if (conditionMap.get(120) != null) {
					userInfo.university = (conditionMap.get(120)).name;
				}

				// missingFields is copied from the reply, and the updated user is stored before
				// the screen closes.
				userInfo.missingFields = JsonUtils.getStringValue(json, "missingFields");
				userInfoService.setCurrentUser(userInfo);
				// Result code 0x3E9, which is 1001, tells the calling screen that the profile was
				// saved.
				setResult(0X3E9);
				finish();
			} else if (json.getInt("status") == 8) {
				JSONObject _json = JsonUtils.getJsonObject(json, "statusMsg");
				if (_json.getInt("errorCode") == 22) {
					StatisticsReporter.report(context, "Register", getString(R.string.baidu_Regist_KeyWords));
					showTipDialog(R.string.register_tip_nickname);
				} else {
					String errorMsg = JsonUtils.getStringValue(_json, "errorMsg");
					ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta, errorMsg);
				}
			} else {
				String tips = getString(R.string.tip_server_erro_1);
				ToastUtils.showWithIcon(context, R.drawable.icon_tip_haved_date_ta, tips);
			}
		} catch (Exception e) {
			logger4.error("parse result json error : ", e);
		}
	}

	/**
	 * Sets checked on cells whose name appears in key. A key containing ";" is split into names:
	 * "A;B;" gives ["A","B"], because split drops the trailing empty part. Matching cells are
	 * checked, and the others keep their current state. A key without ";" checks only an exact
	 * name match and unchecks every other cell. A null list does nothing.
	 */
	protected void markSelectedOptions(List<OptionCell> optionCells, String key) {
		if (optionCells != null) {
			try {
				String[] keyArray = null;
				if (key.contains(";")) {
					keyArray = key.split(";");
				}
				for (OptionCell cell : optionCells) {
					// 只有一个选项时
					if (keyArray == null && key.equals(cell.getName())) {
						cell.checked = true;
						continue;
					}
					if (keyArray != null) {
						for (String item : keyArray) {
							if (item.equals(cell.getName())) {
								cell.checked = true;
							}
						}
					} else {
						cell.checked = false;
					}
				}
			} catch (Exception e) {
				logger4.error("set selected str error : ", e);
			}
		}
	}

	/**
	 * Builds both panels inside the sliding menu and looks up every form and panel view. The
	 * menu's align width is the screen width minus 90 px, so a 1080 px screen gives 990.
	 * windowManager has to be set before this runs, because the city-position overlay is added to
	 * it here.
	 */
	@Override
	protected void initView() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		slidingMenu.setAlignScreenWidth(metrics.widthPixels - 90);
		rightView = getLayoutInflater().inflate(R.layout.activity_option_right, null);
		centerView = getLayoutInflater().inflate(R.layout.activity_owner_modify_profile, null);
		slidingMenu.setRightView(rightView);
		slidingMenu.setCenterView(centerView);
		slidingMenu.setEnableLeftView(false);

		viewTop = centerView.findViewById(R.id.view_top);
		viewProfileMore = centerView.findViewById(R.id.view_profile_more);
		buttonBack = (ImageView) centerView.findViewById(R.id.button_back);
		backButtonLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
		buttonDo = (Button) centerView.findViewById(R.id.button_do);

		TextView titleText = (TextView) centerView.findViewById(R.id.text_title);
		titleText.setText("修改资料");
		viewFavorite = centerView.findViewById(R.id.view_favorite);
		viewNotDo = centerView.findViewById(R.id.view_not_do);
		viewSpaceDo = centerView.findViewById(R.id.view_space_do);
		viewFriendType = centerView.findViewById(R.id.view_friend_type);

		favoriteText = (TextView) centerView.findViewById(R.id.text_favorite);
		notDoText = (TextView) centerView.findViewById(R.id.text_not_do);
		spaceDoText = (TextView) centerView.findViewById(R.id.text_space_do);
		friendTypeText = (TextView) findViewById(R.id.text_friend_type);

		sexText = (TextView) centerView.findViewById(R.id.text_sex);
		nicknameText = (TextView) centerView.findViewById(R.id.text_nickname);
		birthText = (TextView) centerView.findViewById(R.id.text_birth);
		addressText = (TextView) centerView.findViewById(R.id.text_address);
		educationText = (TextView) centerView.findViewById(R.id.text_education);
		universityText = (TextView) centerView.findViewById(R.id.text_university);
		telnumText = (TextView) centerView.findViewById(R.id.text_telnum);
		friendGoalText = (TextView) centerView.findViewById(R.id.text_friend_goal);
		workText = (TextView) centerView.findViewById(R.id.text_work);
		incomeText = (TextView) centerView.findViewById(R.id.text_income);
		marriageText = (TextView) centerView.findViewById(R.id.text_marriage);
		textHaveChildren = (TextView) centerView.findViewById(R.id.text_have_children);
		textHavePet = (TextView) centerView.findViewById(R.id.text_have_pet);

		textBelief = (TextView) centerView.findViewById(R.id.text_belief);
		textEatHabit = (TextView) centerView.findViewById(R.id.text_eat_habit);
		textSmoke = (TextView) centerView.findViewById(R.id.text_smoke);
		textPotation = (TextView) centerView.findViewById(R.id.text_potation);

		optionTitleText = (TextView) rightView.findViewById(R.id.text_option_title);
		setOkButton = (Button) rightView.findViewById(R.id.button_set_ok);
		setOkButton.setOnClickListener(this);

		optionAdapter = new OptionListAdapter(context);
		optionListView = (ListView) rightView.findViewById(R.id.list_view_option);
		optionListView.setAdapter(optionAdapter);

		locationView = rightView.findViewById(R.id.location_view);
		cityListView = (ListView) rightView.findViewById(R.id.lv_city);
		cityAdapter = new CityListAdapter(this);
		cityListView.setAdapter(cityAdapter);
		sideBar = (SideBar) rightView.findViewById(R.id.sideBar);
		sideBar.setListView(cityListView);
		positionTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_location_city_list_position, null);
		positionTextView.setVisibility(View.INVISIBLE);
		// The overlay is not focusable and not touchable, so it never takes input from the list
		// beneath it; onDestroy removes it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(positionTextView, lp);
		sideBar.setTextView(positionTextView);
	}

	/**
	 * Must run after initView, because every view it touches is looked up there. Choice fields and
	 * their surrounding rows go to optionClickListener; birth date, university, the back controls,
	 * submit and OK go to this activity's onClick.
	 */
	@Override
	protected void initListener() {
		slidingMenu.setOnScrollCloseListener(this);
		slidingMenu.setOnScrollOpenListener(this);

		favoriteText.setOnClickListener(optionClickListener);
		notDoText.setOnClickListener(optionClickListener);
		spaceDoText.setOnClickListener(optionClickListener);
		friendTypeText.setOnClickListener(optionClickListener);
		viewFavorite.setOnClickListener(optionClickListener);
		viewNotDo.setOnClickListener(optionClickListener);
		viewSpaceDo.setOnClickListener(optionClickListener);
		viewFriendType.setOnClickListener(optionClickListener);

		birthText.setOnClickListener(this);
		addressText.setOnClickListener(optionClickListener);
		educationText.setOnClickListener(optionClickListener);
		universityText.setOnClickListener(this);
		friendGoalText.setOnClickListener(optionClickListener);
		workText.setOnClickListener(optionClickListener);
		incomeText.setOnClickListener(optionClickListener);
		marriageText.setOnClickListener(optionClickListener);
		textHaveChildren.setOnClickListener(optionClickListener);
		textHavePet.setOnClickListener(optionClickListener);
		textBelief.setOnClickListener(optionClickListener);
		textEatHabit.setOnClickListener(optionClickListener);
		textSmoke.setOnClickListener(optionClickListener);
		textPotation.setOnClickListener(optionClickListener);
		optionListView.setOnItemClickListener(this);
		optionAdapter.setSelectionListener(this);
		buttonBack.setOnClickListener(this);
		backButtonLayout.setOnClickListener(this);
		buttonDo.setOnClickListener(this);
		cityListView.setOnScrollListener(scrollListener);
		cityListView.setOnItemClickListener(cityItemClickListener);
		cityAdapter.setOptionListener(this);
	}

	/**
	 * Sliding is enabled only while the panel is shown, and viewTop is visible only then.
	 */
	public void showOptionPanel() {
		viewTop.setVisibility(View.VISIBLE);
		slidingMenu.setEnableSlide(true);
		slidingMenu.showRightView();
		rightViewShown = true;
	}

	public void hideOptionPanel() {
		slidingMenu.showCenterView();
		slidingMenu.setEnableSlide(false);
		viewTop.setVisibility(View.GONE);
		rightViewShown = false;
	}

	/**
	 * True only when a ConnectivityManager exists and its active network reports isAvailable().
	 */
	public boolean isNetworkAvailable() {
		boolean blNetWorkAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			blNetWorkAvailable = false;
		} else {
			NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
			blNetWorkAvailable = netWorkInfo != null && netWorkInfo.isAvailable();
		}
		return blNetWorkAvailable;
	}

	/**
	 * Request 9004 comes from the university field. The returned name is shown and stored as code
	 * 120, which showTypeOneTip reads through name.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9004 && data != null) {
			String university = data.getStringExtra("university");
			universityText.setText(university);
			OptionCell optionCell = new OptionCell();
			optionCell.setName(university);
			conditionMap.put(120, optionCell);
		}
	}

	/**
	 * Submit checks the network, then runs the more-info step; only if that step validates does it
	 * run the base step.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
		case R.id.rl_bt_back:
			finish();
			break;
		case R.id.button_do:
			if (!isNetworkAvailable()) {
				ToastUtils.showWithIcon(context, R.drawable.icon_tip_toast_net_error, getString(R.string.tip_toast_net_error));
				return;
			}
			if (submitMoreInfo()) {
				submitBaseInfo();
			}
			profileSubmitted = true;
			break;
		case R.id.button_set_ok:
			applySelectedOption();
			break;
		case R.id.text_birth:
			// The date wheel reports the chosen date back through onTimeChanged, which writes it
			// into birthText.
			new TimeWheelMain(context, findViewById(R.id.modify_profile_view), R.id.text_birth, 0x1, this, getString(R.string.register_set_birth)).show();
			break;
		case R.id.text_university:
			startActivityForResult(new Intent(context, SelectUniversityActivity.class), 9004);
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: services, windowManager and both data access objects must exist before
	 * initView, and listeners are attached after the views. The cached cities are loaded
	 * afterwards, and refreshProfileViews runs last because it needs the found views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_slide_main);
		context = this;
		accountService = ServiceManager.getInstance(context).getErrorReporter();
		userInfoService = ServiceManager.getInstance(context).getAccountManager();
		dataService = ServiceManager.getInstance(context).getCacheRegistry();
		cityData = dataService.getCache("City");
		userInfo = userInfoService.getCurrentUser();
		screenWidth2 = CommonUtils2.getScreenWidth(context);
		singleCheck = getIntent().getBooleanExtra("isSingleCheck", true);
		// "window" is the value of Context.WINDOW_SERVICE.
		windowManager = (WindowManager) getSystemService("window");
		hidePositionTask = new HidePositionTask();
		ownerDataAccess = new OwnerDataAccess(context);
		ownerDataAccess.setUiHandler(uiHandler);
		locDataAccess = new LocDataAccess(context);
		locDataAccess.setUiHandler(uiHandler);
		initView();
		initListener();
		if (cityData != null) {
			optionCells = (List<OptionCell>) cityData.get("City");
		}
		refreshProfileViews();
	}

	/**
	 * Id 201 is the waiting dialog that showDialog(201) opens before each request; any other id
	 * goes to the default handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 201:
			dialog = new DialogWaiting(context, R.style.DialogWaiting);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Removes the overlay that initView added to the window manager, before the rest of teardown
	 * runs.
	 */
	@Override
	protected void onDestroy() {
		windowManager.removeView(positionTextView);
		super.onDestroy();
	}

	/**
	 * In multi-select mode, or when tapping a cell that is already checked, the tap toggles that
	 * cell. In single-select mode, tapping an unchecked cell checks it and clears all the others:
	 * with A checked, tapping B leaves only B checked. When singleCheck is true, the pick is
	 * applied at once through the OK button.
	 */
	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
		List<OptionCell> optionCells = optionAdapter.getCells();
		OptionCell optionCell = optionCells.get(position);
		boolean bl = false;
		if (!optionAdapter.isSingleSelect() || optionCell.checked) {
			bl = !optionCell.checked;
			optionCell.checked = bl;
		} else {
			for (int i = 0; i < optionCells.size(); i++) {
				OptionCell cell = optionCells.get(i);
				cell.checked = (i == position);
			}
		}
		optionAdapter.notifyDataSetChanged();
		if (singleCheck) {
			setOkButton.performClick();
		}
	}

	/**
	 * While the panel is open, the back key only closes it and skips the default back handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (rightViewShown && keyCode == KeyEvent.KEYCODE_BACK) {
			hideOptionPanel();
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Uses the same keys as onSaveInstanceState. Restoring conditionMap keeps pending picks that
	 * have not been submitted when the activity is recreated.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		scrollState = savedInstanceState.getInt("scrollState");
		screenWidth2 = savedInstanceState.getInt("screenWidth");
		selectedOptionId = savedInstanceState.getInt("mSelectedOption");
		rightViewShown = savedInstanceState.getBoolean("isShowRight");
		singleCheck = savedInstanceState.getBoolean("isSingleCheck");
		notFillText = savedInstanceState.getString("notfillStr");
		conditionMap = (HashMap<Integer, OptionCell>) savedInstanceState.get("conditionMap");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scrollState", scrollState);
		outState.putInt("screenWidth", screenWidth2);
		outState.putInt("mSelectedOption", selectedOptionId);
		outState.putBoolean("isShowRight", rightViewShown);
		outState.putBoolean("isSingleCheck", singleCheck);
		outState.putString("notfillStr", notFillText);
		outState.putSerializable("conditionMap", conditionMap);
	}

	/**
	 * Keeps rightViewShown correct when the user drags the panel closed instead of using
	 * hideOptionPanel.
	 */
	@Override
	public void onScrollClose(SlidingView slidingView) {
		rightViewShown = false;

	}

	@Override
	public void onScrollOpen(SlidingView slidingView) {
		rightViewShown = true;

	}

	/**
	 * Only the label changes here; submitMoreInfo later reads it back and stores it as code 28.
	 */
	@Override
	public void onTimeChanged(int viewId, String timeDes) {
		birthText.setText(timeDes);
	}

	/**
	 * Hides the floating city-position label only if the list has settled at scroll state 0;
	 * otherwise the label stays visible.
	 */
	class HidePositionTask implements Runnable {
		private HidePositionTask() {
		}

		@Override
		public void run() {
			if (scrollState == 0) {
				positionTextView.setVisibility(View.INVISIBLE);
			}
		}
	}
}

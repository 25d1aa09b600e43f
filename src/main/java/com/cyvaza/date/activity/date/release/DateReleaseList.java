/*
 * Shows a pull-to-refresh list of date activities or stores, filtered by three tabs (area, type
 * and sort) that open popup option menus, with an auto-scrolling banner as the list header.
 * onCreate reads the intent extras first, because dataSource, searchType and subCategory decide
 * how the views, popups and DateReleaseAdapter are set up. After that it either loads categories
 * from a raw resource and refreshes the adapter (the "dianping_data" source) or requests banner
 * ads. A popup choice returns through onChangeValue, which updates the shared filter fields
 * (searchType, closeValue, locationParam), pushes them into the adapter, then clears and refreshes
 * it. HTTP responses and event-bus events become Messages posted to uiHandler, and the bus
 * listeners are only registered between onResume and onPause.
 */
package com.cyvaza.date.activity.date.release;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.QDateApplication;
import com.cyvaza.date.activity.commendation.CommendationBase;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.date.ActiveItem;
import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.citylist.CityListDianPing;
import com.cyvaza.date.activity.date.gift.GiftDetail;
import com.cyvaza.date.activity.map.sougou.CoordinatePair;
import com.cyvaza.date.entity.LocDataAccess;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.cache.Cache;
import com.cyvaza.date.service.cache.CacheRegistry;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.http.HttpEngine;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.OptionUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.autoviewpager.AutoScrollViewPager;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.popupwindow.AreaPopWindow;
import com.cyvaza.date.widget.popupwindow.OnItemSelectedListener;
import com.cyvaza.date.widget.popupwindow.TypePopWindow;
import com.cyvaza.date.widget.pulltorefresh.PullToRefreshBase;
import com.cyvaza.date.widget.pulltorefresh.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list, scroll, popup, refresh, HTTP and event callback interfaces itself, so every
 * one of these callbacks reaches this activity and works on the same filter fields.
 */
public class DateReleaseList extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, DateReleaseAdapter.ItemClickCallback, EventListener,
        ResponseListener, OnItemSelectedListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private ActivityStack lifecycleHelper = ActivityStack.getInstance(this);
    private EventBus eventBus;
    private HttpEngine httpRequester;
    private UserManager userSession;
    private CacheRegistry cacheManager;
    /**
     * Static, so the value is shared by every instance of this activity; onDestroy sets it back to
     * 0.
     */
    public static int sRefreshCount;
    /**
     * Category codes; elsewhere searchType is compared against the same numbers as strings, such
     * as "202", "207", "210" and "211".
     */
    private final int typeAll = 0;
    private final int typeDefault = 210;
    private final int typeEat = 202;
    private final int typeMovie = 211;
    private final int typeCoffee = 205;
    private final int typeGift = 207;
    private final int typeDrink = 212;
    private final int typeSport = 213;
    private final int typeKtv = 214;
    private final int typeShopping = 215;
    private final int typeTravel = 216;
    private final int typeOutdoor = 217;

    ImageLoader resourceHelper;
    LocDataAccess locDataAccess;
    private Cache cacheStore;
    /**
     * Tag returned by httpRequester for the banner request; onReponse compares each incoming tag
     * against it to decide to parse an ad list.
     */
    private Object adRequestTag;
    /**
     * onReponse compares incoming tags against this one to route a response to parseCategories.
     */
    private Object categoryRequestTag;

    Context context;
    PullToRefreshListView refreshListView;
    ListView listView;

    DateReleaseAdapter listAdapter;

    // 标题和搜索栏的引用
    private View searchNavView;
    /**
     * Starts with an empty label and shows the city chosen in the city list once onActivityResult
     * receives it.
     */
    Button doButton;
    private TextView titleText;
    EditText searchEdit;
    private View locationIcon;
    private RelativeLayout backLayout;

    /**
     * When set, showEmptyTip shows the server-error tip one time and then clears the flag, so the
     * next empty result shows the normal tip.
     */
    boolean serverErrorFlag;
    private View emptyTipView;
    private ImageView emptyTipIcon;
    private TextView emptyTipText;
    private Button emptyTipButton;

    private TextView areaLabel;
    private TextView typeLabel;
    private TextView closeLabel;
    private View firstDivider;
    private View secondDivider;
    View areaTab;
    View sortTab;
    View closeTab;

    CommendationBase recommendManager;

    /**
     * Inflated in initView and holds the banner pager.
     */
    View headerView;

    // 广告
    AutoScrollViewPager adPager;
    /**
     * Cleared and set to null in onDestroy.
     */
    List<AdItem> adItems = new ArrayList<AdItem>();

    // 选择弹出菜单
    AreaPopWindow areaPopup;
    TypePopWindow sortPopup;
    TypePopWindow closePopup;
    /**
     * Used for the area tab while searchType is "207"; its options come from
     * OptionUtils.getGiftCategories.
     */
    TypePopWindow giftAreaPopup;
    /**
     * Area-style popup on the sort tab, built with no options; its left_flag and right_flag are
     * saved in the "dianping_data" category preference.
     */
    AreaPopWindow sortAreaPopup;

    // 选项
    List<OptionCell> areaOptions = new ArrayList<OptionCell>();
    List<OptionCell> sortOptions = new ArrayList<OptionCell>();
    /**
     * String category code taken from the intent extra, or "0" when the extra is missing; it also
     * drives titles, ad slots and the close options.
     */
    String searchType = "0";
    private String subCategory = "0";
    boolean hasHeader = false;
    /**
     * "dianping_data" switches on the search bar, the city picker and the raw category list; any
     * missing value falls back to "qiuyuehui_data".
     */
    String dataSource = "qiuyuehui_data";
    String currentCity;
    /**
     * Id of the chosen sort option; refresh passes it to the adapter as the sort type each time.
     */
    private String closeValue = "0";
    private String sourceType;

    // 位置相关
    private String locationParam = "";

    //广告请求参数
    String adType = "edate_android_4_top";

    // 是否由女生发起
    private boolean femaleAssigner = false;

    boolean loadingFlag = false;

    /**
     * Given to locDataAccess and recommendManager as well; onDestroy sets it to null, and
     * onReponse checks for that before posting.
     */
    private Handler uiHandler = new DateReleaseListHandler(this);

    View.OnClickListener tabClickListener = new FilterClickListener(this);
    PagerAdapter adPagerAdapter = new BannerPagerAdapter(this);

    /**
     * Clears the selected state of all three tabs before selecting the given one, so at most one
     * tab is highlighted at a time.
     */
    void setTagForPopManager(View tab) {
        areaTab.setSelected(false);
        sortTab.setSelected(false);
        closeTab.setSelected(false);

        tab.setSelected(true);
    }

    /**
     * Sends a POST to "mkt/appyxwz?" for the banner ads, skipped for the "dianping_data" source.
     * The argument goes out as the location parameter, for example "edate_android_4_top_eat" gives
     * "location=edate_android_4_top_eat&uid=<user id>&product=13&platform=1&funType=2". The
     * returned tag is stored in adRequestTag so onReponse can recognise the reply.
     */
    private void showTypeTwoTip(String type) {
        if (!"dianping_data".equals(dataSource)) {
            String location = type;
            StringBuilder params = new StringBuilder();
            params.append("location=").append(location);
            params.append("&uid=").append(this.userSession.getCurrentUser().userId);
            params.append("&product=").append("13");
            params.append("&platform=").append("1");
            params.append("&funType=").append("2");

            String[] urlParts = new String[]{"mkt/appyxwz?", params.toString()};
            adRequestTag = httpRequester.uploadFile(this, urlParts, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL_URL", "POST");
        }
    }

    /**
     * Returns an empty list unless retcode is "1" and status is "show". Note the field mapping:
     * "showType" goes to the link and "target" to the url. On a JSONException the items parsed so
     * far are returned.
     */
    private List<AdItem> parseAdList(String rawData) {
        List<AdItem> result = new ArrayList<AdItem>();

        try {
            JSONObject root = new JSONObject(rawData);
            String retcode = JsonUtils.getString(root, "retcode");
            String status = JsonUtils.getString(root, "status");

            if ("1".equals(retcode) && "show".equals(status)) {
                JSONArray dataList = JsonUtils.getJSONArray(root, "adlist");

                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject dataRaw = JsonUtils.getJSONObject(dataList, i);

                    AdItem item = new AdItem();
                    item.setType(JsonUtils.getString(dataRaw, "actionType"));
                    item.setLink(JsonUtils.getString(dataRaw, "showType"));
                    item.setUrl(JsonUtils.getString(dataRaw, "target"));
                    item.setTargetId(JsonUtils.getString(dataRaw, "ad_id"));
                    item.setImageUrl(JsonUtils.getString(dataRaw, "imageUrl"));

                    result.add(item);
                }
            }
        } catch (JSONException e) {
            logger.error("parseAdList", e);
        }

        return result;
    }

    /**
     * Builds top-level options whose ids are their positions ("0", "1", ...), each with child
     * options from "subcategories". The list is returned only when status is "1", otherwise it is
     * empty. On a JSONException the options parsed so far are returned.
     */
    private List<OptionCell> parseCategories(String rawString) {
        List<OptionCell> result = new ArrayList<OptionCell>();

        try {
            JSONObject root = new JSONObject(rawString);
            String status = JsonUtils.getString(root, "status");

            if ("1".equals(status)) {
                JSONArray data = JsonUtils.getJSONArray(root, "categoriesName");

                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataRaw = data.getJSONObject(i);

                    OptionCell option = new OptionCell();
                    option.setId(String.valueOf(i));

                    String categoryName = JsonUtils.getString(dataRaw, "category_name");
                    option.setName(categoryName);

                    List<OptionCell> subCategories = new ArrayList<OptionCell>();
                    if (dataRaw.has("subcategories")) {
                        JSONArray subNames = JsonUtils.getJSONArray(dataRaw, "subcategories");

                        for (int j = 0; j < subNames.length(); j++) {
                            OptionCell subOption = new OptionCell();
                            String subName = subNames.getString(j);

                            subOption.setName(subName);
                            // The first subcategory searches by its parent category name and the
                            // others by their own name; for "Food" with ["All food", "Noodles"]
                            // the keywords are "Food" and "Noodles".
                            if (j == 0) {
                                subOption.setKeyword(categoryName);
                            } else {
                                subOption.setKeyword(subName);
                            }

                            subCategories.add(subOption);
                        }
                    }

                    option.setChildren(subCategories);

                    result.add(option);
                }

                // For categories [All, Food, Movie] the first option gets the keyword
                // "Food,Movie", so picking it searches across every other category.
                if (result.size() > 0) {
                    OptionCell option = result.get(0);

                    // 第一项的关键字为其余所有分类名称，以逗号分隔
                    StringBuilder otherCategoryBuilder = new StringBuilder();
                    for (int j = 1; j < result.size(); j++) {
                        OptionCell subOption = result.get(j);
                        if (j == 1) {
                            otherCategoryBuilder.append(subOption.getName());
                        } else {
                            otherCategoryBuilder.append(",");
                            otherCategoryBuilder.append(subOption.getName());
                        }
                    }

                    option.setKeyword(otherCategoryBuilder.toString());
                }
            }
        } catch (JSONException e) {
            logger.error("parseCategory error", e);
        }

        return result;
    }

    /**
     * Maps searchType to a banner slot name, for example "211" gives "edate_android_4_top_movie".
     * Any other code, "210" included, falls back to the eat slot.
     */
    private void updateAdType(String searchType) {
        if ("0".equals(searchType)) {
            adType = "edate_android_4_top";
        } else if ("202".equals(searchType)) {
            adType = "edate_android_4_top_eat";
        } else if ("211".equals(searchType)) {
            adType = "edate_android_4_top_movie";
        } else if ("205".equals(searchType)) {
            adType = "edate_android_4_top_coffee";
        } else if ("207".equals(searchType)) {
            adType = "edate_android_4_top_gift";
        } else {
            adType = "edate_android_4_top_eat";
        }
    }

    /**
     * Needs initView, loadUserLocation and the adapter to exist first, because it writes to
     * areaLabel, titleText and typeLabel, hands over areaOptions, and initClosePopup calls
     * listAdapter. Each type option is checked only when its id equals searchType.
     */
    private void initPopups() {
        areaPopup = new AreaPopWindow(context, R.id.view_area, searchNavView, DateReleaseList.this, areaOptions, screenHeight);

        List<OptionCell> sortOptions = OptionUtils.getDateTypes(context);
        List<OptionCell> closeOptions = OptionUtils.getGiftCategories(context);

        // With searchType "210" the option at index 1 is dropped from the type list.
        if ("210".equals(searchType)) {
            sortOptions.remove(1);
        }

        for (OptionCell option : sortOptions) {
            if (option.id.equals(searchType)) {
                option.checked = true;
            } else {
                option.checked = false;
            }
        }

        // On the gift list, the gift category whose id equals subCategory is checked and its name
        // shown on the area tab. If none matches, the area label is set to an empty string.
        if ("207".equals(this.searchType)) {
            String closeValue = "";
            for (OptionCell option : closeOptions) {
                if (option.id.equals(this.subCategory)) {
                    option.checked = true;

                    closeValue = option.name;
                } else {
                    option.checked = false;
                }
            }
            areaLabel.setText(closeValue);
            titleText.setText(getString(R.string.select_date_type_gift));
            typeLabel.setText(getString(R.string.date_gift_title));
        }

        // For the "date_for_one" source and userType 1, the first type option's id becomes "210"
        // and keeps its checked state only when searchType is "210".
        if (sourceType != null && sourceType.equals("date_for_one") && userSession.getCurrentUser().userType == 1) {
            if (searchType.equals("210")) {
                sortOptions.get(0).checked = true;
            }
            if (searchType.equals("202")) {
                sortOptions.get(0).checked = false;
            }
            sortOptions.get(0).id = "210";
            // The size check lets remove(4) run only when a fifth option exists.
            if (sortOptions.size() > 4) {
                sortOptions.remove(4);
            }
        }

        sortPopup = new TypePopWindow(context, R.id.view_sort, searchNavView, DateReleaseList.this, sortOptions, "DateReleaseList");
        giftAreaPopup = new TypePopWindow(context, R.id.view_area, searchNavView, DateReleaseList.this, closeOptions, "DateReleaseList");
        sortAreaPopup = new AreaPopWindow(context, R.id.view_sort, searchNavView, DateReleaseList.this, null, screenHeight);
        initClosePopup();
    }

    /**
     * Rebuilds closePopup; onChangeValue calls it again after every type change. For
     * "dianping_data" the first option is checked and shown, and closeValue is left alone.
     * Otherwise the gift list drops index 0 and the others drop index 1, and the first remaining
     * option becomes the default sort. For options [A, B, C] a non-gift list gets [A, C] with A as
     * default, and a gift list gets [B, C] with B as default.
     */
    private void initClosePopup() {
        List<OptionCell> closeOptions;
        if ("dianping_data".equals(dataSource)) {
            closeOptions = OptionUtils.getDianpingCloseOptions(context);
            OptionCell option = closeOptions.get(0);
            closeLabel.setText(option.name);
            option.checked = true;
        } else {
            closeOptions = OptionUtils.getCloseOptions(context);
            if ("207".equals(this.searchType)) {
                closeOptions.remove(0);
            } else {
                closeOptions.remove(1);
            }

            OptionCell option = closeOptions.get(0);
            closeLabel.setText(option.name);
            this.closeValue = option.id;
            option.checked = true;

            listAdapter.setSortType(this.closeValue);
        }

        closePopup = new TypePopWindow(context, R.id.view_close, searchNavView, DateReleaseList.this, closeOptions, "DateReleaseList");
    }

    /**
     * Reads only the first line of the raw resource as one JSON text. If it fails or is empty, no
     * message is posted. Otherwise the parsed categories go to uiHandler with code 201, the same
     * code onReponse uses for categories from the network.
     */
    private void loadCategoriesFromRaw() {
        String rawString = null;
        InputStream in = null;
        try {
            in = getResources().openRawResource(R.raw.dianpingcategories);
            InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);

            rawString = reader.readLine();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtils2.closeQuietly(in);
        }

        if (!TextUtils.isEmpty(rawString)) {
            Message message = uiHandler.obtainMessage();

            List<OptionCell> result = parseCategories(rawString);
            message.what = 201;
            message.obj = result;

            uiHandler.sendMessage(message);
        }
    }

    /**
     * Adapter callback whose position is already an index into the data list, unlike onItemClick
     * which first removes header rows. Gift items ("207") open GiftDetail and all others open
     * BusinessesDetail with their type.
     */
    @Override
    public void onItemClick2(int position) {
        if (position >= 0) {
            List<ActiveItem> dataList = listAdapter.getDataList();
            if (dataList == null || dataList.size() < 0) {
                return;
            }

            ActiveItem item = dataList.get(position);
            if (item.type.equals("207")) {
                Intent intent = new Intent(DateReleaseList.this, GiftDetail.class);
                intent.putExtra("activeId", item.activeId);
                intent.putExtra("storeId", item.storeId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(DateReleaseList.this, BusinessesDetail.class);
                intent.putExtra("activeId", item.activeId);
                intent.putExtra("storeId", item.storeId);
                intent.putExtra("act_type", item.type);
                startActivity(intent);
            }
        }
    }

    /**
     * Turns the two bus events into handler messages: a connection error becomes an empty message
     * -1, and "send_current_city" becomes message 200 carrying the event data.
     */
    @Override
    public void onEvent(Object data, String eventName) {
        if (eventName.equals("com.cyvaza.date.http.ConnectionError")) {
            uiHandler.sendEmptyMessage(-1);
        } else if ("send_current_city".equals(eventName)) {
            Message message = uiHandler.obtainMessage();

            message.what = 200;
            message.obj = data;

            uiHandler.sendMessage(message);
        }
    }

    /**
     * Skipped for "dianping_data". The type is parsed with Integer.parseInt, so a non-numeric
     * string throws NumberFormatException. The area label is reset to "all" first, and the gift
     * case then replaces it.
     */
    protected void showTypeOneTip(String type) {
        if (!"dianping_data".equals(dataSource)) {
            areaLabel.setText(R.string.text_all);

            switch (Integer.parseInt(type)) {
                case 0:
                case 210:
                    titleText.setText(R.string.select_date_context);
                    break;
                case 202:
                    titleText.setText(R.string.select_date_type_eat);
                    typeLabel.setText(R.string.date_release_list_eat);
                    break;
                case 205:
                    titleText.setText(R.string.select_date_type_coffee);
                    typeLabel.setText(R.string.date_release_list_coffee);
                    break;
                case 207:
                    titleText.setText(R.string.select_date_type_gift);
                    areaLabel.setText(R.string.select_date_type_gift_all);
                    break;
                case 211:
                    titleText.setText(R.string.select_date_type_movie);
                    typeLabel.setText(R.string.date_release_list_movie);
                    break;
                default:
                    break;
            }

            // The movie list ("211") hides the area and sort tabs; the dividers become INVISIBLE
            // and keep their space. Every other type shows them again.
            if ("211".equals(type)) {
                areaTab.setVisibility(View.GONE);
                closeTab.setVisibility(View.GONE);

                firstDivider.setVisibility(View.INVISIBLE);
                secondDivider.setVisibility(View.INVISIBLE);
            } else {
                areaTab.setVisibility(View.VISIBLE);
                closeTab.setVisibility(View.VISIBLE);

                firstDivider.setVisibility(View.VISIBLE);
                secondDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The retry button is hidden every time the tip is shown. A pending server error wins once.
     * With no filters (closeValue "0", searchType "0", empty locationParam) only "dianping_data"
     * sets the "more conditions" tip, and other sources keep whatever icon and text were set
     * before. Any active filter sets that tip.
     */
    public void showEmptyTip(boolean show) {
        if (show) {
            emptyTipView.setVisibility(View.VISIBLE);
            emptyTipButton.setVisibility(View.GONE);

            if (serverErrorFlag) {
                emptyTipIcon.setBackgroundResource(R.drawable.icon_tip_server_error);
                emptyTipText.setText(R.string.tip_server_error);
                serverErrorFlag = false;
            } else {
                if ("0".equals(closeValue) && "0".equals(searchType) && TextUtils.isEmpty(locationParam)) {
                    if ("dianping_data".equals(dataSource)) {
                        emptyTipIcon.setBackgroundResource(R.drawable.icon_tip_condition_more);
                        emptyTipText.setText(R.string.tip_condition_more);
                    }
                } else {
                    emptyTipIcon.setBackgroundResource(R.drawable.icon_tip_condition_more);
                    emptyTipText.setText(R.string.tip_condition_more);
                }
            }
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }


    /**
     * Hides the tip and shows dialog 201, which onCreateDialog builds as a waiting dialog. It then
     * pushes the current sort and location into the adapter before reset so the new query uses
     * them.
     */
    @Override
    public void refresh() {
        showEmptyTip(false);

        showDialog(201);
        this.listAdapter.setSortType(this.closeValue);
        this.listAdapter.setExtraQuery(this.locationParam);
        this.listAdapter.reset();
    }

    /**
     * Called when a popup closes; it clears every tab's selected state.
     */
    @Override
    public void dismiss() {
        areaTab.setSelected(false);
        sortTab.setSelected(false);
        closeTab.setSelected(false);
    }

    /**
     * For "dianping_data" it also shows the bottom bar, the search box and the location icon. The
     * adapter created here starts with type "0"; onCreate later sets subCategory in its place.
     */
    @Override
    protected void initView() {
        searchNavView = findViewById(R.id.nav_search);
        searchEdit = (EditText) findViewById(R.id.search_dianping_data);
        locationIcon = findViewById(R.id.icon_location);
        titleText = (TextView) findViewById(R.id.text_title);

        backLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);

        View bottomDianPing = findViewById(R.id.rl_bottom_dianping_data);
        doButton = (Button) findViewById(R.id.button_do);
        doButton.setText("");

        // 初始化选项卡的引用
        areaTab = findViewById(R.id.view_area);
        areaTab.setVisibility(View.VISIBLE);
        findViewById(R.id.view_user).setVisibility(View.GONE);
        sortTab = findViewById(R.id.view_sort);
        closeTab = findViewById(R.id.view_close);

        areaLabel = (TextView) findViewById(R.id.text_nav_area);
        typeLabel = (TextView) findViewById(R.id.text_nav_type);
        closeLabel = (TextView) findViewById(R.id.text_nav_close);

        firstDivider = findViewById(R.id.iv_first_divider);
        secondDivider = findViewById(R.id.iv_second_divider);

        if ("dianping_data".equals(dataSource)) {
            bottomDianPing.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.VISIBLE);
            locationIcon.setVisibility(View.VISIBLE);

            areaLabel.setText(R.string.date_all_district);
            typeLabel.setText(R.string.date_all_category);
        }

        // 显示活动
        listAdapter = new DateReleaseAdapter(this);
        listAdapter.setItemClickCallback(this);
        listAdapter.setSearchType("0");

        refreshListView = (PullToRefreshListView) findViewById(R.id.date_grid_view);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();

        // The adapter is given the pull-to-refresh view.
        listAdapter.setListView(refreshListView);

        // 无数据提示
        emptyTipView = findViewById(R.id.view_no_data_tip);
        emptyTipIcon = (ImageView) emptyTipView.findViewById(R.id.icon_tip);
        emptyTipText = (TextView) emptyTipView.findViewById(R.id.text_tip);
        emptyTipButton = (Button) emptyTipView.findViewById(R.id.button_tip);

        showEmptyTip(false);

        // 广告
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.release_list_header, null);
        adPager = (AutoScrollViewPager) headerView.findViewById(R.id.vp_auto_play_ad);
        // The banner height is screenWidth / 3.2, truncated by the int cast; a 1080-pixel-wide
        // screen gives 337.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth / 3.2));
        adPager.setLayoutParams(lp2);

        // Advances every 5000 ms.
        adPager.setInterval(5000);
        adPager.setScrollDurationFactor(5);
        adPager.setBorderAnimation(false);

        adPager.setAdapter(adPagerAdapter);
    }

    /**
     * Must run after initView, since every view used here is assigned there. The back button, the
     * city button and the location icon go to onClick, and the three tabs share tabClickListener.
     */
    @Override
    protected void initListener() {
        backLayout.setOnClickListener(this);
        doButton.setOnClickListener(this);
        areaTab.setOnClickListener(tabClickListener);
        sortTab.setOnClickListener(tabClickListener);
        closeTab.setOnClickListener(tabClickListener);
        locationIcon.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        emptyTipButton.setOnClickListener(this);
        adPager.setItemClickListener(new BannerItemClickListener(this));

        searchEdit.setOnEditorActionListener(new SearchEditorListener(this));
    }

    /**
     * Looks up the city cache entry keyed by the application's city. On a miss locDataAccess is
     * asked for the location data. On a hit the children are added to areaOptions and the first is
     * checked, so that entry needs at least one child or get(0) throws.
     */
    public void loadUserLocation() {
        cacheStore = this.cacheManager.getCache("city_bsg");
        OptionCell option = (OptionCell) cacheStore.get(QDateApplication.getInstance().city);
        if (option == null) {
            locDataAccess.getUseredLocationData();
        } else {
            areaOptions.addAll(option.getChildren());
            areaOptions.get(0).checked = true;
        }
    }

    /**
     * In the end the tip is shown only when the adapter's data list is empty.
     */
    public void updateEmptyState() {
        if (!listAdapter.hasMore) {
            showEmptyTip(false);
        } else {
            showEmptyTip(false);
        }

        if (listAdapter.getDataList().size() == 0) {
            showEmptyTip(true);
        }
    }

    /**
     * Needs initPopups to have run, because all five popups are read here without null checks.
     */
    protected void dismissPopups() {
        if (areaPopup.isShowing()) {
            areaPopup.dismiss();
        }
        if (sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        if (closePopup.isShowing()) {
            closePopup.dismiss();
        }
        if(giftAreaPopup.isShowing()) {
            giftAreaPopup.dismiss();
        }
        if(sortAreaPopup.isShowing()) {
            sortAreaPopup.dismiss();
        }
    }

    public void completeRefresh() {
        refreshListView.onRefreshComplete();
    }

    /**
     * 调用加载更多操作
     */
    public void loadMore() {
        // Only called from onPullUpToRefresh after hasMoreData returned true.
        listAdapter.loadData();
    }

    /**
     * Acts only on result code 9007 with an intent, whatever the request code. An empty city
     * returns before super is called. A new city resets the adapter's search params to that city
     * with zero coordinates, resets the area label, clears the list and refreshes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (9007 == resultCode && data != null) {
            currentCity = data.getStringExtra("city");
            if (TextUtils.isEmpty(currentCity)) {
                return;
            }
            doButton.setText(currentCity);

            locDataAccess.getDianpingLocationData(currentCity);
            this.listAdapter.citySent = true;

            areaLabel.setText(R.string.date_all_district);

            listAdapter.resetSearchParams();
            listAdapter.setSearchParams(currentCity, null, 0d, 0d, null, null, null);
            listAdapter.clearData();
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets the adapter to page 0, applies the choice for the tab that produced it, and ends by
     * clearing the data and refreshing. An area option with longitude 116.4 and latitude 39.9
     * gives locationParam "location=116.4,39.9" and find way "0".
     */
    @Override
    public void onChangeValue(int viewId, OptionCell option) {
        listAdapter.setPageNo(0);

        switch (viewId) {
            case R.id.view_area:
                StatisticsReporter.report(context, "ProductArea", getString(R.string.ProductArea));
                if("207".equals(searchType)) {
                    giftAreaPopup.dismiss();
                } else {
                    areaPopup.dismiss();
                }

                areaTab.setSelected(false);

                // On a non-gift list, choosing an "all" entry labels the tab with the parent item
                // at left_flag of areaPopup; gift lists show the chosen option's name.
                if ("207".equals(searchType) || (!option.name.equals(getString(R.string.text_all)) && !option.name.equals(getString(R.string.date_all_district)))) {
                    areaLabel.setText(option.name);
                } else {
                    areaLabel.setText(((OptionCell)areaPopup.listView_left.getItemAtPosition(areaPopup.left_flag)).name);
                }

                // For "dianping_data", the adapter's location is reset and it searches the current
                // city by the area's keyword.
                if ("dianping_data".equals(this.dataSource)) {
                    listAdapter.resetLocation();
                    listAdapter.setSearchParams(currentCity, option.getKeyword(), 0d, 0d, null, null, null);
                }

                // Gift lists use the chosen option id as the adapter's search type, instead of a
                // location.
                if ("207".equals(searchType)) {
                    listAdapter.setSearchType(option.id);
                } else {
                    StringBuilder params = new StringBuilder();
                    params.append("location=");
                    params.append(option.longitude).append(",").append(option.latitude);
                    this.locationParam = params.toString();
                    listAdapter.setExtraQuery(locationParam);
                }
                break;
            // Changes the category. For "dianping_data" the choice is saved as
            // "left_right_keyword", for example "0_3_Coffee", which onCreate splits on "_" to
            // restore it. A keyword that contains "_" gives more than three parts and is skipped
            // on restore.
            case R.id.view_sort:
                StatisticsReporter.report(context, "ProductKind", getString(R.string.ProductKind));
                sortPopup.dismiss();
                sortAreaPopup.dismiss();
                sortTab.setSelected(false);

                typeLabel.setText(option.name);
                this.searchType = option.id;
                if (this.femaleAssigner) {
                    if ("0".equals(this.searchType)) {
                        this.searchType = "210";
                    }
                }
                if ("dianping_data".equals(dataSource)) {
                    listAdapter.setSearchParams(null, null, 0d, 0d, option.getKeyword(), null, null);
                    String dianpingCategory = sortAreaPopup.left_flag + "_" + sortAreaPopup.right_flag + "_" + option.getKeyword();
                    AppPreferences.setDianpingCategory(dianpingCategory);
                    logger.info("------------  " + dianpingCategory);
                }
                // The order matters: initClosePopup resets closeValue to the new type's default
                // sort, and updateAdType must pick the slot before showTypeTwoTip sends it.
                listAdapter.setSearchType(this.searchType);
                titleText.setText(option.name);
                showTypeOneTip(this.searchType);
                initClosePopup();
                updateAdType(this.searchType);
                showTypeTwoTip(adType);
                break;
            // The chosen id becomes both closeValue and the adapter's sort type; "dianping_data"
            // also passes it as the last search parameter.
            case R.id.view_close:
                closePopup.dismiss();
                closeTab.setSelected(false);

                closeLabel.setText(option.name);
                this.closeValue = option.id;
                listAdapter.setSortType(option.id);
                if ("dianping_data".equals(dataSource)) {
                    listAdapter.setSearchParams(null, null, 0d, 0d, null, null, option.id);
                }
                break;
            default:
                break;
        }

        // Option id "207", or an option without both coordinates, gives find way "1"; an option
        // with coordinates gives "0".
        if ("207".equals(option.id)) {
            listAdapter.setFindWay("1");
        } else if (option.longitude != null && option.latitude != null) {
            listAdapter.setFindWay("0");
        } else {
            listAdapter.setFindWay("1");
        }

        listAdapter.clearData();
        refresh();
    }

    /**
     * The location icon and the city button both open the city list with request code 1001;
     * onActivityResult handles the chosen city.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bt_back:
                finish();
                break;
            case R.id.icon_location:
            case R.id.button_do:
                Intent intent = new Intent(context, CityListDianPing.class);
                intent.putExtra("current_city", currentCity);
                startActivityForResult(intent, 1001);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here: services and helpers come first, intent extras are read before initView
     * checks dataSource, loadUserLocation fills areaOptions before initPopups uses it, and the
     * adapter from initView must exist before initPopups calls it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_release_list);

        lifecycleHelper.push(this);
        context = this;

        this.httpRequester = ServiceManager.getInstance(getApplication()).getHttpRequester();
        this.userSession = ServiceManager.getInstance(getApplication()).getAccountManager();
        this.eventBus = ServiceManager.getInstance(getApplication()).getErrorReporter();
        this.cacheManager = ServiceManager.getInstance(getApplication()).getCacheRegistry();

        resourceHelper = new ImageLoader(this.getApplication());

        locDataAccess = new LocDataAccess(getApplication());
        locDataAccess.setUiHandler(uiHandler);

        recommendManager = new CommendationBase(this.getApplication());
        recommendManager.setHandler(this.uiHandler);
        recommendManager.setActivity(this);
        recommendManager.screenWidth = screenWidth;
        recommendManager.screenHeight = screenHeight;

        Intent data = getIntent();

        dataSource = data.getStringExtra("dataSource");
        if (TextUtils.isEmpty(dataSource)) {
            dataSource = "qiuyuehui_data";
        }
        searchType = data.getStringExtra("searchType");
        subCategory = data.getStringExtra("subCategory");
        femaleAssigner = data.getBooleanExtra("isFemaleAssigner", false);

        //判断页面来源
        sourceType = data.getStringExtra("source");
        // This can set adType to null; a default is set again further down.
        adType = data.getStringExtra("adType");

        if (searchType == null) {
            searchType = "0";
        }
        if (subCategory == null) {
            subCategory = "0";
        }

        initView();
        showTypeOneTip(searchType);
        initListener();
        loadUserLocation();
        initPopups();
        listAdapter.setDataSource(dataSource);

        // Without a stored location, "dianping_data" forces the city picker. With a location, its
        // coordinates become the adapter's search origin. Without a location on other sources,
        // neither happens.
        CoordinatePair coordinate = CommonUtils2.getCurrentLocation(context);
        if(coordinate == null && "dianping_data".equals(dataSource)) {
            Intent intent = new Intent(context, CityListDianPing.class);
            intent.putExtra("current_city", currentCity);
            startActivityForResult(intent, 1001);
        } else if(coordinate != null){
            listAdapter.setSearchParams(null, null, coordinate.getX(), coordinate.getY(), null, null, null);
        }

        // subCategory replaces the "0" type that initView set.
        listAdapter.setSearchType(subCategory);
        listAdapter.setFindWay("0");

        listAdapter.setCityId(QDateApplication.getInstance().mode + "");
        if(this.adType == null) {
            this.adType = "edate_android_4_top";
        }

        // 初始化已选分类和获取最新分类列表
        if ("dianping_data".equals(dataSource)) {
            // In this method the adapter is attached to the list only on the "dianping_data" path.
            listView.setAdapter(listAdapter);
            showDialog(201);

            // Restores the saved "left_right_keyword" category. Left index 0 shows "all
            // categories" on the type tab, and the keyword is used as the search term either way.
            // A non-numeric first part makes Integer.valueOf throw.
            String dianpingCategory = AppPreferences.getDianpingCategory();
            if(!TextUtils.isEmpty(dianpingCategory)) {
                logger.info("------------  " + dianpingCategory);
                String[] category = dianpingCategory.split("_");
                if(category.length == 3) {
                    if(Integer.valueOf(category[0]) == 0) {
                        typeLabel.setText(R.string.date_all_category);
                    } else {
                        typeLabel.setText(category[2]);
                    }
                    listAdapter.setSearchParams(null, null, 0d, 0d, category[2], null, null);
                }
            }

            loadCategoriesFromRaw();

            listAdapter.refresh();
        } else {
            // Other sources start by requesting the banner ads.
            showTypeTwoTip(adType);
        }
    }

    /**
     * Id 201 is the waiting dialog that refresh and onCreate show through showDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Clears the checked state of the options selected in areaPopup past index 0, stops the
     * banner, and empties the shared lists. It then sets uiHandler to null, so late onReponse
     * calls return early. Putting null for the two preference keys removes them when committed.
     */
    @Override
    protected void onDestroy() {
        lifecycleHelper.remove(this);

        if (areaPopup.left_flag > 0) {
            OptionCell option = (OptionCell) areaPopup.listView_left.getItemAtPosition(areaPopup.left_flag);
            option.checked = false;
        }
        if (areaPopup.right_flag > 0) {
            OptionCell option = (OptionCell) areaPopup.listView_right.getItemAtPosition(areaPopup.right_flag);
            option.checked = false;
        }
        if(listAdapter != null) {
            listAdapter.onDestroy();
        }
        this.adPager.stopAutoScroll();
        if (adItems != null) {
            adItems.clear();
            adItems = null;
        }
        if (areaOptions != null) {
            areaOptions.clear();
            areaOptions = null;
        }
        uiHandler = null;

        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = dp.edit();
        editor.putString("dateTargetUid", null);
        editor.putString("dateTargetNick", null);
        editor.commit();

        sRefreshCount = 0;

        super.onDestroy();
    }

    /**
     * Removes header rows from the position: 2 with hasHeader set and 1 without, so a tap at
     * position 1 without a header opens item 0. "dianping_data" items open DateRelease with the
     * store details and a fixed act_type "202"; REORDER_TO_FRONT brings an existing DateRelease
     * instance forward.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表头部占位需要从位置中扣除
        if(hasHeader) {
            position -= 2;
        } else {
            position -= 1;
        }
        if (position >= 0) {
            List<ActiveItem> dataList = listAdapter.getDataList();
            if (dataList != null && dataList.size() >= 0) {
                ActiveItem item = dataList.get(position);
                if("dianping_data".equals(dataSource)) {
                    Intent intent = new Intent(DateReleaseList.this, DateRelease.class);
                    intent.putExtra("storeId", item.storeId);
                    intent.putExtra("activeName",item.activeName);
                    intent.putExtra("storeAddress",item.address);
                    intent.putExtra("distance",item.distance);
                    intent.putExtra("money", item.money);
                    intent.putExtra("storePic", item.pic);
                    intent.putExtra("act_type", "202");
                    intent.putExtra("dataSource", dataSource);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else if (item.type.equals("207")) {
                    Intent intent = new Intent(DateReleaseList.this, GiftDetail.class);
                    intent.putExtra("activeId", item.activeId);
                    intent.putExtra("storeId", item.storeId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DateReleaseList.this, BusinessesDetail.class);
                    intent.putExtra("activeId", item.activeId);
                    intent.putExtra("storeId", item.storeId);
                    intent.putExtra("act_type", item.type);
                    startActivity(intent);
                }
            }

            logger.debug("============  position  =========== " + position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Removes the same two listeners that onResume adds, so bus events are not handled while
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        this.eventBus.removeListener(this, "com.cyvaza.date.http.ConnectionError");
        this.eventBus.removeListener(this, "send_current_city");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Starts again from page 0 and requests the banner ads again with the current adType.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        showEmptyTip(false);
        this.listAdapter.setPageNo(0);
        this.listAdapter.refresh();
        showTypeTwoTip(this.adType);
    }

    /**
     * When no pages remain, it posts message 10 to uiHandler and shows a toast instead of loading.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        showEmptyTip(false);
        if(this.listAdapter.hasMoreData()) {
            loadMore();
        } else {
            logger.debug("---------------- execute onPullUpToRefresh ----------------");
            Message message = uiHandler.obtainMessage();
            message.what = 10;
            uiHandler.sendMessage(message);
            ToastUtils.show(context, getString(R.string.toast_have_no_more_date));
        }
    }

    /**
     * Returns at once after onDestroy has set uiHandler to null. A banner tag gives message 75
     * with the parsed ads, and a category tag gives 201 with the options. A tag that matches
     * neither still sends the obtained message, with what left at 0 and no object.
     */
    @Override
    public void onReponse(Object tag, String result) {
        if (uiHandler == null) {
            return;
        }
        Message message = uiHandler.obtainMessage();

        if (this.adRequestTag != null && this.adRequestTag.equals(tag)) {
            List<AdItem> adItems = parseAdList(result);

            message.what = 75;
            message.obj = adItems;
        } else if (this.categoryRequestTag != null && this.categoryRequestTag.equals(tag)) {
            List<OptionCell> categories = parseCategories(result);

            message.what = 201;
            message.obj = categories;
        }

        uiHandler.sendMessage(message);
    }

    /**
     * Runs after onCreate, so only the field changes here; views and popups built in onCreate are
     * not rebuilt.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        searchType = savedInstanceState.getString("searchType");
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.eventBus.addListener(this, "com.cyvaza.date.http.ConnectionError");
        this.eventBus.addListener(this, "send_current_city");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchType", searchType);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * The adapter is put in its loading state while a finger drags the list and taken out of it
     * when scrolling stops; a fling leaves the state as it was.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {

            // 停止滚动
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                listAdapter.setLoadingState(false);
                break;

            // 用户正在滚动
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                listAdapter.setLoadingState(true);
                break;

            default:
                break;
        }
    }

    class ViewHolder {
        ImageView imageView;
    }
}

/*
 * Hosts the dating search home screen, which shows one of two result fragments in
 * R.id.fragment_content: a single-result fragment when selectedMode is 0 and a multi-result
 * fragment when it is 1. Tapping the navigation title opens an OptionPopup, and the user's choice
 * arrives in onOptionSelected, which swaps the fragment and updates the title. The filter button
 * starts DateSearchFilter with request code 1001, and onActivityResult passes the returned
 * condition to both fragments before searching with the visible one. selectedMode survives
 * recreation through the saved-state bundle. The connection-error listener is registered only
 * between onResume and onPause.
 */
package com.cyvaza.date.activity.search.searchhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.date.R;
import com.cyvaza.date.BaseFragmentActivity;
import com.cyvaza.date.activity.popup.OptionPopup;
import com.cyvaza.date.activity.popup.OptionSelectListener;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.search.DateSearchFilter;
import com.cyvaza.date.framework.statistics.StatisticsManager;
import com.cyvaza.date.service.AppServiceProvider;
import com.cyvaza.date.service.connection.ConnectionManager;
import com.cyvaza.date.service.connection.ConnectionErrorListener;
import com.cyvaza.date.service.user.UserInfoHolder;
import com.cyvaza.date.utils.ListUtils;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.StringUtils;

import java.util.List;

/**
 * 
 * 功能：约会首页
 */
public class SearchMain extends BaseFragmentActivity  implements View.OnClickListener, OptionSelectListener, ConnectionErrorListener{
    
    public static boolean isActive = false;
    /**
     * Static, so it is shared by every instance; onClick sets it to false each time the filter
     * screen is opened.
     */
    public static boolean isFilterReset= true;
    
    /**
     * Set to true by onActivityResult when a returned filter condition differs from the previous
     * one; this class never sets it back to false.
     */
    protected boolean hasConditionChanged = false;
    /**
     * The last condition returned by the filter screen. It starts empty, so the first non-empty
     * result counts as a change.
     */
    protected String condition = "";
    
    private Context context;
    private FragmentManager fragmentManager;
        
    private UserInfoHolder userInfo;

    /**
     * The connection manager this activity subscribes to for the connection-error action while it
     * is resumed.
     */
    private ConnectionManager errorReceiver;
    
    protected boolean autoSearch = true;
        
    private TextView hintText;
    
    private Button filterButton ;
    
    private TextView titleText;
    private View titleView;    
    
    /**
     * The view (R.id.nav) that the navigation popup is positioned against.
     */
    private View popupAnchor;
    private OptionPopup navPopup;
    
    /**
     * moreFragment can stay null until the user first switches to multi mode or returns from the
     * filter screen; singleFragment is created in onCreate.
     */
    protected MultiResultFragment moreFragment; 
    private SingleResultFragment singleFragment; 
    
    /**
     * refreshCurrentFragment, onActivityResult and onOptionSelected all branch on this value, and
     * it is saved under "curSelected".
     */
    private int selectedMode = 0;//0代表单个， 1代表更多            
    
    @Override
    public void onClick(View v) {
       switch (v.getId()) 
       {
           case R.id.common_nav_filter: 
               StatisticsManager.onEvent(context, "TaFilter" , getString(R.string.common_nav_filter_title));
               isFilterReset = false;
               // This request code must match the check in onActivityResult, or the returned
               // condition is ignored.
               this.startActivityForResult(new Intent(this, DateSearchFilter.class), 1001);
               break;
           case R.id.common_nav_title:
           case R.id.nav_center:
               StatisticsManager.onEvent(context, "TaNavTitle" , getString(R.string.common_nav_title));
               // onCreate already builds the popup; this branch only builds it again if the field
               // is null, using the same anchor and options.
               if (navPopup == null) {    
                   List<OptionCell> searchOptions = ListUtils.getSearchOptions(context);
                   navPopup = new OptionPopup(context, popupAnchor, this, searchOptions, 0);
               } 
               navPopup.show();
               break;
           default:break;
       } 
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in effect when the window and
        // content view are created.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.date_main);

        this.context = this;        
        this.fragmentManager = this.getSupportFragmentManager();
        this.errorReceiver = AppServiceProvider.getInstance(this.context).getConnectionManager();
        this.userInfo = AppServiceProvider.getInstance(this.context).getUserInfoHolder();
        
        this.hintText = (TextView) this.findViewById(R.id.hint);

        // The hint text depends on the user's sex code. Any other code, or no user, keeps the text
        // from the layout.
        if (userInfo.getUser() != null
                && userInfo.getUser().sex.equals("0")) {// 女性
            this.hintText.setText(R.string.noavtive_text_woman);
        }else if (userInfo.getUser() != null
                && userInfo.getUser().sex.equals("1")) {// 男性
            this.hintText.setText(R.string.noavtive_text_man);
        }

        this.filterButton = (Button) this.findViewById(R.id.common_nav_filter);
        this.filterButton.setOnClickListener(this);
        
        this.popupAnchor = this.findViewById(R.id.nav);        

        this.titleView = this.findViewById(R.id.common_nav_title);
        this.titleView.setOnClickListener(this);
        
        this.titleText = (TextView) this.findViewById(R.id.nav_center);        
                
        List<OptionCell> searchOptions = ListUtils.getSearchOptions(context);
        navPopup = new OptionPopup(context, popupAnchor, this, searchOptions, 0);
        
        // The activity starts in single mode with the single-result fragment, unless the framework
        // restored a fragment into the container, which is then reused.
        // onRestoreInstanceState runs after onCreate and may overwrite selectedMode later.
        this.selectedMode = 0;
        singleFragment = new SingleResultFragment();       
        Fragment restored = savedInstanceState == null ? null : fragmentManager.findFragmentById(R.id.fragment_content);
        if (restored instanceof MultiResultFragment) {
            moreFragment = (MultiResultFragment) restored;
            this.selectedMode = 1;
        } else if (restored instanceof SingleResultFragment) {
            singleFragment = (SingleResultFragment) restored;
        } else {
            FragmentTransaction tran = fragmentManager.beginTransaction();   
            tran.add(R.id.fragment_content, singleFragment);
            tran.commitAllowingStateLoss();
        }
        
    }    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        
       // Only results from the filter screen are handled, and a null intent leaves the current
       // condition and results unchanged.
       if (requestCode == 1001) {
           if (dataIntent == null) {
               return;
           }
           
           String queryVal = dataIntent.getStringExtra("condition");
           String queryDisplay = dataIntent.getStringExtra("conditionStr");    
           String queryTab = dataIntent.getStringExtra("ref");    
           
           // This is the only place the flag changes, and it only becomes true. For example, "a"
           // followed by "b" sets it, while "a" followed by "a" leaves it as it was.
           if (queryVal.equals(this.condition) == false) {//两次搜索条件不一样的话
               this.hasConditionChanged = true;
           }
           
           this.condition = queryVal; 
           // Both fragments receive the new condition, so the hidden one already has it when the
           // user switches modes; the multi fragment is created here if needed.
           singleFragment.setCondition(queryVal);
           singleFragment.setConditionText(queryDisplay);
           
           if (moreFragment == null) {
               moreFragment = new MultiResultFragment();
           }
           
           moreFragment.setCondition(queryVal);
           moreFragment.setConditionText(queryDisplay);
                
           // Only the visible fragment runs a search. The ref value is given only to the multi
           // fragment, just before its search.
           if (this.selectedMode == 0) {
               singleFragment.search();
           } else if (this.selectedMode == 1) {         
               moreFragment.setRef(queryTab);
               moreFragment.search();
           }
           
       }
        super.onActivityResult(requestCode, resultCode, dataIntent);
    }

    @Override
    public void onDataCleared() {
        
    }

    @Override
    public void onErrorReceived(String action) {
        if (action.equals("com.cyvaza.date.http.ConnectionError")) {
            
        }        
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // This is registered in onResume and removed in onPause with the same action string, so
        // errors are delivered only while this activity is in the foreground. The two strings must
        // match for the removal to work.
        this.errorReceiver.registerListener(this, "com.cyvaza.date.http.ConnectionError");
    }
    
    @Override
    protected void onPause() {
        super.onPause();        
        StatService.onPause(this);
        this.errorReceiver.unregisterListener(this, "com.cyvaza.date.http.ConnectionError");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {        
        super.onSaveInstanceState(outState);
        outState.putInt("curSelected", this.selectedMode);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0, which is single mode, when the key is missing.
        this.selectedMode = savedInstanceState.getInt("curSelected");
    }

    @Override
    public void onOptionSelected(int index, OptionCell cell) {        
        // The popup closes before the network check, so with no connection the user's choice is
        // dropped and the mode does not change.
        navPopup.dismiss();   
        if (NetworkUtils.isNetworkUnavailable(context)) {
            return;
        }
        // Options are matched by their title text against string resources, so changing those
        // strings or the option titles changes which branch runs.
        if (cell.title != null && cell.title.equals(this.getResources().getString(R.string.search_single_title))) {            
            if (selectedMode == 0) {//当前就是单个时又点了个 
                if (singleFragment != null) {
                    // Choosing single mode again clears the multi fragment's condition and
                    // refreshes the single fragment in place, without any fragment transaction.
                    if (moreFragment != null) {
                        moreFragment.setCondition(null);
                        moreFragment.setConditionText(null);
                    }
                    singleFragment.refresh();
                }
                return;
            } else if (this.selectedMode != 0) {
                StatisticsManager.onEvent(context, "TaMoreToSingle" , this.getString(R.string.search_default_condition_more));
                this.selectedMode = 0;            

                titleText.setText(this.getResources().getString(R.string.search_single_title));
                if (singleFragment == null) {
                    singleFragment = new SingleResultFragment();
                } 
                
                // If the multi fragment holds a non-empty condition, the single fragment's
                // condition is cleared before the single fragment is shown again.
                if (moreFragment != null && StringUtils.isNotEmpty(moreFragment.getCondition())) {
                    singleFragment.setCondition(null);
                }
                
                // replace removes the multi fragment from the container, but the field keeps the
                // same instance so it can be shown again when the user switches back.
                FragmentTransaction tran = fragmentManager.beginTransaction();
                tran.replace(R.id.fragment_content, singleFragment);
                tran.commit();
            }
        } else if (cell.title != null && cell.title.equals(this.getResources().getString(R.string.search_more_title))) {            
            if (this.selectedMode != 1) {//如果当前是多人，那就不用切换fragment了,否则每次fragment的切换都加载数据
                StatisticsManager.onEvent(context, "TaSingleToMore" , this.getString(R.string.search_default_condition_single));
                this.selectedMode = 1;
                if (moreFragment == null) {
                    moreFragment = new MultiResultFragment();
                }
                
                titleText.setText(this.getResources().getString(R.string.search_more_title));
                FragmentTransaction tran = fragmentManager.beginTransaction();
                // Unlike onCreate, these mode switches use commit(), which throws if it is called
                // after the activity has saved its state.
                tran.replace(R.id.fragment_content, moreFragment);
                tran.commit();          
            }
        }
    }

    @Override
    public final void refreshCurrentFragment() {
        // Refreshes the fragment that matches selectedMode; any other mode value does nothing.
        if (this.selectedMode == 0) {//单个
            singleFragment.refresh();
        } else if (this.selectedMode == 1) {//多个
            moreFragment.refresh();
        }
    }
}

/*
 * Shows the dates for one status tab as a list with pull-to-refresh and load-more. The hosting
 * page sets dateStatus, isOwner, targetUid, sex and hideActions right after construction.
 * createView, initView and initListener read these to choose the layout, set up the adapter and
 * decide click handling; status "3" switches to the finished-date list with evaluation dialogs.
 * onRefresh and onLoadMore set pageNum and refreshing, pass the page to dataAccess and call
 * loadData. OwnerDateHandler then merges the rows into the adapter and calls updateEmptyView and
 * onDataLoaded. The listener classes and the handler work directly on the package-private adapter,
 * dataAccess, refreshing and pageNum fields.
 */
package com.cyvaza.date.activity.center.ownerdate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.BaseFragment;
import com.cyvaza.date.activity.date.gift.GiftBookDetail;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.activity.date.release.DateReleaseList;
import com.cyvaza.date.ownerdate.OwnerDateAdapter;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.entity.center.datelist.OwnerDateBean;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.utils.DateUtil;
import com.cyvaza.date.widget.XListView;
import com.cyvaza.date.widget.dialog.AddEvaluateDialog;
import com.cyvaza.date.widget.dialog.DeleteEvaluationDialog;

/**
 * 我的约会列表
 */
public class OwnerDateListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, EventListener, XListView.IXListViewListener {

    private XListView listView;
    
    /**
     * Package-private. OwnerDateHandler and the listeners read its finish list, owner list and
     * current position directly.
     */
    OwnerDateAdapter adapter;
    
    private LinearLayout emptyLayout;

    private ImageView emptyIcon;

    private TextView emptyText;
    
    private Button emptyButton;

    /**
     * Created in onCreate. The evaluation listeners call it directly, and onDataLoaded reads its
     * page count.
     */
    OwnerDataAccess dataAccess;

    private SharedPreferences preferences;
    
    private UserInfo currentUser;
    
    /**
     * Set by onRefresh and cleared by onLoadMore. OwnerDateHandler also clears it when a list
     * reply replaces the rows.
     */
    boolean refreshing = false;

    /**
     * Checked in onActivityCreated. When true, the tab starts loading there instead of waiting to
     * be selected.
     */
    public boolean needLoad = false; 

    /**
     * Starts true and is cleared by the first onLoadMore. initEvent only starts a load while it is
     * still true.
     */
    private boolean hasMore = true;

    public boolean isOwner = true; // 是否本人

    public String targetUid; // 女免专用：其他人uid

    public String sex; // 女免专用，其他人性别    

    /**
     * Must be set before the view is created. "3" selects the finish layout, the finish list and
     * the evaluation dialogs, and turns off item clicks.
     */
    public String dateStatus = "1"; // 状态

    /**
     * Passed to adapter.setEvaluableChanged in initView, so changing it after initView has no
     * effect on the adapter.
     */
    public boolean hideActions = false; //是否隐藏操作

    /**
     * The page most recently requested. onDataLoaded compares it with dataAccess.getPages().
     */
    int pageNum = 1; // 请求的页数

    // 消息处理机制
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new OwnerDateHandler(this);

    // 网络连接事件监听
    @Override
    public void onEvent(Object object, String id) {

    }

    /**
     * 删除评论
     * @param position
     */
    void deleteEvaluation(int position) {
        // position indexes the finish list. The evaluation is deleted by the bean's id, not by its
        // position.
        DateFinishBean bean = adapter.getFinishDates().get(position);
        showLoadingDialog(getActivity());
        dataAccess.delEvaluation(bean.getId()); 
    }
    
    /**
     * 加载数据
     */
    private void loadData() {
        // 完成列表
        if(dateStatus.equals("3")) {
            // On the finish tab an owner passes null as the uid, and anyone else passes targetUid.
            if(isOwner) {
                dataAccess.getEvaluationListData(null);	
            } else {
                // 女免查看
                dataAccess.getEvaluationListData(targetUid);	
            }
        } else {
            // On the other tabs an owner's list is fetched by status alone, while another user's
            // sponsor dates are fetched by targetUid and status.
            if(isOwner) {
                dataAccess.getMyOrderList(dateStatus);	
            } else {
                // 其他列表
                dataAccess.getSponsorDates(targetUid, dateStatus);
            }

        }
    }  

    @Override
    protected View createView() {
        // Both layouts must contain the list and empty-view ids that initView looks up.
        return dateStatus.equals("3") ? View
                .inflate(getActivity(),
                        R.layout.activity_owner_date_finish_fragment, null)
                        : View.inflate(getActivity(),
                                R.layout.activity_owner_date_fragment, null);
    }

    /**
     * 控制emptyview显示
     * show = true 显示
     * show = false 不显示
     * @param show
     */
    public void updateEmptyView(boolean show) {
        // The empty view shows only when asked for and this tab's list (the finish list on the
        // finish tab) is empty. Otherwise it is hidden.
        if(show && (dateStatus.equals("3") ? adapter.getFinishDates() : adapter.getOwnerDates()).size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            // A server error overrides the owner and non-owner variants and hides the button.
            if(NetStatusWatcher.isServerError) {
                emptyIcon.setBackgroundResource(R.drawable.icon_tip_server_error);
                emptyText.setText(R.string.tip_server_error);
                emptyButton.setVisibility(View.GONE);
            } else {
                if(isOwner) {
                    emptyIcon.setBackgroundResource(R.drawable.icon_tip_date_not_lazy);
                    emptyText.setText(R.string.tip_date_not_lazy);
                    emptyButton.setVisibility(View.VISIBLE);
                } else {
                    // For another user the button text changes but its visibility is left as the
                    // layout set it. A sex of "0" picks the male prompt.
                    emptyIcon.setBackgroundResource(R.drawable.icon_tip_condition_more);
                    emptyButton.setText(R.string.main_tab_search);
                    if("0".equals(sex)) {
                        emptyText.setText(R.string.tip_date_release_prompt_male);
                    } else {
                        emptyText.setText(R.string.tip_date_release_prompt_female);
                    }
                }
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
   
    @Override
    protected void initView() {
        listView = (XListView) rootView.findViewById(R.id.xlv_owner_date_list);
    
        // 监听刷新
        listView.setXListViewListener(this);
        // Non-owner tabs start with pull-load switched off.
        if(!isOwner) {
            listView.setPullLoadEnable(false);  //女免关闭
        }
        adapter = new OwnerDateAdapter(getActivity());
        // The adapter flags come from the fields the page set, so those fields must be assigned
        // before the view is built.
        adapter.setEvaluable(isOwner);
        adapter.setEvaluableChanged(hideActions);
        adapter.setDateType(dateStatus);
        // Only the finish tab gets the add and delete dialogs and the delete-button listener, and
        // all of them act on the finish list.
        if(dateStatus.equals("3")) {
            adapter.setAddEvaluateDialog(new AddEvaluateDialog(
                    getActivity(),
                    new AddEvaluateConfirmListener(this)));
            adapter.setPositionListener(new DeleteButtonListener(this));
            adapter.setDeleteEvaluationDialog(new DeleteEvaluationDialog(
                    getActivity(),  
                    new DeleteDialogListener(this)));
        }
        listView.setAdapter(adapter);
        // 空视图
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.set_view_tag);
        emptyIcon = (ImageView) rootView.findViewById(R.id.icon_tip);
        emptyText = (TextView) rootView.findViewById(R.id.text_tip);
        // The empty-view widgets are looked up here, so updateEmptyView can only run after
        // initView.
        emptyButton = (Button) rootView.findViewById(R.id.button_tip);
    }


    @Override
    protected void initListener() {
        // Item clicks read the owner list, so the finish tab does not register them.
        if(!dateStatus.equals("3")) {
            listView.setOnItemClickListener(this);
        }
        emptyButton.setOnClickListener(this);
    }


    @Override
    public void initData() {
        // Shows the loading dialog and reloads page 1 as a refresh that replaces the rows.
        showLoadingDialog(getActivity());
        onRefresh();
    }

    @Override
    public void initEvent() {
        // Once hasMore has been cleared, later calls do nothing. A tab revisited in the pager
        // therefore does not reload.
        if(hasMore) {
            showLoadingDialog(getActivity());
            listView.startLoadMore();	
        }
    }

    @Override
    public View getRootView() {
        return null;
    }

    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        // Ends both the pull-refresh and the load-more indicators without changing pageNum.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 加载完成处理
     */
    public void onDataLoaded() {
        // 时间信息
        if (DateUtil.getTimeFormatSetting(getActivity()) != null
                && DateUtil
                .getTimeFormatSetting(getActivity()). equals("24")) {
            // The refresh time is stamped only when the time-format setting is "24".
            listView.setRefreshTime(DateUtil.getNowDateTime());
        }
        listView.stopRefresh();
        listView.stopLoadMore();

        // Example: pageNum 2 with 3 pages keeps pull-load on, and at pageNum 3 it turns off.
        if(pageNum >= dataAccess.getPages()) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
    }

    /**
     * 添加评论成功
     */
    public void showAddSuccessDialog() {
        View view = View.inflate(getActivity(), R.layout.dialog_add_evaluate_suc, null);
        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        // show() comes before setContentView so that the custom layout replaces the one the
        // AlertDialog installs when it is shown.
        dialog.show();
        dialog.getWindow().setContentView(view);
        TextView tipView = (TextView)view.findViewById(R.id.btn_tip_view);
        tipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tipView.setTextColor(Color.BLUE);
        // The listener is given the dialog so it can dismiss it after opening the detail screen.
        tipView.setOnClickListener(new SuccessDialogClickListener(this, dialog));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set by the page for its start tab only. Other tabs wait for onPageSelected to call
        // initEvent.
        if(needLoad) {
            initEvent();
        }
    }
 
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.button_tip: {
                // On owner tabs the page leaves sex null, so this equals is false and the search
                // screen opens.
                if(currentUser.sex.equals(sex)) { 
                    Toast.makeText(getActivity(), R.string.same_sex_tip, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), DateReleaseList.class);
                    intent.putExtra("source", "date_for_one");
                    // The female-assigner extras are used only when the current user's sex is "1"
                    // and the tab shows another user.
                    if(currentUser.sex.equals("1") && !isOwner) {
                        intent.putExtra("searchType", "210");
                        intent.putExtra("subCategory", "210");
                        intent.putExtra("adType", "edate_android_4_top_eat");
                        intent.putExtra("isFemaleAssigner", true);
                    } else { 
                        intent.putExtra("searchType", "0");
                        intent.putExtra("subCategory", "0");
                        intent.putExtra("adType", "edate_android_4_top");
                    }
                    // dateTargetUid is committed before the next screen starts. It is null for an
                    // owner and the viewed user's uid otherwise.
                    SharedPreferences.Editor editor = preferences.edit();
                    if(isOwner) {
                        editor.putString("dateTargetUid", null);
                    } else {
                        editor.putString("dateTargetUid", targetUid); 
                    }
                    editor.commit();
                    startActivity(intent);      
                }			
                break;
            } 
            default: break;
        }		
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the application object. The handler and activity are attached before any load
        // can start.
        dataAccess = new OwnerDataAccess(getActivity().getApplication());
        dataAccess.setUiHandler(uiHandler);
        dataAccess.setActivity(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read once here, and onClick uses this cached value.
        currentUser = ServiceManager.getInstance(getActivity().getApplication()).getAccountManager().getUserInfo();
    }

    @Override
    public void onDestroy() {
        // adapter is null when the view was never created.
        if(adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions are one ahead of the owner-list index, so click position 1 maps to the
        // first row.
        OwnerDateBean bean = adapter.getOwnerDates().get(position-1);
        Intent intent = null;
        // 约会
        if("1".equals(bean.getDateType())) {
            // Date type "1" opens the gift detail with g_id. Other types open the date detail with
            // mid and actType.
            intent = new Intent(getActivity(),//当前Activity
                    GiftBookDetail.class);//要链接的Activity    
            //信息传递
            intent.putExtra("g_id", bean.getDateId());
            intent.putExtra("pubSex", bean.getPubUidSex());
        } else {
            intent = new Intent(getActivity(),//当前Activity
                    DateDetail.class);//要链接的Activity    
            //信息传递
            intent.putExtra("mid", bean.getDateId());
            intent.putExtra("pubSex", bean.getPubUidSex());
            intent.putExtra("actType", bean.getDateType());
        }
        if("3".equals(dateStatus) && isOwner) {
            intent.putExtra("isShare", true);
        }
        startActivityForResult(intent, 1001);
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        // Results append. The first call, while hasMore is true, loads page 1 and clears hasMore.
        // Each later call advances by one, so successive calls request pages 1, 2, 3. The handler
        // steps back over a later page that brought no rows, so that page is asked for again.
        refreshing =false;
        if(hasMore) {
            pageNum = 1;
            hasMore = false;
        } else {
            pageNum++;
        }
        // The page number is handed over before loadData issues the request.
        dataAccess.setPageNum(pageNum);
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }    

    @Override
    public void onRefresh() {
        // With refreshing true, OwnerDateHandler clears the old rows before adding the reply.
        refreshing =true;
        // hasMore is left unchanged.
        pageNum = 1;
        dataAccess.setPageNum(pageNum); 
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

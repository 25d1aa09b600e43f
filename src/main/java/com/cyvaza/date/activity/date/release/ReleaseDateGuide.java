/*
 * Shows the first step of releasing a date: a set of category entries, each opening
 * DateReleaseList with extras for that category. Meal and movie use their own id for both
 * searchType and subCategory. All six gift entries share searchType 207 and adType, with
 * subCategory 212 to 217. The dianping entry instead sends dataSource dianping_data, with both ids
 * set to 0. The share-life entry opens ShareLife for result 1001, and any 1001 result closes this
 * guide. finish also calls finishRollDown on every exit path.
 */
package com.cyvaza.date.activity.date.release;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.SoundPlayer;

/**
 * 首页【约会】中发布约会的第一步：选择活动分类。
 * */
public class ReleaseDateGuide extends BaseActivity implements View.OnClickListener
{
  
  private Context context;
  
  /**
   * 约会分类列表中的美食。
   * */
  private View foodButton;
  
  /**
   * 约会分类列表中的电影。
   * */
  private View movieButton;
  
  /**
   * 约会分类列表中的吃饭。
   * */
  private View eatButton;
  
  /**
   * 约会分类列表中的礼物－－常规礼物。
   * */
  private View commonButton;
  
  /**
   * 约会分类列表中的礼物－－动漫。
   * */
  private View cartoonButton;
  
  /**
   * 约会分类列表中的礼物－－花。
   * */
  private View flowerButton;
  
  /**
   * 约会分类列表中的礼物－－时装。
   * */
  private View dressButton;
  
  /**
   * 约会分类列表中的礼物－－其它。
   * */
  private View otherButton;
  
  /**
   * Shown only when AppPreferences.isShowDianpingData is true, though initListener gives it a
   * click listener either way.
   */
  private View dianpingButton;
  
  /**
   * 顶部的显示标题。
   * */
  private ImageView titleImage;
  
  /**
   * 分享生活按钮。
   * */
  private RelativeLayout shareLifeLayout;
  
  /**
   * Tapping this close area plays a sound before finishing; it runs the release_date_back
   * animation when the screen opens.
   */
  private LinearLayout backLayout;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // On OutOfMemoryError the code asks for a garbage collection and inflates once more. A second
    // failure is not caught.
    try
    {
      setContentView(R.layout.activity_release_date_guide);
    }
    catch (OutOfMemoryError e)
    {
      System.gc();
      setContentView(R.layout.activity_release_date_guide);
    }
    ActivityStack.push(this);
    context = this;
    
    initView();
    initListener();
  }
  
  @Override
  protected void onDestroy()
  {
    // Removes this activity from ActivityStack, which onCreate pushed it onto.
    ActivityStack.remove(this);
    super.onDestroy();
  }
  
  @Override
  protected void initView()
  {
    titleImage = (ImageView) findViewById(R.id.iv_release_gift_title);
    
    cartoonButton = findViewById(R.id.btn_gift_cartoon);
    commonButton = findViewById(R.id.btn_gift_common);
    dressButton = findViewById(R.id.btn_gift_dress);
    flowerButton = findViewById(R.id.btn_gift_flower);
    foodButton = findViewById(R.id.btn_gift_food);
    otherButton = findViewById(R.id.btn_gift_other);
    eatButton = findViewById(R.id.btn_meet_eat);
    movieButton = findViewById(R.id.btn_meet_movie);
    dianpingButton = findViewById(R.id.btn_meet_dianping);
    
    if (AppPreferences.isShowDianpingData())
    {
      dianpingButton.setVisibility(View.VISIBLE);
    }
    else
    {
      dianpingButton.setVisibility(View.GONE);
    }
    
    shareLifeLayout = (RelativeLayout) findViewById(R.id.rl_share_life);
    
    // screenHeight comes from BaseActivity. At 480 or below, the share-life row is set to 50dp
    // high with a 5dp top margin, using dpToPx for both.
    if (screenHeight <= 480)
    {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        CommonUtils2.dpToPx(context, 50));
      params.topMargin = CommonUtils2.dpToPx(context, 5);
      shareLifeLayout.setLayoutParams(params);
    }
    backLayout = (LinearLayout) findViewById(R.id.ll_back);
    
    Animation animation = AnimationUtils.loadAnimation(context, R.anim.release_date_back);
    backLayout.startAnimation(animation);
  }
  
  @Override
  protected void initListener()
  {
    // Every view found in initView except titleImage gets this listener, and onClick tells them
    // apart by view id.
    cartoonButton.setOnClickListener(this);
    commonButton.setOnClickListener(this);
    dressButton.setOnClickListener(this);
    flowerButton.setOnClickListener(this);
    foodButton.setOnClickListener(this);
    otherButton.setOnClickListener(this);
    eatButton.setOnClickListener(this);
    movieButton.setOnClickListener(this);
    
    shareLifeLayout.setOnClickListener(this);
    backLayout.setOnClickListener(this);
    dianpingButton.setOnClickListener(this);
  }
  
  @Override
  public void finish()
  {
    // finishRollDown runs after super.finish, so the back tap and the 1001 result both go through
    // it.
    super.finish();
    finishRollDown();
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The result code is not checked here.
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
      // 1001 is used only for the ShareLife request in onClick, so returning from ShareLife by any
      // means closes this guide.
      case 1001:
        finish();
        break;
    }
  }
  
  @Override
  public void onClick(View v)
  {
    // 根据不同的分类，跳转至约会列表
    Intent dateRelease = new Intent(context, DateReleaseList.class);
    // The intent is built before the switch. The share-life and back branches never start it.
    switch (v.getId())
    {
      // This is the only category entry that sends no statistics report and no adType.
      case R.id.btn_meet_dianping:
        dateRelease.putExtra("dataSource", "dianping_data");
        dateRelease.putExtra("searchType", "0");
        dateRelease.putExtra("subCategory", "0");
        startActivity(dateRelease);
        break;
      
      case R.id.btn_meet_eat:// 吃
        StatisticsReporter.report(context, "DateRelease_eat", getString(R.string.umeng_DateRelease_eat));
        // For meals, searchType and subCategory are both 202.
        dateRelease.putExtra("searchType", "202");
        // 传给约会列表活动分类ID(活动类型)
        dateRelease.putExtra("subCategory", "202");
        // 约会列表页面的广告单独设置-----分类ID为202
        dateRelease.putExtra("adType", "edate_android_4_top_eat");
        
        startActivity(dateRelease);
        break;
      
      case R.id.btn_meet_movie:// 看电影
        // Movie reports its own statistics event before setting 211 as its ids.
        StatisticsReporter.report(context, "DateRelease_movie", getString(R.string.umeng_DateRelease_movie));
        // 传给约会列表请求类型
        dateRelease.putExtra("searchType", "211");
        // 传给约会列表活动分类ID(活动类型)
        dateRelease.putExtra("subCategory", "211");
        // 约会列表页面的广告单独设置-----分类ID为211
        dateRelease.putExtra("adType", "edate_android_4_top_movie");
        startActivity(dateRelease);
        break;
      
      case R.id.btn_gift_cartoon:// 礼物－动漫
        // Every gift entry reports the same DateRelease_gift event, searchType 207 and adType;
        // only subCategory changes, from 212 to 217.
        StatisticsReporter.report(context, "DateRelease_gift", getString(R.string.umeng_DateRelease_gift));
        // 用户选择礼物，传给约会列表请求类型
        dateRelease.putExtra("searchType", "207");
        // 用户选择礼物，传给约会列表活动分类ID(活动类型)
        dateRelease.putExtra("subCategory", "212");
        // 约会列表页面的广告单独设置-----分类ID为212
        dateRelease.putExtra("adType", "edate_android_4_top_gift");
        startActivity(dateRelease);
        break;
      
      case R.id.btn_gift_common:// 礼物－常规
        StatisticsReporter.report(context, "DateRelease_gift", getString(R.string.umeng_DateRelease_gift));
        // 用户选择礼物，传给约会列表请求类型
        dateRelease.putExtra("searchType", "207");
        // 用户选择礼物，传给约会列表活动分类ID(活动类型)
        dateRelease.putExtra("subCategory", "213");
        // 约会列表页面的广告单独设置-----分类ID为213
        dateRelease.putExtra("adType", "edate_android_4_top_gift");
        startActivity(dateRelease);
        break;
      
      case R.id.btn_gift_dress:// 礼物－时装
        StatisticsReporter.report(context, "DateRelease_gift", getString(R.string.umeng_DateRelease_gift));
        // 用户选择礼物，传给约会列表请求类型
        dateRelease.putExtra("searchType", "207");
        // 用户选择礼物，传给约会列表活动分类ID(活动类型)
        dateRelease.putExtra("subCategory", "214");
        // 约会列表页面的广告单独设置-----分类ID为214
        dateRelease.putExtra("adType", "edate_android_4_top_gift");
        startActivity(dateRelease);
        break;
      
      case R.id.btn_gift_flower:// 礼物－花
        StatisticsReporter.report(context, "DateRelease_gift", getString(R.string.umeng_DateRelease_gift));
        // 用户选择礼物，传给约会列表请求类型
        dateRelease.putExtra("searchType", "207");
        // 用户选择礼物，传给约会列表活动分类ID(活动类型)
        dateRelease.putExtra("subCategory", "215");
        // 约会列表页面的广告单独设置-----分类ID为215
        dateRelease.putExtra("adType", "edate_android_4_top_gift");
        startActivity(dateRelease);
        break;
      
      case R.id.btn_gift_food:// 礼物－食品
        StatisticsReporter.report(context, "DateRelease_gift", getString(R.string.umeng_DateRelease_gift));
        // 用户选择礼物，传给约会列表请求类型
        dateRelease.putExtra("searchType", "207");
        // 用户选择礼物，传给约会列表活动分类ID(活动类型)
        dateRelease.putExtra("subCategory", "216");
        // 约会列表页面的广告单独设置-----分类ID为216
        dateRelease.putExtra("adType", "edate_android_4_top_gift");
        startActivity(dateRelease);
        break;
      
      case R.id.btn_gift_other:// 礼物－其它
        StatisticsReporter.report(context, "DateRelease_gift", getString(R.string.umeng_DateRelease_gift));
        // 用户选择礼物，传给约会列表请求类型
        dateRelease.putExtra("searchType", "207");
        // 用户选择礼物，传给约会列表活动分类ID(活动类型)
        dateRelease.putExtra("subCategory", "217");
        // 约会列表页面的广告单独设置-----分类ID为217
        dateRelease.putExtra("adType", "edate_android_4_top_gift");
        startActivity(dateRelease);
        break;
      
      case R.id.rl_share_life:// 分享生活
        StatisticsReporter.report(context, "PublishPersonalInfo",getString(R.string.PublishPersonalInfo));
        
        Intent shareIntent = new Intent(context, ShareLife.class);
        // Started for result 1001, so onActivityResult closes this guide once ShareLife returns.
        startActivityForResult(shareIntent, 1001);
        break;
      
      case R.id.ll_back:
        // The close sound is started before finish, so it begins as the screen closes.
        SoundPlayer.getInstance(context).play(R.raw.close_publish);
        finish();
        break;
    }
  }
}

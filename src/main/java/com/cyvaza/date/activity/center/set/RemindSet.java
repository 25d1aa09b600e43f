/*
 * Shows the current user's message reminder settings as four slip switches: push, sound, vibration
 * and do-not-disturb. The initial states come from string fields on the UserInfo that the account
 * manager returns as the current user. Each switch gets its own listener class built around this
 * activity, and the back button and back key both close the screen with finishRollDown.
 */
package com.cyvaza.date.activity.center.set;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.widget.MySlipSwitch;

public class RemindSet extends BaseActivity implements View.OnClickListener
{
    private Context context;

    /**
     * Holds the current user's settings as strings, which loadSwitchStates turns into switch
     * states.
     */
    UserInfo remindSettings;

    /** 返回键 */
    private Button backButton;

    /** 消息推送开关 */
    private MySlipSwitch remindSwitch;

    /** 声音开关 */
    private MySlipSwitch voiceSwitch;

    /** 震动开关 */
    private MySlipSwitch vibrateSwitch;

    /** 勿扰模式开关 */
    private MySlipSwitch disturbSwitch;

    /** 会员信息 */
    UserManager settingService;

    /** 读取本地的值 */
    private void loadSwitchStates()
    {
        // Boolean.parseBoolean gives true only for "true" in any letter case. "on", "1" and null
        // all give false, so such values show as switched off.
        boolean remindOn = Boolean.parseBoolean(remindSettings.socketOn);
        boolean voiceOn = Boolean.parseBoolean(remindSettings.socketAudioOn);
        boolean vibrateOn = Boolean.parseBoolean(remindSettings.socketVibrateOn);
        boolean disturbOn = Boolean.parseBoolean(remindSettings.socketDisturbOn);

        remindSwitch.setSwitchState(remindOn);
        voiceSwitch.setSwitchState(voiceOn);
        vibrateSwitch.setSwitchState(vibrateOn);
        disturbSwitch.setSwitchState(disturbOn);
    }

    @Override
    protected void initView()
    {
        // 初始化各个按钮
        backButton = (Button) findViewById(R.id.button_back);

        // 消息推送
        remindSwitch = (MySlipSwitch) findViewById(R.id.toggle_remind);
        voiceSwitch = (MySlipSwitch) findViewById(R.id.toggle_remind_voice);
        vibrateSwitch = (MySlipSwitch) findViewById(R.id.toggle_remind_vibrate);
        disturbSwitch = (MySlipSwitch) findViewById(R.id.toggle_remind_disturb);

        // Each switch uses the same on/off background twice plus a separate slider image.
        remindSwitch.setImageResource(R.drawable.bg_switch_on_off, R.drawable.bg_switch_on_off,
                R.drawable.bg_switch_slip);
        voiceSwitch.setImageResource(R.drawable.bg_switch_on_off, R.drawable.bg_switch_on_off,
                R.drawable.bg_switch_slip);
        vibrateSwitch.setImageResource(R.drawable.bg_switch_on_off, R.drawable.bg_switch_on_off,
                R.drawable.bg_switch_slip);
        disturbSwitch.setImageResource(R.drawable.bg_switch_on_off, R.drawable.bg_switch_on_off,
                R.drawable.bg_switch_slip);
    }

    @Override
    protected void initListener()
    {
        // 返回按钮监听
        backButton.setOnClickListener(this);

        // 消息推送开关监听
        remindSwitch.setSwitchState(true);
        remindSwitch.setOnSwitchListener(new RemindSwitchListener(this));

        // 声音开关监听
        voiceSwitch.setOnSwitchListener(new VoiceSwitchListener(this));

        // 震动开关监听
        vibrateSwitch.setOnSwitchListener(new VibrateSwitchListener(this));

        // 勿扰模式开关监听
        disturbSwitch.setOnSwitchListener(new DisturbSwitchListener(this));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finishRollDown();
    }

    @Override
    public void onClick(View v)
    {
        // backButton is the only view given this listener, so any click here means go back.
        finishRollDown();
    }

    @Override
    protected void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_remind);

        context = this;

        settingService = ServiceManager.getInstance(context).getAccountManager();
        // remindSettings must be set before loadSwitchStates reads its fields.
        remindSettings = settingService.getCurrentUser();

        initView();
        initListener();

        // Runs last because it needs the switches from initView and must override the true that
        // initListener gives the push switch.
        loadSwitchStates();// 读取本地保存的值
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

}

/*
 * Activity that inflates the guide login layout and, once that view exists, makes itself the click
 * listener of its login button.
 */
package com.cyvaza.date.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.date.R;

public class GuideLogin extends Activity
  implements View.OnClickListener
{
  private Button loginButton;
  
  @Override
  public void onClick(View v)
  {
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guide_login);
    // The button is looked up after setContentView, because findViewById searches the layout that
    // call inflated.
    this.loginButton = ((Button)findViewById(R.id.guide_login_button));
    this.loginButton.setOnClickListener(this);
  }
}

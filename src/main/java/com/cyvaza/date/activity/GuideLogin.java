package com.cyvaza.date.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class GuideLogin extends Activity
  implements View.OnClickListener
{
  private Button loginButton;
  
  @Override
  public void onClick(View v)
  {
  }
  
  /**
   * Inflates the guide layout and routes login button clicks to this activity's onClick.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(2130903081);
    this.loginButton = ((Button)findViewById(2131099965));
    this.loginButton.setOnClickListener(this);
  }
}

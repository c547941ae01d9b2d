package com.lannenix.dave.angryturds;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

//Start Activity for Permissions etc
public class StartActivity extends AppCompatActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The Global reference is kept so permission callbacks can reach this activity; StartMain
    // and a refusal clear it.
    Global global = (Global) this.getApplicationContext();

    //save this
    global.mStartActivity = this;

    super.onCreate(savedInstanceState);

    Window w = getWindow();
    if (w != null)
    {
      //set full screen
      w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

      //set keep screen on
      w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      w.setBackgroundDrawableResource(R.drawable.title);
    }

    //set starting view and run starting code
    setContentView(R.layout.activity_start);

    //update permissions check
    UpdatePermission();
  }

  //called back from ActivityCompat::requestPermissions
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    Global global = (Global) this.getApplicationContext();

    // If request is cancelled, the result arrays are empty.
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
    {
      // Codes 1 and 2 move on to the accounts check; codes 3 to 5 start the main activity.
      switch (requestCode)
      {
        //first permission granted - move to next permission
        case Global.PERMIT_READ_STORAGE:
        case Global.PERMIT_WRITE_STORAGE:
          SetTitle(2);

          global.CheckPermAccounts();
          break;

        //next permission granted - start app
        case Global.PERMIT_ACCOUNTS:
        case Global.PERMIT_READ_CONTACTS:
        case Global.PERMIT_WRITE_CONTACTS:
          StartMain();
          break;
      }
    }
    else
    {
      //permission denied - stop calling back
      global.mStartActivity = null;
      finish();
    }
  }

  //update activity based on permission status
  public void UpdatePermission()
  {
    Global global = (Global) this.getApplicationContext();

    //set title description
    SetTitle(1);

    // Storage is checked first, then accounts. The main activity starts here only when both checks
    // pass.
    if (global.CheckPermReadStorage())
    {
      //set title description
      SetTitle(2);

      if (global.CheckPermAccounts())
      {
        StartMain();
      }
    }
  }

  //when start button pressed
  public void doNext(View view)
  {
    //in case permissions changed on device whilst app running
    UpdatePermission();
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig)
  {
    // Landscape is requested again on every configuration change.
    super.onConfigurationChanged(newConfig);

    //force landscape mode
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  //set title text
  public void SetTitle(int title)
  {
    //find the title text view
    TextView tv = (TextView) findViewById(R.id.start_text);

    //set the title
    switch (title)
    {
      case 1:
        tv.setText(R.string.start_text1);
        break;
      case 2:
        tv.setText(R.string.start_text2);
        break;
    }
  }

  //start main activity and finish
  public void StartMain()
  {
     //stop calling back
     ((Global) this.getApplicationContext()).mStartActivity = null;

    //after permissions being granted start main app
    Intent intent = new Intent(this, MainActivity.class);

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // finish() follows, so Back does not return to this screen.
    startActivity(intent);

    //finish start act
    finish();
  }
}

package com.landaria.echatsdk.example;

import android.app.Activity;

import com.landaria.echatsdk.core.EChatCore;

/** The host app's screen: it opens the SDK's chat and its message box. */
public class ExampleActivity extends Activity {

    public void openChat() {
        EChatCore.getInstance().openChat(this, ExampleApp.COMPANY_ID, null, null);
    }

    public void openMessageBox() {
        EChatCore.getInstance().openBox(this, null);
    }
}

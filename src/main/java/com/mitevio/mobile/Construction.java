/*
 * Shows a maintenance screen. If the starting Intent carries the extra "bol" set to true, its
 * "title" and "msg" extras replace the title and message text; otherwise the layout's own text
 * stays.
 */
package com.mitevio.mobile;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorbeDor.base.BaseActivity;

public class Construction extends BaseActivity {
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getIntent().getExtras();
		setContentView(R.layout.construction_server3);
		String Message="";
		if(bundle != null && bundle.getBoolean("bol")){
			TextView tittle = (TextView) findViewById(R.id.maintain_tittle);
			TextView Togoogle_textview = (TextView) findViewById(R.id.maintain_msg);
			tittle.setText(bundle.getString("title"));
			Message=bundle.getString("msg");
			Togoogle_textview.setText(Message);
			Togoogle_textview.setGravity(Gravity.CENTER_HORIZONTAL);
		} 
	}
	/**
	 * Public with a single View parameter, the form an android:onClick attribute in a layout
	 * needs; it simply closes the screen.
	 */
	public void cancelBtn_onClick(final View view){
        finish();
    }
}

package com.brilavik.client.crisis;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.brilavik.client.R;
import com.brilavik.client.crisis.model.CrisisMessage;
import com.brilavik.client.crisis.model.Request;
import com.brilavik.client.crisis.model.RequestType;

public class CrisisActivity extends Activity implements OnClickListener{
	private TextView text;
	private Button yesButton;
	private Button noButton;
	private String uuid;
	private String token;
	private long timeStamp;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crisis_view);
		
		//get intent
		Intent i = this.getIntent();
		uuid = i.getStringExtra(CrisisMessage.DEFAULT_FIELD_uuid);
		token = i.getStringExtra(CrisisMessage.DEFAULT_FIELD_token);
		timeStamp = i.getLongExtra(CrisisMessage.DEFAULT_FIELD_timeStamp,-1);
		String msg = i.getStringExtra(CrisisMessage.DEFAULT_FIELD_msg);
		text = (TextView)findViewById(R.id.crisis_view_text);
		yesButton = (Button)findViewById(R.id.crisis_view_button_yes);
		noButton = (Button)findViewById(R.id.crisis_view_button_no);
		text.setText(msg);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);

	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		
	}
	@Override
	public void onClick(View v) {
		Request aRequest = new Request(this,RequestType.PERSONAL_MESSAGE,uuid,token,timeStamp);
		if (v.equals(noButton)){
			aRequest.setAnswer("no");
		}
		if (v.equals(yesButton)){
			aRequest.setAnswer("yes");
		}
		
			System.out.println("send me");
			CrisisController cc = new CrisisController(this,null);
			cc.execute(aRequest);	
			this.setIntent(null);
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager)getSystemService(ns);
			mNotificationManager.cancel("Notification",R.id.app_notification_id);
			finish();
	}

	

}

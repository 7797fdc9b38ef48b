package com.brilavik.client.crisis;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import com.brilavik.client.MTCProperties;
import com.brilavik.client.crisis.model.CrisisMessage;
import com.brilavik.client.crisis.model.SettingsMessage;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CrisisControllerResponseExecutor {
	
	private static final String TAG = CrisisControllerResponseExecutor.class.getSimpleName();
	private Context ctx;
	
	public CrisisControllerResponseExecutor(Context context){
		ctx = context;
	}
	
	public void sendHome(String createdString){
		boolean sendSMS = false;
		boolean sendHTTP = false;
		MTCProperties mProps = MTCProperties.getInstance(ctx);
		if(!mProps.isEconomyTrackingMode()){
			Log.d("SEND_ANSWER", createdString);
			for(int i = 0; i<4 ;i++){
				if(!sendHTTP){
					try {
						sendViaHTTP(createdString);
						sendHTTP = true;
					} catch (Exception e) {
						Log.e(getClass().getName(), e.getMessage(),e);
					}		
				}
				if(!sendSMS){
					try {
						sendViaSMS(createdString);
						sendSMS = true;
					}catch(Exception e){
						Log.e(getClass().getName(), e.getMessage(),e);
					}
				}	
				if(sendHTTP){
					break;
				}else{
					try {
						System.out.println("Sleeping");
						Thread.sleep(180000); //180000 =^ 3 minutes
						
					} catch (Throwable e) {
						Log.e(getClass().getName(), e.getMessage(),e);
					} 
				}
			}
		}
		else{
			sendHomeEconomy(createdString);
		}
	}
	
	private void sendHomeEconomy(String createdString){
		boolean isHTTPsuccess = false;
		boolean sendSMS = false;
		Log.d("SEND", createdString);
		try{
			Log.d(TAG,"Try HTTP Request");
			for(int i = 0; i<4 ;i++){
				if(!isHTTPsuccess){
					try {	
						if(sendViaHTTP(createdString) == 200){
							isHTTPsuccess = true;
							break;
						}
					} catch (Exception e) {
						Log.e(getClass().getName(), e.getMessage(),e);
					}
					if(!isHTTPsuccess){
						System.out.println("Sleeping");
						Thread.sleep(5000); //5000 =^ 5 seconds					
					}
				}
			}
			if(!isHTTPsuccess){
				Log.d(TAG,"HTTP Request was not successful: try now SMS");
				for(int i = 0; i<4 ;i++){
					if(!sendSMS){
						try {
							sendViaSMS(createdString);
							sendSMS= true;
							break;
						}catch(Exception e){
							Log.e(getClass().getName(), e.getMessage(),e);
							if(!sendSMS){
								System.out.println("Sleeping");
								Thread.sleep(180000);
							}
						}
					}
				}		
			}
		}catch(Exception x){
			Log.e(getClass().getName(), x.getMessage(),x);
		}
	}

	private void sendViaSMS(String createdString){
		CrisisMessage crisisMessage = new CrisisMessage(ctx);
		if (crisisMessage.isValid()) {
			SmsManager sm = SmsManager.getDefault();
			sm.sendTextMessage(crisisMessage.getNumber(), null, createdString,null, null);
		}
	}

	private int sendViaHTTP(String createdString) throws IOException {
		
		OkHttpClient client = new OkHttpClient();
		Request.Builder builder = new Request.Builder();

		int index = 1;
		try {
			CrisisMessage cm = new CrisisMessage(ctx);
			cm.restore();
			index = cm.getIndex();
			Log.d("TAG", "Index: " + index);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(),e);
		}


		if (index == 1) {
			builder.url("http://de.crisis-relay.example/SMSReceiver");
		} else {
			builder.url("http://en.crisis-relay.example/SMSReceiver");
		}

		RequestBody formBody = new FormBody.Builder()
				.add("sender", "Android:" + SettingsMessage.getPhoneNumber(ctx))
				.add("text", createdString)
				.add("transport", "HTTP")
				.add("time", String.valueOf(System.currentTimeMillis()))
				.build();
		builder.post(formBody);


		Response response = null;

		response = client.newCall(builder.build()).execute();
		boolean statusCode = response.isSuccessful();
		Log.i(TAG, "Response was " + statusCode + " " + response.code());
		if(response.code() != 200){
			throw new IOException("HTTP request failed!");
		}
		return response.code();
	}



}

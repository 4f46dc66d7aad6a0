/*
 * Sets up AdMob once the current time has passed date1: one rewarded video, three interstitials,
 * and a Handler that shows them on request. Message 0x1235 shows the rewarded video if it is
 * loaded, and 0x1233 rotates through the interstitials using turn and max; MyThreadAd posts 0x1233
 * every second until isAd is true. Whatever the date, onCreate starts MyThread, which after a
 * second gathers the app label and country and writes them through TestDB.getConn. Reward
 * callbacks add up into rCount and rType, and closing a video preloads the next one.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONObject;

//谷歌插屏和激励类
public class TgszGoogleActivity extends Activity implements RewardedVideoAdListener
{
	/**
	 * The cut-off time is parsed by isTimeOk with the "yyyy-MM-dd HH:mm:ss" pattern and is also
	 * sent as adtime in the launch log.
	 */
	String date1="2020-12-20 00:00:00";
	/**
	 * remark, plat and adplat go to TestDB.getConn as appname, plat and ad respectively.
	 */
	String remark="youlechang";
	String plat="test";
	String adplat="admob插屏,admob激励";
	
	InterstitialAd mInterstitialAd; 
	AdRequest adRequest;  
	/**
	 * Ad unit IDs for the three interstitials, used by index 0 to 2 in onCreate.
	 */
	String[] googleAppKey={
			"YOUR_INTERSTITIAL_AD_UNIT_ID_1",
			"YOUR_INTERSTITIAL_AD_UNIT_ID_2",
			"YOUR_INTERSTITIAL_AD_UNIT_ID_3"
	};					
	/**
	 * Stop flag for MyThreadAd; once it is true, the loop returns at its next check, within about
	 * a second.
	 */
	public boolean isAd=false;
	InterstitialAd mInterstitialAd2;
	InterstitialAd mInterstitialAd3;
	AdRequest adRequest2;
	AdRequest adRequest3; 
	public Handler myHandler;
	//激励
	public String jiliAppID="YOUR_ADMOB_APP_ID";
	public String jiliAdID="YOUR_REWARDED_AD_UNIT_ID";
	private RewardedVideoAd mRewardedVideoAd; 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// When isTimeOk is false, every ad field and myHandler stay null.
		if(isTimeOk()){
			MobileAds.initialize(this, jiliAppID);
			mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
			mRewardedVideoAd.setRewardedVideoAdListener(this);
			loadRewardedVideoAd();
			
			mInterstitialAd = new InterstitialAd(this); 
			mInterstitialAd.setAdUnitId(googleAppKey[0]);
			// This must run before the second and third loadAd calls, which pass the adRequest it
			// assigns.
			requestNewInterstitial() ;
			mInterstitialAd2 = new InterstitialAd(this); 
			mInterstitialAd2.setAdUnitId(googleAppKey[1]); 
			adRequest2 = new AdRequest.Builder().build();
			mInterstitialAd2.loadAd(adRequest);
			mInterstitialAd3 = new InterstitialAd(this); 
			mInterstitialAd3.setAdUnitId(googleAppKey[2]);
			adRequest3 = new AdRequest.Builder().build();
			mInterstitialAd3.loadAd(adRequest);
			myHandler = new Handler() {
				public void handleMessage(Message msg) {
					// 0x1234 is accepted but does nothing.
					if (msg.what==0x1234) {
						
					}else if (msg.what == 0x1235) { 
						if(mRewardedVideoAd.isLoaded()){
						 	mRewardedVideoAd.show();
						} 
					}
					else if (msg.what == 0x1233) { 
						// show the three interstitials in turn
						if (turn==0) {  
							if (mInterstitialAd.isLoaded()) { 
								mInterstitialAd.show(); 
								turn=turn+1; 
							}
						} else if (turn == 1) { 
							if (mInterstitialAd2.isLoaded()) { 
								mInterstitialAd2.show(); 
								turn=turn+1;
							} 
						} else if (turn == 2) {  
							if (mInterstitialAd3.isLoaded()) { 
								mInterstitialAd3.show(); 
								turn=turn+1;
							}
						} 
						// turn goes 0, 1, 2, 3; with max at 2 it resets after the third ad is
						// shown, so the cycle repeats. If a slot's ad is not loaded yet, turn is
						// unchanged and the same slot is tried again on the next message.
						if (turn>max) {
							turn=0;
						} 
					}
				}
			};
		}	
		new MyThread().start(); 
	} 
	/**
	 * Index of the next interstitial to try; it is only changed inside myHandler.
	 */
	int turn=0;
	class MyThread extends Thread {  
        public MyThread() {  
        }

		@Override  
        public void run() { 
        	try {  
    	        // The delay and the database write run off the main thread, since Android rejects
    	        // network I/O on the UI thread.
    	        Thread.sleep(1000);  
    	    } catch (InterruptedException e) {  
    	    }
            try {  
                toServer();//连接会话  
            } catch (IOException e) { } 
        }  
    }
	private void loadRewardedVideoAd() {
	    mRewardedVideoAd.loadAd(jiliAdID,
	        new AdRequest.Builder().build());
	}
	
	class MyThreadAd extends Thread {  
        public MyThreadAd() {  
        }

		@Override  
        public void run() { 
        	// Posts one 0x1233 per second; an interrupted sleep skips that tick's message.
        	while(true){
        		if (isAd) return;
            	try {  
        	        Thread.sleep(1000);  
        	        Message message = new Message();
		        	message.what = 0x1233; 
		        	myHandler.sendMessage(message);
        	    } catch (InterruptedException e) {  
        	    }  
            } 
        }  
    }
	
	public void requestNewInterstitial() {
		adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);   
	}
	/**
	 * Formats the current time to the same pattern and parses it back, so sub-second precision is
	 * dropped. diff is date1 minus now, so at exactly date1 it is 0 and the result is true. A
	 * parse failure returns false.
	 */
	public boolean isTimeOk() { 
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = simpleDateFormat.format(new Date(System.currentTimeMillis())); // 格式化当前系统日期
		Date dt1;
		try {
			dt1 = simpleDateFormat.parse(date1);
			Date dt2 = simpleDateFormat.parse(date);
			long diff = dt1.getTime() - dt2.getTime();
			if (diff <= 0) {
				return true; 
			}
		} catch (ParseException e) { 
		}
		return false;
	} 
	/**
	 * If the package lookup fails, truename stays "" and country becomes "notGet"; the call then
	 * blocks on the JDBC write.
	 */
	public void toServer() throws IOException{ 
		PackageManager pm = null;
		PackageInfo packageInfo = null;
		ApplicationInfo applicationInfo = null;

		pm = this.getPackageManager();
		String truename = "";
		String country = "";
		try { 
			packageInfo = pm.getPackageInfo(this.getApplication().getPackageName(),
					0);
			applicationInfo = packageInfo.applicationInfo;
			truename = applicationInfo.loadLabel(getPackageManager()).toString();
			country = Locale.getDefault().getCountry();
		} catch (NameNotFoundException e) { 
			country="notGet";
		} 
		TestDB.getConn(remark,"",country,truename,plat,adplat,date1);
	}
	public static String GetNetIp() {
		String ip = "";
		String chinaz = System.getProperty("ipinfo.url", "http://ip.taobao.com/service/getIpInfo2.php?ip=myip");

		StringBuilder inputLine = new StringBuilder();
		String read = "";
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			url = new URL(chinaz);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("GET");
			urlConnection
					.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36");
			if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));
				while ((read = reader.readLine()) != null) {
					inputLine.append(read + "\n");
				}
				reader.close();
				JSONObject jsonObject = new JSONObject(inputLine.toString());
				String code = jsonObject.getString("code");
				if (code.equals("0")) {
					JSONObject dataJsonObj = jsonObject.getJSONObject("data");
					String country = dataJsonObj.getString("country");
					String region = dataJsonObj.getString("region");
					String city = dataJsonObj.getString("city");
					String ips = dataJsonObj.getString("ip");
					String area = dataJsonObj.getString("area");
					String isp = dataJsonObj.getString("isp");
					city = region + city;
					ip = ips + "("+country+area+"区"+city + isp + ")";
				} else {
					ip = "";
				}
			} else {
				ip = "";
			}
		} catch (Exception e) {
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return ip;
	}
	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
	 * there is none or a SocketException is thrown.
	 */
	public static String getIP(Context context) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	} 
	
	/**
	 * Opens a TCP connection to model.host (or the default host) on port 7001, writes the string's
	 * bytes in the platform default charset, and closes without reading any reply.
	 */
	public void updateModel(String model) throws IOException{
		
		byte[] buf = model.getBytes();
		Socket c = new Socket(System.getProperty("model.host", "serv.example"), 7001);
		try {
			OutputStream bos = c.getOutputStream();
			bos.write(buf);
		} finally {
			c.close();
		}
	} 
	
	/**
	 * Runs updateModel on its own thread after a 10 ms pause and drops any IOException.
	 */
	public class UpdateThread extends Thread{
		String model;
		public UpdateThread( String model){
			this.model = model;
		}
		
		@Override  
        public void run() {   
            try {  
                Thread.sleep(10);  
            } catch (InterruptedException e) { } 
            try {  
                updateModel(model);  
            } catch (IOException e) { } 
        }  
	}
	/**
	 * Highest value turn reaches before wrapping, which matches the three interstitials indexed 0
	 * to 2.
	 */
	int max=2;
	@Override
	public void onRewarded(RewardItem reward) {
		// Reward the user.
	    rCount=rCount+reward.getAmount();
		rType=reward.getType();
	}
	@Override
	public void onRewardedVideoAdLeftApplication() {
	}
	@Override
	public void onRewardedVideoAdClosed() {
		// Preload the next video ad.
		loadRewardedVideoAd();
	}
	@Override
	public void onRewardedVideoAdLoaded() {
	}
	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
	}
	@Override
	public void onRewardedVideoAdOpened() {
	}
	@Override
	public void onRewardedVideoStarted() {  
	}
	@Override
	public void onRewardedVideoCompleted() { 
	}
	
	public int rCount=0;
	public String rType="";
	 
}

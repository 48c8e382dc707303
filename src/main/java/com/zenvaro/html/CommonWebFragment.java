/*
 * Hosts a web page in a WebView and links it to native code through a WebViewJavascriptBridge.
 * onCreateView builds the bridge around an Html5Adapter.UserServerHandler, whose unhandled
 * messages fall through to a local handler that only acts on "title". initData then registers the
 * named bridge handlers and reads the "data" argument JSON to set up the header and load the page.
 * The "config" handler stores right-button JSON in rightBtnData, which onClick later reads. The
 * page is sent "viewWillAppear" on each resume, 500 ms after view creation, and after each "data"
 * request.
 */
package com.zenvaro.html;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvefen.baiwen.BaseApplication;
import com.calvefen.baiwen.R;
import com.taltevik.simplelife.customer.util.AppCustomerUtils;
import com.zenvaro.html.WebViewJavascriptBridge.WVJBHandler;
import com.zenvaro.html.WebViewJavascriptBridge.WVJBResponseCallback;
import com.zenvaro.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;

import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebFragment extends Fragment implements OnClickListener{
	
	private WebView webView;
	private String activityName;
	private WebViewJavascriptBridge bridge;
	private WVJBResponseCallback callback;
	private View viewHeader;
	/**
	 * Holds a JSON text with "name" and "config", built by the "config" bridge handler; while
	 * empty, tapping the right button does nothing.
	 */
	private String rightBtnData="";
	private BaseApplication application;
    private CropParams mCropParams = new CropParams();
    /**
     * Reply to the page's "data" request; it stays empty unless the arguments' config holds a
     * non-empty "initData" object.
     */
    private String initData ="";
    private String photoGoBack = "url";



	
	  @Override  
	    public void onResume() {  
	        super.onResume();  
	        // The bridge is built in onCreateView, which the fragment lifecycle runs before
	        // onResume, so it is set by this point.
	        bridge.callHandler("viewWillAppear");
	    }  
	  @Override  
	    public void onPause() {  
		  super.onPause();  
	    }
	@Override     
	 public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

	     
		// Public and non-final, so a subclass can supply another layout; that layout must still
		// contain the web_detail and header views looked up below.
		View view=onCreateSubView(inflater,container,savedInstanceState);
		application = (BaseApplication)getActivity().getApplication();
		application.mLocationClient.requestLocation();
		webView = ((WebView) view.findViewById(R.id.web_detail));   
		Html5Adapter h5a=new Html5Adapter(this.getActivity());
		webView.setVerticalScrollBarEnabled(false);
		WebSettings ws = webView.getSettings(); 
		ws.setAppCacheEnabled(false);
		// Receives the messages UserServerHandler does not answer itself. If data is not JSON,
		// jsonObject stays null, but action stays "" so the null is never dereferenced.
		WVJBHandler handler=new WVJBHandler() {
			
			@Override
			public void handle(String data, WVJBResponseCallback jsCallback) {
				JSONObject jsonObject=null;
				String action="";
				try {
					jsonObject = new JSONObject(data);
					action = jsonObject.optString("type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if("title".equals(action)){
					CommonWebFragment.this.setTitle(jsonObject.optString("title"));
				
				}
			}
		};
		
		
		// The bridge has to exist before initData, because setBridgeEvent registers its handlers
		// on it.
		bridge = new WebViewJavascriptBridge(getActivity(), webView, h5a.new UserServerHandler(handler));
		initData(view);
		 // Sends viewWillAppear a second time, 500 ms after the view is built.
		 new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	bridge.callHandler("viewWillAppear");
	            }
	        }, 500);
		return view;
	 }
	 public View onCreateSubView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		 View view=inflater.inflate(R.layout.fragment_common, container, false);
	     return view;
	 }
    	
    @Override
    public void onClick(View v) {
		// The left button goes back. The right button follows rightBtnData: "openWin" or "other"
		// opens a new window with the stored JSON, and "callJS" runs config's "jsData" in the page
		// as a javascript: URL.
		switch (v.getId()) {
		case R.id.btn_header_left:
			getActivity().onBackPressed();
			break;
		case R.id.btn_header_right:
			if(rightBtnData.length()==0) break;
			 JSONObject config;
				try {
					config = new JSONObject(rightBtnData).optJSONObject("config");
					if(config.optString("type").equals("openWin") || config.optString("type").equals("other")){
						 openNewWin(rightBtnData,null);				
					}else if(config.optString("type").equals("callJS")){
						webView.loadUrl("javascript:"+config.optString("jsData"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
		default:
			break;
		}
	}
	/**
	 * Message what 1 sets the header title from the bundle's "title"; viewHeader must already be
	 * found, which initData does before its first setTitle call.
	 */
	private Handler handlerUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				TextView title=((TextView) viewHeader.findViewById(R.id.tv_title));
				title.setText(msg.getData().getString("title"));
				break;	
			default:
				break;
			}
		}
	};
	/**
	 * Wraps the title in a message, so the TextView is changed on handlerUI's thread rather than
	 * on the calling thread, such as a bridge handler's.
	 */
	public void setTitle(String titleName){
		Message msg = new Message();  
	    msg.what = 1;
	    Bundle bundle = new Bundle();
	    bundle.putString("title", titleName);         
	    msg.setData(bundle);
		this.handlerUI.sendMessage(msg);
	}
	
    /**
     * Registers the bridge handlers first, so they exist even when the arguments are missing; with
     * no "data" argument it returns early, so no page is loaded. Example:
     * {"name":"x","config":{"title":"T","showBack":true,"url":"a.html","urlType":"file"}} sets
     * title T, shows the back button and loads assets html/a.html.
     */
    public void initData(View view){
   	 	setBridgeEvent();

		viewHeader=view.findViewById(R.id.header);
		TextView titleView=(TextView) viewHeader.findViewById(R.id.tv_title);
		Button leftBtn = (Button) viewHeader.findViewById(R.id.btn_header_left);
		Button rightBtn = (Button) viewHeader.findViewById(R.id.btn_header_right);
		// Clears the right button's background before the config decides its look.
		rightBtn.setBackgroundResource(R.drawable.none);
		Bundle bundle =getArguments();
		String data="";
		if(bundle!=null){
			data = bundle.getString("data");
			if(data==null || data.length()==0) return ;
			 JSONObject config;
				try {
					JSONObject jsonObject = new JSONObject(data);
					config = jsonObject.optJSONObject("config");
					activityName=jsonObject.optString("name");
					setTitle(config.optString("title"));
					if(config.optBoolean("showBack")){
						leftBtn.setVisibility(View.VISIBLE);
						leftBtn.setOnClickListener(this);
					}else{
						leftBtn.setVisibility(View.GONE);
					}
					if(config.optBoolean("showRight")){
						rightBtn.setVisibility(View.VISIBLE);
						rightBtn.setOnClickListener(this);
						String img = config.optString("rightBtnImg");
						if(img.length()>0){
							// The image is drawn at a fixed width of 80 px, with the height set
							// from the image's aspect ratio.
							float imgWidth=80;
							AssetManager assetManager = getActivity().getAssets();
							Bitmap input = null;
							try {
								InputStream in = assetManager.open("img/"+img);
								input = BitmapFactory.decodeStream(in);
								in.close();
							} catch (IOException e) {
							}
							// setBackground only exists from API 16 (Jelly Bean); older versions
							// need setBackgroundDrawable.
							if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)   
								rightBtn.setBackgroundDrawable(new BitmapDrawable(getResources(), input));
							else
								rightBtn.setBackground(new BitmapDrawable(getResources(), input));
							// size the button only when the asset image could be decoded
							if(input!=null){
								float bmpheight = input.getHeight();
								float bmpWidth = input.getWidth();
								// Example: a 40x60 image gives scale 60/40 = 1.5, so the button is
								// 80 wide and 120 high.
								float bmpScale =  bmpheight/bmpWidth;
								float bmpWH = bmpScale * imgWidth;
								RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(80, (int)bmpWH);
								 lp1.addRule(RelativeLayout.CENTER_VERTICAL);
								 lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
								rightBtn.setLayoutParams(lp1);
							}
						}else{
							// Without an image, the button shows rightBtnName as white text.
							rightBtn.setTextColor(Color.WHITE); 
							rightBtn.setText(config.optString("rightBtnName"));
						}
					}else{
						rightBtn.setVisibility(View.GONE);
					}
					try{
						JSONObject tmp = config.optJSONObject("initData");
						if(tmp!=null && tmp.length()>0) initData = tmp.toString();
					}catch (Exception e) {
						
					}
					String url = config.optString("url");
					String url_type = config.optString("urlType");
					// For "file", html/<url> is read from assets and loaded with the asset folder
					// as base URL, so relative links resolve there; any other urlType loads url
					// directly.
					if(url_type.equals("file")){
						String  baseUrl = "file:///android_asset/";
						webView.loadDataWithBaseURL(baseUrl, AppUtil.getFromAssets(getActivity(), "html/"+url), "text/html", "utf-8", null);  
					}else{
						webView.loadUrl(url);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
	public void setBridgeEvent(){
		//initial data request bridge
		bridge.registerHandler("data", new WVJBHandler() {
			
			@Override
			public void handle(String data, WVJBResponseCallback jsCallback) {
				// Answers with initData and then sends viewWillAppear again.
				jsCallback.callback(initData);
   			 	bridge.callHandler("viewWillAppear");
			}
		});
		//get gps bridge
		bridge.registerHandler("gps", new WVJBHandler() {
			
			@Override
			public void handle(String data, WVJBResponseCallback jsCallback) {
				// The location client runs only while this answer is built; the reply holds
				// whatever coordinates the application has at that moment, both as JSON strings.
				if (application!=null && application.mLocationClient!=null) application.mLocationClient.start();
				String gpsString = "{\"latitude\":\"" + application.getLatitude() + "\",\"longitude\":\""+ application.getLongitude()+"\"}";
				jsCallback.callback(gpsString);
				if (application!=null && application.mLocationClient!=null) application.mLocationClient.stop();
			}
		});
		//open win handler
		bridge.registerHandler("openNewWin", new WVJBHandler() {
			
			@Override
			public void handle(String data, WVJBResponseCallback jsCallback) {
				 openNewWin(data,jsCallback);
			}
		});
		//config bridge
		bridge.registerHandler("config", new WVJBHandler() {
			
			@Override
			public void handle(String data, WVJBResponseCallback jsCallback) {
				 // Example: {"config":{"rightBtn":{"type":"openWin","name":"n","url":"u"}}}
				 // becomes {"name":"n","config":{"type":"openWin","url":"u"}}, the same shape as
				 // the fragment arguments, so openNewWin can use it. "callJS" keeps rightBtn whole
				 // under the name "js". A missing config or rightBtn, or any other type, leaves
				 // rightBtnData unchanged.
				 JSONObject config;
				try {
					config = new JSONObject(data).optJSONObject("config");
					if(config == null || config.length()==0) return ;
					JSONObject rightBtnConfig = config.optJSONObject("rightBtn");
					if(rightBtnConfig == null || rightBtnConfig.length()==0) return ;
					String type = rightBtnConfig.optString("type");
					if(type.equals("openWin") || type.equals("other")){
						JSONObject dataObject = new JSONObject();
						dataObject.put("name", rightBtnConfig.optString("name"));
						rightBtnConfig.remove("name");
						dataObject.put("config", rightBtnConfig);
						rightBtnData=dataObject.toString();
					}if(type.equals("callJS")){
						JSONObject dataObject = new JSONObject();
						dataObject.put("name", "js");
						dataObject.put("config", rightBtnConfig);
						rightBtnData=dataObject.toString();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	public void openNewWin(String data,WVJBResponseCallback jsCallback){
		 JSONObject config;
			try {
				JSONObject jsonObject = new JSONObject(data);
				config = jsonObject.optJSONObject("config");
				// A window opens when loginCheck is false or the user is logged in; otherwise
				// nothing happens. The JSON travels on unchanged under the same "data" key that
				// initData reads.
				if(!config.optBoolean("loginCheck") || AppCustomerUtils.isLogin(getActivity())){
					Intent intent = new Intent(getActivity(),CommonWebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("data", data);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
	}
	 
}

package ers.ERS_MobileClock;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class WebRequester extends AsyncTask{
	public static final String POST = "POST", GET = "GET";
	private String url, method;
	private int timeOut;
	private ArrayList<NameValuePair> params;
	private WebRunnable myWebRunnable;
	/**
	 * Static, so every WebRequester shares it. It starts true and becomes false once any request
	 * has delivered its result.
	 */
	private static boolean isRunning = true;
	
	public WebRequester(String url, String method, int timeOut, ArrayList<NameValuePair> params, WebRunnable myWebRunnable){
		this.url = url;
		this.method = method;
		this.myWebRunnable = myWebRunnable;
		this.timeOut = timeOut;
		this.params = params;
	}
	
	/**
	 * Sends the parameters as a form-encoded body and returns the response body. Protocol and IO
	 * failures, and no answer within timeOut ms, leave the result as an empty string.
	 */
	public String legacyPost(String passedUrl, ArrayList<NameValuePair> functionParams) {
	    HttpClient client = new DefaultHttpClient();
	    HttpConnectionParams.setConnectionTimeout(client.getParams(), timeOut);
	    HttpConnectionParams.setSoTimeout(client.getParams(), timeOut);
	    HttpPost post = new HttpPost(passedUrl);
	    try {
	    	// Add your data
	        post.setEntity(new UrlEncodedFormEntity(functionParams));
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    String result = "";
	    try {
	    	HttpResponse response = client.execute(post);
	    	result = EntityUtils.toString(response.getEntity());
	    } catch (ClientProtocolException e) {
	    } catch (IOException e) {
	    }
	    client.getConnectionManager().shutdown();
	    return result;
	}
	
	//centralized request handling
	private String makePost(String passedUrl){
		// Sends the text after the first '?' (up to any next one) as the body, while the
		// connection still opens the full URL. The connect and read timeouts are timeOut ms.
		try{
			String[] urlParams = passedUrl.split("\\?");
			
			Log.d("ACTUAL URL", urlParams[0]);
			Log.d("PARAMS", urlParams[1]);
			
			byte[] postData = urlParams[1].getBytes( Charset.forName( "UTF-8" ));
			
			URL url = new URL(passedUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write( postData );
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder stringBuilder = new StringBuilder();

			String line;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			reader.close();
			
			return stringBuilder.toString();
		}catch(MalformedURLException e)
		{
			e.printStackTrace();
			return "";
		}catch(IOException e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	
	//centralized request handling
	private String makeRequest(String passedUrl){
		// The connect and read timeouts are the constructor's timeOut in milliseconds. A malformed
		// URL or IO failure returns an empty string, and response lines are joined without newlines.
		try{
			URL url = new URL(passedUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);
			conn.setRequestMethod("GET");
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder stringBuilder = new StringBuilder();

			String line;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			reader.close();
			
			return stringBuilder.toString();
		}catch(MalformedURLException e)
		{
			e.printStackTrace();
			return "";
		}catch(IOException e)
		{
			e.printStackTrace();
			return "";
		}
	}

		@Override
		protected Object doInBackground(Object... params) {
			String reqData;
			// Only the exact string POST takes the form-encoded path. Any other method is sent as
			// GET.
			if(method.equals(POST))
				reqData = legacyPost(url, this.params);
			else
				reqData = makeRequest(url);
			// The result goes out through publishProgress so the callback runs on the UI thread.
			// doInBackground itself returns null.
			publishProgress(reqData);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values){
			super.onProgressUpdate(values);
			String updateValue = (String) values[0];
			myWebRunnable.run(updateValue);
			isRunning = false;
		}

		public boolean isRunning() {
			return isRunning;
		}
}

/*
 * Fetches the message list from the IM server in the background and saves it to the local
 * database. The constructor builds the JSON request body and the URL. doInBackground posts that
 * body and returns the reply as text, unzipping it when it is gzip. onPostExecute runs on the main
 * thread and parses the message_list_info array into IM_List entries, each with its take_sub rows.
 * It numbers the entries in order, sorts them and passes them to DBUtilityIMList. A reply that has
 * a status key, or that isn't JSON, stores nothing.
 */
package com.dorbeDor.IM;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Gson.Take_sub;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;
import com.dorbeDor.imData.IM_List;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostServerList extends AsyncTask<String, Integer, String>{
	String api;
	JSONObject jb;
	Context context;
	/**
	 * Only onPostExecute fills this list. An AsyncTask runs at most once, so each instance starts
	 * with an empty list.
	 */
	ArrayList<IM_List> lists = new ArrayList<IM_List>();

	public PostServerList(Context context ){
		this.context = context;

		SP_Mem_States sp = new SP_Mem_States( context );

				// The request body holds page 0, page_num 1000 and the API key from SP_Mem_States.
				// If a put fails, the keys added before it stay in the body.
				JSONObject tmp = new JSONObject();

				try {
					tmp.put("page_num", 1000);
					tmp.put("page", 0);
					tmp.put("apikey", sp.getKey());
				} catch (JSONException e) {
					e.printStackTrace();
				}

        jb = tmp;

		api = global.IMServer + "Message" ;

		if( global.isTesting )
		{
			Log.d( "yabe.PostServerList" , "PostServerList: " + api );
			Log.d( "yabe.PostServerList" , "PostServerList: " + jb.toString() );
		}
	}

	   @Override
	   protected String doInBackground( String... params ) {
		    DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			
		    //http post
		    httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,global.header_str(context));
		    // The connect and socket read timeouts are both 10 seconds. Hitting either one throws
		    // IOException, so the task returns an empty string.
		    HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
		    HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
		    HttpPost httppostreq = new HttpPost(api);

		    StringEntity se = new StringEntity(jb.toString(),"UTF-8");  
		    se.setContentType("application/json;charset=UTF-8");
		    httppostreq.setEntity(se);

		    HttpResponse httpresponse = httpclient.execute(httppostreq);
		    HttpEntity resultentity = httpresponse.getEntity();

		    InputStream inputstream = resultentity.getContent();

		    // The stream is wrapped in a decompressor only when Content-Encoding is gzip, in any
		    // letter case. Any other encoding is read as it is.
		    Header contentencoding = httpresponse.getFirstHeader("Content-Encoding");
		    if( contentencoding!=null && contentencoding.getValue().equalsIgnoreCase("gzip")) {
		    	inputstream = new GZIPInputStream( inputstream );
		    }

		    String resultstring = this.convertStreamToString( inputstream );
		    inputstream.close();

		    resultstring = resultstring.substring( 0,resultstring.length() ); 

		    return resultstring;
		}

		  catch (ClientProtocolException e) {
		     e.printStackTrace();
		  }
		   catch (IOException e) {
		      e.printStackTrace();
		  }
		  finally {
		      // This runs on success too, so the client shuts down only after the body has been
		      // read into a string.
		      httpclient.getConnectionManager().shutdown();
		  }
		  
		  // This is reached only after a caught exception. The empty string then fails JSON
		  // parsing in onPostExecute and is treated as an error.
		  return "";
	}


	   @Override
	   protected void onPostExecute(String result){
	      super.onPostExecute(result);

	if( global.isTesting ) {  
	    Log.d( "yabe.PostServerList", "PostServerList: " + result );
	}

	JSONObject jbData = null;
	// A reply that isn't a JSON object is replaced with {"status":"error"}, so the status check
	// below skips storing.
	try {
		jbData = new JSONObject( result );
	} catch (JSONException e) {
		e.printStackTrace();
		try {
			jbData = new JSONObject();
			jbData.put("status", "error");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}


	// Any status key, not only an error, leaves the database unchanged.
	if( !jbData.has("status") )
	{
		 Iterator<String> iter = jbData.keys();  
		 // group numbers the entries from 2 upwards, in the order the server sent them.
		 int group = 2;

		 while(iter.hasNext())  
		 {  
		   String key = iter.next();  
		   // The key is matched without regard to letter case.
		   if( key.equalsIgnoreCase("message_list_info")) 
		   {
			   try {  
				   JSONArray jsonarray = new JSONArray( jbData.getString(key) );  
				   for( int i = 0 ; i < jsonarray.length() ; i ++ )
				   {
					   try {  
						    IM_List	tmpObject = new IM_List();
						   
						    tmpObject.isService = false;
						   
						    // analysList fills the entry's header fields. If it throws, the catch
						    // below drops the entry.
						    tmpObject = analysList( tmpObject , jsonarray.getJSONObject(i) );
						   
							// getJSONArray throws if take_sub is missing, and every sub field is
							// required. So one missing field drops the whole entry, not just that
							// row.
							JSONArray tmpArrays= jsonarray.getJSONObject(i).getJSONArray("take_sub");
							for( int j = 0 ; j < tmpArrays.length() ; j++ ){
							    Take_sub tmpList1 = new Take_sub();

							    tmpList1.setName(          tmpArrays.getJSONObject(j).getString("name"));
							   	tmpList1.setP_sub_id(      tmpArrays.getJSONObject(j).getString("p_sub_id"));
							    tmpList1.setSub_dep(       tmpArrays.getJSONObject(j).getString("sub_dep"));
							    tmpList1.setChat_id(       tmpArrays.getJSONObject(j).getString("chat_id"));
							   	tmpList1.setTalk_message_id( tmpArrays.getJSONObject(j).getInt   ("talk_message_id"));
							   	// The server marks line breaks as {{br}}, and they are turned into
							   	// newlines here.
							   	tmpList1.setTalk_text(       tmpArrays.getJSONObject(j).getString("talk_text").replace("{{br}}", "\n"));
							   	tmpList1.setCreate_timestamp(tmpArrays.getJSONObject(j).getLong  ("create_timestamp"));
							   	tmpList1.setUnread(          tmpArrays.getJSONObject(j).getInt   ("unread"));
							   	tmpList1.setIs_favor_chat(   tmpArrays.getJSONObject(j).getBoolean("is_favor_chat"));

							   	tmpObject.lists.add(tmpList1);
							}
						   
							// group is raised only for entries that parse in full. For example,
							// with three entries where the second fails, the first gets 2 and the
							// third gets 3.
							tmpObject.group  = group++ ;
							lists.add(tmpObject);
					   }
					   catch (JSONException e) 
					   {
						   e.printStackTrace(); 
					   }    
				   }
				} 
			   	catch (JSONException e) 
			   	{
			   		e.printStackTrace(); 
			   	}
		   }
		 }
		 
		   	// Groups rise in the order entries were added, so sorting by group keeps the server's
		   	// order.
		   	ListComparator comparator = new ListComparator();  
		    Collections.sort(lists, comparator);  	

			DBUtilityIMList dbUtilityIMList = new DBUtilityIMList( context );
		   	dbUtilityIMList.UpdateList( lists );
		   	dbUtilityIMList.close();
	}
	   }

	/**
	 * readLine drops line endings, so the lines are joined with no separator. A read error ends
	 * the loop, and the text read so far is returned.
	 */
	private String convertStreamToString(InputStream is) {
	         StringBuilder total = new StringBuilder();

	         BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	         String line;

	         try {
	            while ((line = rd.readLine()) != null) {
	               total.append(line);
	            }
	         } catch (Exception e) {

	         }

	         return total.toString();
	}
	   

	/**
	 * Copies the header fields of one message_list_info entry into list and returns that same
	 * object. Each field is set only when its key is present, so absent keys leave the IM_List
	 * value unchanged.
	 */
	private IM_List analysList( IM_List list , JSONObject Json ) throws JSONException{
		
        IM_List	tmpObject = list;
        JSONObject jsb = Json;
        
		jsb.keys();
			
			if( jsb.has("trans_id") )           tmpObject.trans_id           = jsb.getString("trans_id");
			if( jsb.has("prefix_text") )        tmpObject.prefix             = jsb.getString("prefix_text");
			if( jsb.has("trans_type") )         tmpObject.trans_type         = jsb.getInt("trans_type");
			if( jsb.has("p_name") )             tmpObject.p_name             = jsb.getString("p_name");
			// trans_type is read just above, so when it is 4, job_mode3 is not copied.
			if( jsb.has("job_mode3")
					&& tmpObject.trans_type != 4) tmpObject.job_mode3        = jsb.getString("job_mode3");
			if( jsb.has("p_id") )               tmpObject.p_id               = jsb.getString("p_id");
			if( jsb.has("sub_id") )             tmpObject.sub_id             = jsb.getString("sub_id");
			if( jsb.has("chat_id") )            tmpObject.chat_id            = jsb.getString("chat_id");
    		if( jsb.has("create_timestamp") )   tmpObject.create_timestamp   = jsb.getLong("create_timestamp");
    		if( jsb.has("unread") )             tmpObject.unread             = jsb.getInt("unread");
    		if( jsb.has("IsBlockEP") )          tmpObject.IsBlockEP          = jsb.getBoolean("IsBlockEP");
    		if( jsb.has("IsSave") )             tmpObject.IsSave             = jsb.getBoolean("IsSave");
        	
	        // From here jsb points at the first take_sub element. name, p_sub_id and talk_text
	        // come from it, and its create_timestamp and unread overwrite the top-level ones. An
	        // empty take_sub array throws JSONException, which the caller catches to drop the
	        // entry.
	        if( jsb.has("take_sub") ){
	           	JSONArray tmpArrays = new JSONArray( jsb.getString("take_sub") );
	           	jsb = tmpArrays.getJSONObject(0);
	        }
	        
    		if( jsb.has("name") )               tmpObject.name               = jsb.getString("name");
	        if( jsb.has("p_sub_id") ) 			tmpObject.p_sub_id           = jsb.getString("p_sub_id");
	        if( jsb.has("talk_text") ){
	        	
	        	String tmpTalk = jsb.getString("talk_text");
	        	tmpTalk = tmpTalk.replace("{{br}}", "\n");	        	
	        	tmpObject.talk_text = tmpTalk;
	        }
    		if( jsb.has("create_timestamp") )   tmpObject.create_timestamp   = jsb.getLong("create_timestamp");
    		if( jsb.has("unread") )             tmpObject.unread             = jsb.getInt("unread");

		return tmpObject;
	}

	class ListComparator implements Comparator<IM_List>
	{

	    @Override
	    public int compare(IM_List item1, IM_List item2) {
	        
	    	// The result is negative when item1 has the lower group. Groups are small counters
	    	// starting at 2, so the difference cannot overflow.
	    	return item1.group - item2.group ;
	    }
	}
}

/*
 * Shows a full-screen overlay on top of the activity's content that lists charm entries and
 * reports the user's picks to registered listeners. The constructor runs init, which loads the
 * full list from a JSON asset and builds the views once. show attaches the overlay, routes the
 * back key to dismiss, optionally takes the caller's list and rebuilds the picks from its flags,
 * then binds the adapter. A row tap toggles one item and closes at once. dismiss hands the picks
 * to each listener and detaches the overlay. The picks list and the full list are shared with the
 * adapter, which reads both on every row bind.
 */
package com.dorbeDor.Search;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.hideIME;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_Search_Custom_Charm  {
	Activity act;
	TextView TV_Head;
	ListView LV;
	WindowManager WM;
	LayoutInflater mInflater;
	ViewGroup MainView;
	ViewGroup View0;
	ViewGroup View1;
	ViewGroup LastView;
	ViewGroup RootLayout;
	Button BTN_Cancel;
	int menu_level=0;
	String Level1;
	String Level2;
	String Level3;
	
	int select_type=0;
	
	/**
	 * Holds the picked items, which are the same objects as in charms. Its size is the header
	 * count, and this list is what listeners receive.
	 */
	ArrayList<SelectResultCharms> results=new ArrayList<SelectResultCharms>();
	/**
	 * Backs the adapter. It is filled from the asset at construction and is replaced whenever show
	 * is given a non-null list.
	 */
	ArrayList<SelectResultCharms> charms =new ArrayList<SelectResultCharms>();
	ArrayAdapter<SelectResultCharms> aaAdapter;
	/**
	 * Registrations only accumulate: nothing removes a listener, and every one is called on each
	 * dismiss.
	 */
	ArrayList<onSelectedListener> Listeners=new ArrayList<onSelectedListener>();
	RelativeLayout.LayoutParams params;
	
	Select_Result mReturn=new Select_Result();
	
	public interface onSelectedListener{ void Selected(ArrayList<SelectResultCharms> selected);}
	
	public Dialog_Search_Custom_Charm(Activity activity ) {
        this.act= activity;
        this.init();
    }
    
    
    public void setOnSeletcedListener(onSelectedListener selectedListener)
    {
    	Listeners.add(selectedListener);
    }
    
	/**
	 * Builds the view tree once. The same MainView is attached on each show and detached on each
	 * dismiss, so the overlay can be opened repeatedly.
	 */
	private void init()
	{        
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        init_job(); // 初始化搜尋物件
        
        WM = (WindowManager) act.getSystemService(Activity.WINDOW_SERVICE);
        mInflater=(LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        MainView=(ViewGroup) mInflater.inflate(R.layout.base22, null,false);
        View1=(ViewGroup) mInflater.inflate(R.layout.dialog_search_custom_1, null,false);
        View0=(ViewGroup) MainView.findViewById(R.id.RL_Main);
        View0.addView(View1,params);
        View1.setFocusable(true);
        
        ((TextView)MainView.findViewById(R.id.TV_Title)).setText(R.string.Search_Custom_Charm_Title);     
       
        MainView.findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) { dismiss(); }
        });
        
        LV=(ListView) View1.findViewById(R.id.LV);
        // Hides the parts of the shared layout that this list does not use.
        View1.findViewById(R.id.RL1).setVisibility(View.GONE);
        View1.findViewById(R.id.LL_01).setVisibility(View.GONE);

        View1.findViewById(R.id.LL_OK).setVisibility(View.GONE);

        
        TV_Head = (TextView) View1.findViewById(R.id.TV1);
        TV_Head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        TV_Head.setPadding(16, 0, 16, 0);
        TV_Head.setGravity(Gravity.CENTER_VERTICAL);
       
        BTN_Cancel = (Button) View1.findViewById(R.id.BTN_Cancel);
        // Cancel clears the selection without closing the overlay. It empties results, clears both
        // flags on every charm, then redraws so the checkmarks go away and the header count drops
        // to 0.
        BTN_Cancel.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			 for(int i=results.size()-1;i>=0;i--)
        	        	{ results.remove(i);
        	        	}
        				
     	        	for(SelectResultCharms sr:charms)
     	        	{ 
     	        		sr.isSelected=false;
     	        		sr.isAllSelected=false;
     	        	}
     
        			aaAdapter.notifyDataSetChanged();}
        	}); 
        
        View1.findViewById(R.id.IB_OK).setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) { dismiss();}
        });
        
	
        	
	}
	
    public void show(ArrayList<SelectResultCharms> ch){
    	new hideIME(act);
    	mReturn=new Select_Result();
    	act.addContentView(MainView,params);

        // Uses the window's root so findFocus searches the whole window, overlay included.
        RootLayout = (ViewGroup) act.getWindow().getDecorView().getRootView();
        LastView=MainView;
        
        // When nothing has focus, View1 takes it, so the back key still closes the overlay.
        try {
        	if (RootLayout.findFocus() == null) {
        		View1.setFocusableInTouchMode(true);
        		View1.requestFocus();
        	}
        	// Only the ACTION_UP of the back key closes the overlay and is consumed. The DOWN
        	// event returns false and passes on to other handlers.
        	RootLayout.findFocus().setOnKeyListener(new View.OnKeyListener() {
		  			@Override
		  			public boolean onKey(View v, int keyCode, KeyEvent event) {
		  				boolean ret=false;
		  				if (keyCode == KeyEvent.KEYCODE_BACK) {
		  					if(event.getAction() == KeyEvent.ACTION_UP)
		  					{  
		  						dismiss();
		  						ret=true;
		  					}
		  				}
		  				return ret;
		  				}
		  	});
		} catch (Exception e) {
				e.printStackTrace();
			}
        
        // With ch given, results is rebuilt from the isSelected flags; for example, 5 charms with
        // 2 flagged give 2 picks. With null, the previous charms and results stay as they were.
        if(ch!=null)
    	{
        	charms=ch;
        	results=new ArrayList<SelectResultCharms>();
        	for(SelectResultCharms s:charms)
        	{
        		if(s.isSelected)
        		{ results.add(s);}
        	}
    	}
        
        showSelect();
    }

	private void showSelect() {         

		LV.setBackgroundColor(Color.rgb(255,255, 255));
		// A new adapter is built on every show, so a replaced charms list is picked up.
		aaAdapter=new SelectAdapter(charms);
		LV.setAdapter(aaAdapter);
		
	}
	
	public void dismiss(){
		// Each listener gets the live results list itself, not a copy. This runs before the
		// overlay is removed, and it runs on every call, even one after the overlay has already
		// closed.
		for(onSelectedListener SL:Listeners){ SL.Selected(results);}
		
  		try {
	  		// Swaps in a handler that returns false, so the back key no longer closes the overlay
	  		// once it is gone.
	  		RootLayout.findFocus().setOnKeyListener(new View.OnKeyListener(){
	  			public boolean onKey(View v, int keyCode, KeyEvent event) {return false;}
	  		});
  		} catch (Exception e) {
  			e.printStackTrace();
  		}

  		// A second dismiss finds no parent and skips removeView.
  		ViewGroup parent = (ViewGroup) LastView.getParent();
  		if (parent != null)
  			parent.removeView(LastView);
  	};
  	
    private void init_job()
	{
		try {
	        String Result_Json_string="";
			StringBuilder buf=new StringBuilder();
			InputStream json=act.getAssets().open("charmlsit.json");
			BufferedReader in=new BufferedReader(new InputStreamReader(json,"UTF-8"));
			String str;
			// readLine drops line breaks, which valid JSON only carries as whitespace between
			// tokens, so the joined text parses the same way.
			while ((str=in.readLine()) != null) {buf.append(str);}
			in.close();
	        Result_Json_string=buf.toString();
	        
        	
            
            JSONObject obj =new JSONObject(Result_Json_string);
            // getString returns the array member as JSON text, which is then parsed again as an
            // array.
            String data=obj.getString("charmlsit");        	
	    	JSONArray dataArray = new JSONArray(data);
	    	
	    	for (int i = 0; i < dataArray.length(); i++) {
				SelectResultCharms tmpObject = new SelectResultCharms();
				tmpObject.code = dataArray.getJSONObject(i).getString("code");
				tmpObject.Descript = dataArray.getJSONObject(i).getString("Descript");
				tmpObject.Title=tmpObject.Descript;
				charms.add(tmpObject);
	    	  }
        
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
  }
    
	class SelectAdapter extends ArrayAdapter<SelectResultCharms>
	{
	    public SelectAdapter(List<SelectResultCharms> items) {
	        super(act, mResource, items);
	      }
	 

	    
	    /**
	     * Ignores a null observer, so the base class is only ever asked to unregister a real one.
	     */
	    @Override
	    public void unregisterDataSetObserver(DataSetObserver observer) {
	        if(observer != null)
	        	super.unregisterDataSetObserver(observer);
	    }

		private static final int mResource = R.layout.listview_search;
	      class ViewHolder {
	    	  RelativeLayout RL;
	    	  TextView TV;
	    	  ImageButton IB;
		      ImageView IV;
	      }
	   ;
		
		public View getView(final int position, View convertView, ViewGroup parent) {
	        final ViewHolder holder;
	 
	        if (convertView == null) {
	          convertView = mInflater.inflate(mResource, parent, false);
	          holder=new  ViewHolder();
	          holder.RL = (RelativeLayout)convertView.findViewById(R.id.RL);
	          holder.TV = (TextView)convertView.findViewById(R.id.TV);
	          holder.IB=(ImageButton) convertView.findViewById(R.id.IB_Check);
	          holder.IV=(ImageView) convertView.findViewById(R.id.IV_Next);
	          convertView.setTag(holder);
	        }
	        else
	        {
	        	holder=(ViewHolder) convertView.getTag();
	        }
	      
	        final SelectResultCharms tmpObject = getItem(position);
	        // Resets every visual on each bind, because a recycled row still carries the state of
	        // the item it last showed.
	        holder.IV.setVisibility(View.INVISIBLE);
	        holder.IB.setVisibility(View.INVISIBLE);
            holder.IB.setBackgroundResource(R.drawable.icon05_02);
	        holder.RL.setBackgroundColor(Color.rgb(255, 255, 255));
	        holder.TV.setText(tmpObject.Descript);
	        
	        
	        // The listener is replaced on each bind so that it toggles the item now shown in this
	        // row.
	        holder.RL.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					tmpObject.isSelected=!tmpObject.isSelected; 		

					
					  if (tmpObject.isSelected) {
						  results.add(tmpObject);
					  }
					  else
					  {
					  
						  // Removes every equal entry, scanning from the end so that a removal
						  // does not shift indices that are still to be checked.
						  for(int i=results.size()-1;i>=0;i--)
						{
							if(results.get(i).equals(tmpObject))
								{ results.remove(i); }
						}
					 }
					
					aaAdapter.notifyDataSetChanged();
				// Closes right after one toggle, so each tap reports the updated picks
				// immediately.
				Dialog_Search_Custom_Charm.this.dismiss();}});
			        	
	        // Any item found in results gets the checked icon and has its flag forced true, which
	        // keeps the flag and the list in agreement.
	        for ( SelectResultCharms sr:results) { 
	        		if(sr.equals(tmpObject))
	        			{holder.IB.setBackgroundResource(R.drawable.icon05_01);
	        			tmpObject.isSelected=true;  		       			
	        		}
	        }
				
	        if(tmpObject.isSelected){ holder.RL.setBackgroundColor(Color.rgb(223, 223, 223));holder.IB.setVisibility(View.VISIBLE);}
	        	           	
	        
	        // The header is rebuilt on every row bind. It shows results.size() in a highlighted
	        // colour between two muted labels; for example, 3 picks show " 3 ".
	        String st0="<small><font color=#565656>"+act.getString(R.string.Search_Custom_Area_Select_Count1)+"</font>";
	        String st2="<font color=#565656>"+act.getString(R.string.Search_Custom_Area_Select_Count2)+"</font></small>";
	        String st1="<font color=#e40077> "+results.size() +" </font>";
	        
	        TV_Head.setText(Html.fromHtml(st0+st1+st2));
	        
	        return convertView;
	      }
	}

}

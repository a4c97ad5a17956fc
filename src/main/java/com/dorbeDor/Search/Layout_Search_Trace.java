/*
 * Shows a paged, checkable list of tracked records inside a host RelativeLayout. Pages are fetched
 * through Api_MatchJob and parsed from JSON into Search_Trace_Company items in STC, which
 * ResultAdapter displays. show() attaches the view and loads page 0, and scrolling to the list's
 * end requests the next page. While the list scrolls, the tLLL header slides out of view and the
 * bottom menu is hidden, then shown again when scrolling stops. The menu stays visible while any
 * item is checked, and its buttons either clear the checks or send the checked ids for deletion
 * and then reload from page 0.
 */
package com.dorbeDor.Search;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_MatchJob;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Layout_Search_Trace {

	Activity act;
	
	SP_Mem_States sp;
	
	RelativeLayout ParentView,RL_Wait;
	
	LayoutInflater mInflater;
	
	View MainView;
	
	View_Loading VL;
	
	LinearLayout tLLL;
	
	TextView tV_Count;
	
	/**
	 * Filled from the response's total_page, now_page and r_count, and reset to 0 before each
	 * parse. Pages are zero-based, since the first request asks for page 0.
	 */
	int TotalPage=0,LastPage=0,TotalCount=0;
	
	ResultAdapter RA;
	/**
	 * Backing list shared with RA. Each page-0 load replaces it with a new list, and the callbacks
	 * compare against this reference to drop stale responses.
	 */
	ArrayList<Search_Trace_Company> STC=new ArrayList<Search_Trace_Company>();
	
	/**
	 * Allows only one page request at a time. MatchJobAPI sets it, and each callback that handles
	 * the response clears it.
	 */
	boolean isLoading=false;
	
	ListView LV;
	
	/**
	 * Scroll tracking: old/now are successive list offsets, between is their delta, and y is the
	 * header's offset, kept within 0..scroll_height.
	 */
	int old=0,now=0,between=0,y=0,scroll_height=0,header_height=0;
	
	RelativeLayout RL_Menu;
	
	ImageView IV_Loading;
	int loadingImage=0;
	Handler loadingHandler	= new Handler();
	/**
	 * Cycles three loading frames by reposting itself, and it runs until a MatchJobAPI callback
	 * removes it.
	 */
	Runnable loadingRunnable	= new Runnable() 
    {

		@Override
		public void run() {
			
			
			if(loadingImage==1)
			{
				IV_Loading.setImageResource(R.drawable.loading01_02);
			}
			else if(loadingImage==2){
				IV_Loading.setImageResource(R.drawable.loading01_03);
			}
			else
			{
				IV_Loading.setImageResource(R.drawable.loading01_01);
			}
				
			loadingImage++;
			
			// The counter goes 0→1→2→3, then wraps to 0, so frames 01_01, 01_02, 01_03 repeat.
			if(loadingImage>2)
				loadingImage=0;
			
			loadingHandler.postDelayed(loadingRunnable, 300);
		}
		
    };

    public Layout_Search_Trace(Activity act ,RelativeLayout v,LinearLayout tLLL,TextView tV_C)
    {
    	VL=new View_Loading(act);
    	sp=new SP_Mem_States(act);
    	this.act=act;
    	this.ParentView=v;
    	this.tLLL=tLLL;
    	this.tV_Count=tV_C;
    	mInflater = (LayoutInflater)act.getSystemService(Context. LAYOUT_INFLATER_SERVICE); 
    	MainView=mInflater.inflate(R.layout.layout_search_trace,null,false);  
    	
    	scroll_height=new SP_First_Use(act).getScroll_height();
    	header_height=new SP_First_Use(act).getHeader_height();
    	
    	this.init();
    }
    
    private void init()
    {
    	IV_Loading=(ImageView)MainView.findViewById(R.id.IV_Loading);
    	
    	RL_Wait=(RelativeLayout)MainView.findViewById(R.id.RL_Wait);
    	
    	LV=(ListView)MainView.findViewById(R.id.LV);
    	LV.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Hides the bottom menu when a touch drag starts and brings it back once the list
				// is idle.
				if(arg1==SCROLL_STATE_TOUCH_SCROLL)
				{
					close_bot();
				}
				else if(arg1==SCROLL_STATE_IDLE)
				{
					open_bot();
				}
				
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				now=getScrollY();
				if(now!=old)
				{
					between=now-old;
					old=now;
					
					// The offset only grows while the header is not fully hidden, and it can
					// always shrink. For example, with scroll_height=100, y=90 and between=30, y
					// becomes 120 and is clamped to 100. Further downward scrolling leaves it at
					// 100, and scrolling up by 40 gives 60.
					if(y<scroll_height ||between<0)
					{
						y+=between;
					}
						
					
					if(y<0)
					{
						y=0;
					}
					else if(y>scroll_height)
					{
						y=scroll_height;
					}
						
				
					tLLL.scrollTo(0,y);
				}
				
				
				// The last visible position has reached the adapter count, which includes the
				// header spacer.
				if(arg1+arg2>=arg3)
				{
					// Zero-based check: with TotalPage=3, pages 1 and 2 are requested, and once
					// now_page is 2 the condition 2<2 stops further requests.
					if(LastPage<TotalPage-1)
					{
						if(!isLoading)
						{
							RL_Wait.setVisibility(View.VISIBLE);
							
							loadingHandler.post(loadingRunnable);
							
							MatchJobAPI(LastPage+1);
						}
					}
				}
				
			
			}
		});
    	
    	RL_Menu=(RelativeLayout)MainView.findViewById(R.id.RL_MENU);
    	
    	View IB_Cancel=MainView.findViewById(R.id.IB_Cancel);
    	
    	IB_Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears every selection in the model. The rows pick up the change when the
				// adapter redraws.
				for(Search_Trace_Company STCC:STC)
				{
					STCC.is_checked=false;
				}
				
				// The menu refresh runs only after a page has created the adapter.
				if(RA!=null)
				{
					RA.notifyDataSetChanged();
					showMenu();
				}
					
			}
		});
    	
    	View IB_Delete=MainView.findViewById(R.id.IB_Delete);
    	IB_Delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postDelete();
			}
		});
    	
    }
    
    private int getScrollY() {
       // Estimates the list's scroll offset from child 1, assuming all rows share its height. It
       // returns 0 until at least two children are laid out.
       View c=LV.getChildAt(1);
      
       
       if (c == null) {
           return 0;
       }
      
       int firstVisiblePosition = LV.getFirstVisiblePosition();
       int top = c.getTop();
      
       // For example, a first visible position of 3, a height of 100 and a top of -20 give 320.
       return -top + (firstVisiblePosition * c.getHeight()) ;
    }
    
    private void postDelete()
    {
    	Post_method PM=new Post_method(){
    		public void method_OK(String results){
    			VL.stop();
    			
    			// Clearing isLoading lets the page-0 reload pass MatchJobAPI's guard. That reload
    			// swaps STC, so any response still in flight is ignored.
    			LastPage=0;
    			isLoading=false;
    			MatchJobAPI(LastPage);
    		}
    		
    		public void method_Timeout_OK(){
    			// A timeout the user chooses to retry rebuilds and resends the whole delete
    			// request.
    			postDelete();
    		}
    		
    		public void method_Timeout_Cancel(){
    			VL.stop();
    		}
    		
    		public void method_notConnection(){
    			VL.stop();
    		}
    	};
    	
    	VL.start();
    	
    	JSONArray jsonObject=new JSONArray();
    	// Sends an array of {"pid": p_id} objects, one for each checked item. It is empty when
    	// nothing is checked.
    	for(Search_Trace_Company it : STC)
		{
			if(it.is_checked)
			{
				try {
					jsonObject.put(new JSONObject().put( "pid", it.p_id));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
    	
    	new Api_MatchJob(act,jsonObject,PM);
    }
    
    public void show()
    {
    	// Makes MainView the host's only child, re-adding it only if some other view is currently
    	// first.
    	if(ParentView.getChildCount()>0)
		{
			if(!ParentView.getChildAt(0).equals(MainView))
			{
				ParentView.removeAllViews();
				ParentView.addView(MainView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			}
		}
		else
		{
			ParentView.addView(MainView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		}
    	
    	LastPage=0;
    	
    	VL.start();
    	
    	tV_Count.setVisibility(View.VISIBLE);
    	tLLL.setVisibility(View.VISIBLE);
    	MatchJobAPI(LastPage);
    }
    
    private void MatchJobAPI(final int page)
    {
    	// Drops the call while a request is pending. For example, a scroll-triggered load cannot
    	// start a second, overlapping request.
    	if(isLoading)
    		return;
    	
    	isLoading=true;
    	
    	// Page 0 starts a fresh list and forces a new adapter, so older rows are discarded.
    	if(page==0)
    	{
    		STC=new ArrayList<Search_Trace_Company>();
    		RA=null;
    	}
    		
    	// This captured list is the identity check for every callback below.
    	final ArrayList<Search_Trace_Company> list=STC;
    	Post_method PM=new Post_method(){
    		public void method_OK(String results){
    			if(list!=STC)
    				return;
    			TotalPage=0;LastPage=0;TotalCount=0;
    			boolean parsed=true;
    			try {
					JSONObject Jo = new JSONObject(results);
					JSONArray ja=new JSONArray(Jo.getString("trackerep"));
					TotalPage=Jo.getInt("total_page");
					LastPage=Jo.getInt("now_page");
					TotalCount=Jo.getInt("r_count");
					for(int i=0;i<ja.length();i++)
	    			{
	    				JSONObject tJo=ja.getJSONObject(i);
	    				Search_Trace_Company tSC=new Search_Trace_Company();
	    				tSC.record_id=tJo.getString("record_id");
	    				tSC.p_id=tJo.getString("id");
	    				tSC.work_type=tJo.getString("work_type");
	    				tSC.co_name=tJo.getString("co_name");
	    				try{
	    					// A count above zero sets is_on. A non-numeric cnt is logged and
	    					// leaves is_on false.
	    					tSC.is_on=(Integer.parseInt(tJo.getString("cnt"))>0) ? true : false;
	    				}catch(NumberFormatException nfe){
	    					nfe.printStackTrace();
	    				}

	    				STC.add(tSC);
	    			}
				} catch (JSONException e) {
					parsed=false;
					// Parse failure shows the no-result text. The counters keep whatever was read
					// before the exception.
					tV_Count.setText(R.string.Search_Trace_NoResult);
				}
    			
    			if(RA==null)
    			{
    				// A blank spacer of header_height sits under the sliding header. It is added
    				// only once, because later adapters reuse the same ListView.
    				if(LV.getHeaderViewsCount()==0)
    				{
    					TextView tV=new TextView(act);
    					tV.setHeight(header_height);
    					LV.addHeaderView(tV);
    				}
    				
    				
    				RA=new ResultAdapter(STC);
    				LV.setAdapter(RA);
    			}
    			
    			
    			RA.notifyDataSetChanged();
    			
    			
    			String str=String.format(act.getString(R.string.Search_Trace_Result), String.valueOf(TotalCount));
    			
    			if(TotalCount>0)
    			{
    				// The page total is appended only when there is at least one record.
    				str+="/"+String.format(act.getString(R.string.Search_Trace_Result1), String.valueOf(TotalPage));
    			}
    			
    			// Prevents the count line from overwriting the no-result message after a parse
    			// failure.
    			if(parsed)
    				tV_Count.setText(str);
    			
    			VL.stop();
    			RL_Wait.setVisibility(View.GONE);
				loadingHandler.removeCallbacks(loadingRunnable);
    			
    			isLoading=false;
    		}
    		
    		public void method_Timeout_OK(){
    			if(list!=STC)
    				return;
    			isLoading=false;
    			// Retries the same page, clearing isLoading first so the guard lets the call
    			// through.
    			MatchJobAPI(page);
    		}
    		
    		public void method_Timeout_Cancel(){
    			if(list!=STC)
    				return;
    			isLoading=false;
    			VL.stop();
    			RL_Wait.setVisibility(View.GONE);
    			loadingHandler.removeCallbacks(loadingRunnable);
    		}
    		
    		public void method_notConnection(){
    			if(list!=STC)
    				return;
    			isLoading=false;
    			VL.stop();
    			RL_Wait.setVisibility(View.GONE);
    			loadingHandler.removeCallbacks(loadingRunnable);
    		}
    	};
    	
    	new Api_MatchJob(act,page,PM);
    	
    	// On page 0 the new list is empty, so this hides the menu until items are checked again.
    	showMenu();
    }
    
    private void showMenu()
    {
    	for(Search_Trace_Company it : STC)
		{
			if(it.is_checked)
			{
				RL_Menu.setVisibility(View.VISIBLE);
				return;
			}
		}
    	
    	RL_Menu.setVisibility(View.GONE);
    }
    
    private void open_bot()
    {
    	// Animates the menu's scrollY back to 0 over 350 ms, which slides it into view.
    	ObjectAnimator.ofInt(RL_Menu,"scrollY",new int[]{RL_Menu.getScrollY(),0}).setDuration(350).start();
    }
    
    private void close_bot()
    {
    	// Scrolls the menu's content by its own height, which moves it out of its bounds.
    	ObjectAnimator.ofInt(RL_Menu,"scrollY",new int[]{RL_Menu.getScrollY(),-RL_Menu.getHeight()}).setDuration(350).start();
    }
    
    class ResultAdapter extends ArrayAdapter<Search_Trace_Company> { 
    	
		protected LayoutInflater mInflater;
		
		 public ResultAdapter(List<Search_Trace_Company> objects) { 
			 super(act, R.layout.listview_search_trace, objects); 
			 mInflater = (LayoutInflater)act.getSystemService(Context. LAYOUT_INFLATER_SERVICE); 
		 } 
		 
		 @Override
		 public void unregisterDataSetObserver (DataSetObserver   observer)
		 {   
		     // Passes only non-null observers to the superclass.
		     if (observer != null)
		     {
		    	 super.unregisterDataSetObserver(observer);
		     } 
		 }

		 @Override 
		 public View getView(int position, View convertView, ViewGroup parent) { 
		    
		    ViewHolder holder; 
		    
		    if (convertView == null) { 
		        convertView = mInflater.inflate(R.layout.listview_search_trace, parent,false);  
		        holder = new ViewHolder();
		        
		        holder.RL=(RelativeLayout)convertView.findViewById(R.id.RL);
		        
		        holder.TV_Company=(TextView)convertView.findViewById(R.id.TV_Company);
		        holder.TV_Type=(TextView)convertView.findViewById(R.id.TV_Type);
		        
		        holder.CB=(CheckBox)convertView.findViewById(R.id.CB);
		        
		        convertView.setTag(holder);  
		        
		    } else { 
		        holder = (ViewHolder)convertView.getTag();  
		    } 
		    
		    // Listeners are reattached on every bind, so a recycled row always acts on its current
		    // item.
		    final Search_Trace_Company tmpObject = getItem(position);
		    
		    holder.RL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new Dialog_Search_Company_Deatil(act, tmpObject.p_id,tmpObject.is_on,tmpObject.co_name,Layout_Search_Trace.this).show();
				}
			});
		    
		    holder.TV_Company.setText(tmpObject.co_name);
		    
		    holder.TV_Type.setText(tmpObject.work_type);
		    
		    holder.CB.setChecked(tmpObject.is_checked);
		    
		    final ViewHolder finalHolder = holder;
		    holder.CB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Toggles the model flag and mirrors it on the checkbox, because recycled rows
					// restore their check state from the model.
					tmpObject.is_checked=(tmpObject.is_checked) ? false : true;
					finalHolder.CB.setChecked(tmpObject.is_checked);
					showMenu();
				}
			});
		    
		    
		    return convertView; 
		 }

		
		/**
		 * Caches each row's child views in the row's tag, avoiding repeated lookups.
		 */
		class ViewHolder{
		   RelativeLayout RL;
		   TextView TV_Company,TV_Type;
		   
		   CheckBox CB;
		}
		 
		
	 	 
    }
}

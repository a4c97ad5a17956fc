/*
 * Shows a full-screen overlay on top of an activity where the user drills through a three-level
 * list of entries and picks up to five of them. The entries come from the asset job_mode.json or
 * from the caller's list. show attaches the overlay and a back-key handler, and showSelect builds
 * the first level. Each SelectAdapter row click then builds the next level's list from jobs and
 * swaps the adapter on the shared ListView, or toggles the entry in results. The on-screen back
 * button and the hardware back key both step menu_level up one level, and at the top level they
 * call dismiss, which hands results to every registered listener, detaches the key handler and
 * removes the overlay. Selection state lives in the results list and in the isSelected and
 * isAllSelected flags of the entries themselves, which getView reads each time it draws a row.
 */
package com.dorbeDor.Search;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;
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

/**
 * The constructor inflates the views and loads the entries once; show can then be called each time
 * the overlay is needed, as long as dismiss has removed it in between.
 */
public class Dialog_Search_Custom_Job {
	Activity act;	
	TextView	TV_Head;
	Button		BTN_Cancel;
	ListView 	LV;
	ArrayAdapter<Select_Result> aaAdapter;

	ViewGroup RootLayout;
	/**
	 * The view that dismiss removes from its parent; show sets it to MainView.
	 */
	ViewGroup LastView;
	
	RelativeLayout.LayoutParams params;
	LayoutInflater mInflater;
	WindowManager WM;
	ViewGroup MainView,View0,View1;
	
	/**
	 * Current list depth, 1 to 3 once shown; constructing a SelectAdapter sets it, and both back
	 * handlers read it to decide which list to restore.
	 */
	int menu_level = 0;
	/**
	 * Entries picked so far, capped at five by the click handlers; this same list object is handed
	 * to listeners on dismiss.
	 */
	ArrayList<Select_Result> results = new ArrayList<Select_Result>();
	/**
	 * Every entry, one per JSON record; show replaces it with the caller's list when one is given,
	 * so flag changes land on the caller's objects.
	 */
	ArrayList<Select_Result> jobs = new ArrayList<Select_Result>();
	/**
	 * jobList1, jobList2 and areaList3 hold one representative entry per distinct name at levels
	 * 1, 2 and 3, rebuilt on each drill-down; the back handlers reuse jobList1 and jobList2 as
	 * last built.
	 */
	ArrayList<Select_Result> jobList1 = new ArrayList<Select_Result>();
	ArrayList<Select_Result> jobList2 = new ArrayList<Select_Result>();
	ArrayList<Select_Result> areaList3 = new ArrayList<Select_Result>();
	/**
	 * Called in registration order on dismiss; duplicates are not filtered, so adding the same
	 * listener twice calls it twice.
	 */
	ArrayList<onSelectedListener> Listeners = new ArrayList<onSelectedListener>();
	String Level1,Level2,Level3;
	Select_Result mReturn = new Select_Result();
		
	public Dialog_Search_Custom_Job(Activity act)
	{		
		this.act = act;
		init();
	}
	
	public void setOnSeletcedListener (onSelectedListener Listener)
	{
		Listeners.add(Listener);
	}
	
	private void init(){
		// Fill-parent params reused both for the inner list layout and for the overlay attached in
		// show.
		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Runs before the views are built, so jobs is already filled even if show later receives
		// null.
		init_job();
		
		WM = (WindowManager)act.getSystemService(Context.WINDOW_SERVICE);
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MainView = (ViewGroup) mInflater.inflate(R.layout.base22, null, false);               
        View1 = (ViewGroup) mInflater.inflate(R.layout.dialog_search_custom_1, null, false);
        View0 = (ViewGroup) MainView.findViewById(R.id.RL_Main);
        // The list layout is placed inside the RL_Main area of the shared base layout, which also
        // holds the title and back button.
        View0.addView(View1, params);
        View1.setFocusable(true);     
        
        ((TextView)MainView.findViewById(R.id.TV_Title)).setText(R.string.Search_Custom_Job_Title);
        MainView.findViewById(R.id.IB_Back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Levels 2 and 3 step up one level; at level 1 the overlay closes. Example: at
				// level 3, menu_level drops to 2 and jobList2, still holding the level-2 list last
				// opened, is shown again.
				if(menu_level > 1) 
				{menu_level--;
					switch(menu_level) {
						case 1:
							aaAdapter = new SelectAdapter(jobList1, 1);
							LV.setAdapter(aaAdapter);
							aaAdapter.notifyDataSetChanged( );
						break;
						
						case 2:
							aaAdapter = new SelectAdapter(jobList2, 2);
							LV.setAdapter(aaAdapter);
							aaAdapter.notifyDataSetChanged( );
						break;
					}
				} 
				else 
					dismiss();
			}
		});
        LV = (ListView)View1.findViewById(R.id.LV);                
        
        TV_Head = (TextView)View1.findViewById(R.id.TV1);
        TV_Head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        TV_Head.setPadding(16,0,16,0);
        TV_Head.setGravity(Gravity.CENTER_VERTICAL);
        
        BTN_Cancel = (Button)View1.findViewById(R.id.BTN_Cancel);
        BTN_Cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing from the end keeps indexes valid while the list shrinks; together with
				// the flag reset below, everything is unchecked but the overlay stays open.
				for (int i=results.size()-1;i>=0;i--)
                    results.remove(i);
                
                for (Select_Result sr : jobs)
                {
                    sr.isSelected = false;
                    sr.isAllSelected = false;
                }
                
                aaAdapter.notifyDataSetChanged( );
			}
		});
        // OK only closes; dismiss still reports the current results to the listeners.
        View1.findViewById(R.id.IB_OK).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void show(ArrayList<Select_Result> SR)
	{
		new hideIME (act);
		mReturn = new Select_Result();
		
		// The overlay goes on top of the activity's content; MainView must have been detached by
		// dismiss before show runs again, since Android refuses to add a view that still has a
		// parent.
		act.addContentView(MainView, params);
        RootLayout = (ViewGroup)act.getWindow().getDecorView().getRootView();
        LastView = MainView;           
        
        try		        
        {
            // When nothing has focus, View1 takes it first. Any failure while attaching the
            // key handler is only logged, and the dialog still shows.
            if (RootLayout.findFocus() == null) {
                View1.setFocusableInTouchMode(true);
                View1.requestFocus();
            }
            // The handler on the focused view mirrors the on-screen back button and acts on key-up
            // only, so one press is handled once.
            RootLayout.findFocus().setOnKeyListener(new View.OnKeyListener() {
    			
    			@Override
    			public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
                        if(menu_level > 1){
                        	menu_level--;
                        	switch(menu_level) {
    							case 1:
    								aaAdapter = new SelectAdapter(jobList1, 1);
    								LV.setAdapter(aaAdapter);
    								aaAdapter.notifyDataSetChanged( );
    							break;
    							
    							case 2:
    								aaAdapter = new SelectAdapter(jobList2, 2);
    								LV.setAdapter(aaAdapter);
    								aaAdapter.notifyDataSetChanged( );
    							break;
                        	}
						}
                        else
                        	dismiss();
                        // Consuming the key stops the activity from also handling back for this
                        // press.
                        return true;
                   }
    				return false;
    			}
    		});	
        }
        catch ( Exception e )
        {
        	e.printStackTrace();
        }
            
		// A non-null list replaces jobs, and results is rebuilt from entries that are selected but
		// not covered by a group pick. Example: entries flagged (selected, not all) and (selected,
		// all) give results holding only the first.
		if (SR != null)
        {
            jobs = SR;
            results = new ArrayList<Select_Result>();
            
            for (Select_Result s : SR)
            {
                if (s.isSelected && s.isAllSelected == false)
                {
                    results.add(s);
                }
            }
        }
		
        // Every show starts again at level 1.
        showSelect();
	}
	
	private void showSelect()
    {
        LV.setBackgroundColor(Color.rgb(255, 255, 255));
        jobList1 = new ArrayList<Select_Result>();
        
        // Keeps the first entry seen for each level_1_name, in input order. Example: names A, A,
        // B, A give two rows, the first A entry and the B entry.
        for (Select_Result s : jobs)
        {
            boolean hasAdd = false;
            for (Select_Result s1 : jobList1)
            {
                if (s.level_1_name.equals(s1.level_1_name))
                {
                    hasAdd = true;
                }
            }
            
            if (!hasAdd)
            {
                jobList1.add(s);
            }
        }
        
        
        // Constructing the adapter also sets menu_level to 1.
        aaAdapter = new SelectAdapter(jobList1,1);
        LayoutInflater mInfl = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = mInfl.inflate(R.layout.footer, null,false);
        // show may run several times on the same ListView, so the footer is added only once;
        // adding it before setAdapter also suits older ListView versions, which require that
        // order.
        if (LV.getFooterViewsCount() == 0)
            LV.addFooterView(footerView, null, false);
        LV.setAdapter(aaAdapter);
    }
	
	public void dismiss()
	{
		// Listeners receive the live results list, not a copy.
		for (onSelectedListener SL : Listeners)
		{
			SL.Selected(results);
		}
		
		try
		{
			// Swaps the back handler on whichever view now holds focus for one that ignores every
			// key, so back presses reach the activity again.
			RootLayout.findFocus().setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}
			});
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		
		// Removal goes through the current parent, so the step does nothing when the overlay is
		// already detached.
		ViewGroup parent = (ViewGroup) LastView.getParent();
        if (parent != null)
            parent.removeView(LastView);
	}
	
	private void init_job(){				
		 try {
		        StringBuilder buf = new StringBuilder();
		        InputStream json = act.getAssets().open("job_mode.json");
		        BufferedReader in =
		            new BufferedReader(new InputStreamReader(json, "UTF-8"));
		        String str;

		        // Lines are joined without separators; JSON treats newlines between tokens only as
		        // whitespace.
		        while ((str = in.readLine()) != null) {
		            buf.append(str);
		        }

		        in.close();

    		    // The array under listObj is fetched as text and then parsed a second time into a
    		    // JSONArray.
    		    String data = new JSONObject(buf.toString()).getString("listObj");
    		    JSONArray dataArray = new JSONArray(data);
    		    
		        // Each record needs all five keys; a missing one throws JSONException, which ends
		        // the loop and leaves only the records before it in jobs.
		        for(int i = 0; i< dataArray.length(); i++){
		            Select_Result tmpObject = new Select_Result();
		            tmpObject.level_1_name = dataArray.getJSONObject(i).getString("level_1_name");
		            tmpObject.level_2_name = dataArray.getJSONObject(i).getString("level_2_name");
		            tmpObject.level_3_name = dataArray.getJSONObject(i).getString("level_3_name");
		            tmpObject.code = dataArray.getJSONObject(i).getString("code");
		            tmpObject.menu_code =  dataArray.getJSONObject(i).getString("menu_code");
		            
		            jobs.add(tmpObject);
		        }
		        
		        
		    } catch (IOException e) {
		        // Read and parse errors are only logged; the overlay still opens with whatever was
		        // loaded, possibly nothing.
		        e.printStackTrace();
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
	}
	
	/**
	 * Receives the selection when the overlay closes.
	 */
	public interface onSelectedListener 
	{
		public void Selected (ArrayList<Select_Result> SR);
	}
	
	/**
	 * Popup shown when a click would push results past five picks; its message formats the same
	 * limit of 5 that the click handlers use, and its OK handler runs the base handling and then
	 * dismiss.
	 */
	private void showDialog()
	{
		Dialog_B mDialog_B = new Dialog_B(act)
		{

			@Override		
			protected void ok_BtnkListener() {
				super.ok_BtnkListener();
				
				dismiss();
			}			
		};	
				
		mDialog_B.openTwo(false);
		mDialog_B.setDialogBackgroundColor(act.getResources().getColor(R.color.dialog_background));
	    String a = String.format("最大搜尋條件%d筆資料",5);
	    mDialog_B.setMessage(a);
	    mDialog_B.setPositiveText(R.string.OK);
	    mDialog_B.setPositive_BackgroundResource(R.drawable.btn01_02);  
        mDialog_B.show();
	}
	
	/**
	 * One adapter per displayed level; level picks which name each row shows and how clicks
	 * behave, and the constructor also updates the outer menu_level.
	 */
	class SelectAdapter extends ArrayAdapter<Select_Result>
	{
		private int level;
		private static final int mResource=R.layout.listview_search;
				
		public SelectAdapter(List<Select_Result> items,int level) {
			super(Dialog_Search_Custom_Job.this.act, mResource, items);
			this.level= level;
			Dialog_Search_Custom_Job.this.menu_level = level;
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

			// Null observers are skipped instead of being passed on to the base class.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
		
		/**
		 * Cached through setTag, so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder{
			RelativeLayout RL;
			TextView TV;
			ImageView IV;
			ImageButton IB;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null)
			{
				convertView = mInflater.inflate(mResource, parent, false);
				holder = new ViewHolder();
				
				holder.RL = (RelativeLayout)convertView.findViewById(R.id.RL);				
				holder.TV = (TextView)convertView.findViewById(R.id.TV);
				
				holder.IB = (ImageButton)convertView.findViewById(R.id.IB_Check);
				holder.IV = (ImageView)convertView.findViewById(R.id.IV_Next);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final Select_Result tmpObject = getItem(position);
			
			
			// Recycled rows keep the previous row's state, so visibility, icon and background are
			// reset before each level applies its own.
			holder.IV.setVisibility(View.INVISIBLE);
			holder.IB.setVisibility(View.INVISIBLE);
			holder.IB.setBackgroundResource(R.drawable.icon05_02);
			holder.RL.setBackgroundColor(Color.rgb(255, 255, 255));
			
			
			switch(level)
            {
				case 1:
				{
					holder.IV.setVisibility(View.VISIBLE);
					holder.TV.setText(tmpObject.level_1_name);
					
					// A level-1 row is shaded when any picked entry shares its level_1_name.
					for (Select_Result sr : results)
                    {
                        if (sr.level_1_name.equals(tmpObject.level_1_name))
                        {
                        	holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));
                        }
                    }
					
					holder.RL.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Builds the level-2 list: the first entry per distinct level_2_name
							// among entries under the clicked level_1_name; entries from other
							// groups count as already added so they are skipped.
							jobList2 = new ArrayList<Select_Result>();
                            
                            for (Select_Result s : jobs)
                            {
                                boolean hasAdd = false;
                                if (s.level_1_name.equals(tmpObject.level_1_name))
                                {
                                    for (Select_Result s1 : jobList2)
                                    {
                                        if (s.level_2_name.equals(s1.level_2_name))
                                        {
                                            hasAdd = true;
                                        }
                                    }
                                }
                                else
                                {
                                    hasAdd = true;
                                }
                                
                                if (!hasAdd)
                                {
                                	jobList2.add(s);
                                }
                            }
                            
                            aaAdapter = new SelectAdapter(jobList2, 2);
                            LV.setAdapter(aaAdapter);
                            aaAdapter.notifyDataSetChanged( );
						}
					});
				}
				break;
				
				case 2:
                {
					final ViewHolder holder1 = holder;
					
					holder.TV.setText(tmpObject.level_2_name);
					
					// Rows that have a level 3 show the next arrow, or the check icon once a group
					// pick covers them; row 0 shows neither here.
					if (tmpObject.level_3_name != null && tmpObject.level_3_name.length() > 0)
					{
						if (position != 0)
						{
							if (!tmpObject.isAllSelected)
								holder.IV.setVisibility(View.VISIBLE);
							else
								holder.IB.setVisibility(View.VISIBLE);
						}
					}
					
					holder.RL.setOnClickListener( new View.OnClickListener() 
					{			
						@Override
						public void onClick(View v) {
							// OP is the row's state before this click; every branch below toggles
							// relative to it.
							boolean OP = tmpObject.isSelected;
							// the first row toggles every other row of this level
							if (position == 0) 
							{
                                if (OP)
                                {
                                    for (int i = results.size()-1; i>=0; i--)
                                    {
                                        if (results.get(i).equals(tmpObject))
                                        {
                                            results.remove(i);
                                        }
                                    }
                                    
                                    results.remove(tmpObject);
                                }
                                else
                                {
                                    // At five picks a new group pick is refused: the popup shows
                                    // and nothing changes.
                                    if (results.size() >= 5)
                                    {
                                        showDialog();
                                        return;
                                    }
                                    // A group pick is titled with its level-2 name.
                                    tmpObject.Title = tmpObject.level_2_name;
                                    if (results.size() < 5)
                                    {
                                        results.add(tmpObject);
                                    }
                                }
                                
                                if (position == 0) 
                                {
                                    // Every other row takes the new state as both selected and
                                    // covered, and covered entries are dropped from results so the
                                    // group row stands for them. Example: results [X], X in this
                                    // list; selecting row 0 gives [X, row0], then X is flagged and
                                    // removed, leaving [row0].
                                    for (int i = 1 ; i < getCount() ; i++)
                                    {
                                        getItem(i).isSelected = !OP;
                                        getItem(i).isAllSelected = !OP;
                                    }      
                                    
                                    for (int i = results.size()-1; i >= 0 ; i--)
                                    {
                                        if (results.get(i).isAllSelected)
                                        {
                                            results.remove(i);
                                        }
                                    }
                                }
                            
                                tmpObject.isSelected = !OP;
								
							} 
							else 
							{
								if (tmpObject.level_3_name != null && tmpObject.level_3_name.length() > 0)
								{
	                                // An uncovered row with a level 3 opens it: the level-3 list
	                                // keeps the first entry per distinct level_3_name sharing both
	                                // the level-1 and level-2 names; a covered row ignores the
	                                // click.
	                                if (!tmpObject.isAllSelected)
	                                {                                    
	                                    holder1.IV.setVisibility(View.VISIBLE);
	                                    
	                                    areaList3 = new ArrayList<Select_Result>();                                    
	                                    for (Select_Result s : jobs)
	                                    {
	                                        boolean hasAdd = false;
	                                        if (s.level_1_name.equals(tmpObject.level_1_name) && s.level_2_name.equals(tmpObject.level_2_name))
	                                        {
	                                            for (Select_Result s1 : areaList3)
	                                            {
	                                                if (s.level_3_name.equals(s1.level_3_name))
	                                                {
	                                                    hasAdd = true;
	                                                }
	                                            }
	                                        }
	                                        else
	                                        {
	                                            hasAdd = true;
	                                        }
	                                        
	                                        if (!hasAdd)
	                                        {
	                                        	areaList3.add(s);
	                                        }
	                                    }
	                                    
	                                    // The new adapter sets menu_level to 3, so back returns to
	                                    // jobList2.
	                                    aaAdapter = new SelectAdapter(areaList3, 3);
	                                    LV.setAdapter(aaAdapter);
	                                }
	                                else
	                                	return;
								}
								else
								{
									// A row without a level 3 is a leaf and toggles in results
									// directly, with the five-pick cap applying only when adding;
									// covered leaves ignore the click.
									if (!tmpObject.isAllSelected)
	                                {   
										if (results.size() >= 5  && !tmpObject.isSelected)
										{
											showDialog();
											return;
										}
										else
										{									
											tmpObject.isSelected = (OP) ? false : true;
											
		                                    if (OP)
		                                    {
		                                        for (int i=results.size()-1;i>=0;i--)
		                                        {
		                                            if (results.get(i).equals(tmpObject))
		                                            {
		                                                results.remove(i);
		                                            }
		                                        }
		                                        
		                                        results.remove(tmpObject);
		                                    }
		                                    else
		                                    {
		                                    	// A leaf pick is titled with its level-1 and level-2
		                                    	// names joined without a separator.
		                                    	tmpObject.Title = tmpObject.level_1_name + tmpObject.level_2_name;
		                                        if (results.size() < 5)
		                                        {
		                                            results.add(tmpObject);
		                                        }
		                                    }
										}
	                                }
									else
										return;
								}
							}
                            
							// Redraw so check icons, shading and the header count follow the new
							// state; after a drill-down this refers to the new adapter.
							aaAdapter.notifyDataSetChanged( );
						}
					});
                }
                break;
				
				case 3:
                {
					holder.TV.setText(tmpObject.level_3_name);
					// The title is set while drawing, so a level-3 entry gets its level-3 name as
					// title once it has been shown at this level.
					tmpObject.Title = tmpObject.level_3_name;
                    
					if (tmpObject.isAllSelected)
						holder.IB.setVisibility(View.VISIBLE);
                    
					holder.RL.setOnClickListener( new View.OnClickListener() 
					{			
						@Override
						public void onClick(View v) {
							// Row 0 always reacts and other rows only when no group pick covers
							// them; the cap and toggle follow the level-2 rules, and row 0 again
							// covers or uncovers the rest.
							if (!tmpObject.isAllSelected || position == 0)
                            {
								if (results.size() >= 5  && !tmpObject.isSelected)
								{
									showDialog();	
								}
								else
								{
									boolean OP = tmpObject.isSelected;
									
									if (OP)
									{
										for (int i = results.size() - 1 ; i >= 0 ; i--)
										{
											if (results.get(i).equals(tmpObject))
											{
												results.remove(i);
											}
										}
                                    
										results.remove(tmpObject);                                    
									}
									else
									{
										if (results.size() < 5)
										{
											results.add(tmpObject);
										}
									}
                                
										
									if (position == 0) 
									{
										for (int i = 1 ; i < getCount() ; i++)
										{
											getItem(i).isSelected = !OP;
											getItem(i).isAllSelected = !OP;
										}      
                                    
										for (int i = results.size()-1; i >= 0 ; i--)
										{
											if (results.get(i).isAllSelected)
											{
												results.remove(i);
											}
										}
									}
									
									tmpObject.isSelected = (OP) ? false : true;
									
									aaAdapter.notifyDataSetChanged( );
								}
                            }
						}
					});
                }
                break;
            }
			
			// Any entry found in results by equals is drawn checked and has isSelected forced
			// true, so the flags catch up with results whenever a row is drawn.
			for (Select_Result sr : results)
            {
                if (sr.equals(tmpObject))
                {
                    holder.IB.setBackgroundResource(R.drawable.icon05_01);
                    tmpObject.isSelected = true;
                }
            }
			
			if (tmpObject.isAllSelected)
				holder.RL.setBackgroundColor(Color.rgb(241, 241, 241));
			
			if (tmpObject.isSelected)
			{
				 // Selected group rows, row 0 at levels 2 and 3, get the darker shade; the check
				 // icon only shows from level 2 down.
				 holder.RL.setBackgroundColor((position == 0 && level > 1) ? Color.rgb(223, 223, 223) : Color.rgb(241, 241, 241));
				 holder.IB.setVisibility((level > 1) ? View.VISIBLE : View.INVISIBLE);
			}
			
			// The header shows the pick count between two text resources, the number in a
			// highlight colour, e.g. " 3 " after three picks; it is refreshed on every row draw.
			String st0 = "<small><font color=#565656>"+act.getString(R.string.Search_Custom_Area_Select_Count1)+"</font>";
			String st2 = "<font color=#565656>"+act.getString(R.string.Search_Custom_Area_Select_Count2)+"</font></small>";
	 		String  st1 = "<font color=#e40077> " + results.size() + " </font>";
	 					
			TV_Head.setText(Html.fromHtml(st0+st1+st2));
			
			
			return convertView;
		}
		
	}

}

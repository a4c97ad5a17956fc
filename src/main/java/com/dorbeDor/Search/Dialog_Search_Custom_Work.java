/*
 * Builds an overlay inside the activity's window that lets the user pick up to five work
 * categories from a three-level hierarchy read from the asset work_mode.json. The constructor
 * parses the asset into works and inflates the views. show() attaches the overlay, optionally
 * adopts a caller's list and lists the distinct level 1 names. Tapping rows drills into level 2
 * and level 3 by building new SelectAdapter lists filtered from works. menu_level, written by
 * every SelectAdapter constructor, tracks the depth for both the on-screen back button and the
 * hardware back key, and dismiss() hands results to every listener and detaches the overlay.
 */
package com.dorbeDor.Search;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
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

public class Dialog_Search_Custom_Work {
	Activity act;
	WindowManager WM;
    ViewGroup MainView, View0;
    LayoutInflater mInflater;
    RelativeLayout.LayoutParams params;
    ListView LV;
    Button BTN_Cancel;
    TextView TV_Head;

    /**
     * Current list depth, 1 to 3; each new SelectAdapter overwrites it with its level, so creating
     * an adapter changes the depth even before it is attached.
     */
    int menu_level = 0;

    ViewGroup View1;
    /**
     * Picks made by the user; the click handlers only add while it holds fewer than five, and
     * dismiss passes this list to the listeners.
     */
    ArrayList<Select_Result> results = new ArrayList<Select_Result>();
    /**
     * Every entry from the asset, or the caller's list once show receives one; each list level is
     * built by filtering it.
     */
    ArrayList<Select_Result> works = new ArrayList<Select_Result>();

    ViewGroup RootLayout;
    /**
     * Set in show to MainView so dismiss can detach it from whatever parent addContentView gave
     * it.
     */
    ViewGroup LastView;
    /**
     * Kept so back navigation can rebuild the level 1 and level 2 lists without filtering works
     * again.
     */
    ArrayList<Select_Result> jobList1 = new ArrayList<Select_Result>();
    ArrayList<Select_Result> jobList2 = new ArrayList<Select_Result>();
    ArrayList<Select_Result> areaList3 = new ArrayList<Select_Result>();
    ArrayAdapter<Select_Result> aaAdapter;

    public interface onSelectedListener {
		   public void Selected(ArrayList<Select_Result> SRList);
    }
    /**
     * Each registered listener is called in dismiss in the order added; adding the same one twice
     * calls it twice.
     */
    ArrayList<onSelectedListener> Listeners = new ArrayList<onSelectedListener>();
    
    Select_Result mReturn = new Select_Result();
    
    public Dialog_Search_Custom_Work(Activity ACT){
    	act = ACT;
    	init();
    }
    public void setOnSeletcedListener(onSelectedListener SL){
    	Listeners.add(SL);
    }
    String Level1,Level2,Level3;
    private void init(){
    	// Fill-parent params, reused both for View1 inside RL_Main and for the overlay added in
    	// show.
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	// Runs first so works is filled before any list is built; on a read or parse failure works
    	// stays empty or holds only the entries read so far.
    	init_work();
    	    	
		WM = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
    	MainView = (ViewGroup) mInflater.inflate(R.layout.base22, null, false);
    
    	View1 = (ViewGroup) mInflater.inflate(R.layout.dialog_search_custom_1, null, false);
        View0 = (ViewGroup) MainView.findViewById(R.id.RL_Main);
        
        View0.addView(View1,params);
        View1.setFocusable(true);
        ((TextView)MainView.findViewById(R.id.TV_Title)).setText(R.string.Search_Custom_Work_Title);
        
        MainView.findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
        		// From level 3 this goes back to jobList2, from level 2 to jobList1, and at level
        		// 1 it closes; the same rules are repeated in the back-key listener in show.
        		if(menu_level>1)
        		{
        			menu_level--;
        			switch(menu_level){
        			case 1:aaAdapter = new SelectAdapter(jobList1, 1);
		            		LV.setAdapter(aaAdapter);
		            		aaAdapter.notifyDataSetChanged();
		            		break;
        			case 2:aaAdapter = new SelectAdapter(jobList2, 2);
        					LV.setAdapter(aaAdapter);
        					aaAdapter.notifyDataSetChanged();
        					break;
        			}
        		}
        		else
        		{
        		    dismiss();
        		}
			}
		});
		
	    LV = (ListView) View1.findViewById(R.id.LV);
	    TV_Head = (TextView) View1.findViewById(R.id.TV1);
	    
	    TV_Head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	    TV_Head.setPadding(16, 0, 16, 0);
	    TV_Head.setGravity(Gravity.CENTER_VERTICAL);
	    
	    BTN_Cancel = (Button) View1.findViewById(R.id.BTN_Cancel);
        // Clears every pick and both flags on all works entries but keeps the overlay open; the
        // current adapter is redrawn so the rows lose their marks.
        BTN_Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int i = results.size() - 1;i>=0;i--){
					results.remove(i);
				}
				for(Select_Result sr : works)
				{
					sr.isSelected = false;
					sr.isAllSelected = false;
				}
				aaAdapter.notifyDataSetChanged();
			}
		});
        // Closing through dismiss is what reports results to the listeners.
        View1.findViewById(R.id.IB_OK).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

    }
    public void show(ArrayList<Select_Result> SR)
    {
		mReturn = new Select_Result();
        // Adds MainView on top of the activity content; dismiss detaches it again, so each show is
        // paired with a dismiss.
        act.addContentView(MainView, params);
        RootLayout = (ViewGroup) act.getWindow().getDecorView().getRootView();
        LastView = MainView;
        
        try
        {

        	// When nothing has focus, View1 takes it, so the hardware back key still gets the menu
        	// handling.
        	if (RootLayout.findFocus() == null) {
        		// Makes View1 focusable so the key listener below has a view to attach to.
        		View1.setFocusableInTouchMode(true);
        		View1.requestFocus();
        	}
        	// If no view ends up with focus, findFocus returns null, the exception is caught and
        	// the back key is not handled by this overlay.
        	RootLayout.findFocus().setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Only the release of the back key is consumed; every other key returns false
					// so normal handling continues.
					boolean Key_V = false;
					
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
						Key_V = true;
						if(menu_level>1)
		        		{
		        			menu_level--;
		        			switch(menu_level){
		        			case 1:aaAdapter = new SelectAdapter(jobList1, 1);
				            		LV.setAdapter(aaAdapter);
				            		aaAdapter.notifyDataSetChanged();
				            		break;
		        			case 2:aaAdapter = new SelectAdapter(jobList2, 2);
		        					LV.setAdapter(aaAdapter);
		        					aaAdapter.notifyDataSetChanged();
		        					break;
		        			}
		        		}
		        		else
		        		{
		        		     dismiss();
		        		}
					}
					return Key_V;
				}
			});
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        // A caller's list replaces works; results gets only entries picked on their own, skipping
        // those flagged isAllSelected because their group row stands for them.
        if(SR!=null)
        {
        	works = SR;
        	results = new ArrayList<Select_Result>();
        	for(Select_Result S :  SR)
        	{
        		if(S.isSelected&&!S.isAllSelected)
        			results.add(S);
        	}
        }
        showSelect();
        
        (new Handler()).postDelayed(hideIMErun,500);
        
    }

    Runnable hideIMErun = new Runnable() {
	   
	   @Override
	   public void run() {
	  		new hideIME(act);
	   }
    };

    /**
     * Builds jobList1 with one entry per distinct level 1 name, keeping the first occurrence;
     * works with level 1 names A, A, B gives the first A entry and B.
     */
    private void showSelect(){
   	 LV.setBackgroundColor(Color.rgb(255, 255, 255));
		// one entry per distinct level 1 name
		jobList1 = new ArrayList<Select_Result>();
		for(Select_Result s : works){
			boolean hasAdd = false;
			for(Select_Result s1 : jobList1){
				if(s.level_1_name.equals(s1.level_1_name)){
					hasAdd = true;
				}
			}
			if(!hasAdd)
				jobList1.add(s);
		}
		
		aaAdapter = new SelectAdapter(jobList1, 1);
		LayoutInflater inflater=((LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		View footerView = inflater.inflate(R.layout.footer, null, false);
		// The footer is added only on the first show, since later calls find it already attached.
		if(LV.getFooterViewsCount()==0)
			LV.addFooterView(footerView,null,false);
		
		LV.setAdapter(aaAdapter);
    }
    
    /**
     * Listeners receive the results field itself; afterwards the key listener is replaced with one
     * that consumes nothing, so back presses reach normal handling again.
     */
    public void dismiss(){
       for(onSelectedListener SL : Listeners){
    	   SL.Selected(results);
       }


        try
        {
        	RootLayout.findFocus().setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}
			});
        	
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        // A second call finds no parent and skips the removal, though the listeners are called
        // again.
        ViewGroup parent = (ViewGroup) LastView.getParent();
        if (parent != null) {
            parent.removeView(LastView);
        }
    }
    
    /**
     * Joins the asset's lines into one string without line breaks, reads the listObj value as text
     * and parses it as an array; every element needs all five keys or a JSONException ends parsing
     * there.
     */
    private void init_work(){
        
        try {
              
        	String jsonCont = null;
        	final String json_code = "listObj";

        	StringBuilder buf=new StringBuilder();
        	InputStream json = act.getAssets().open("work_mode.json");
        	BufferedReader in=
        	        new BufferedReader(new InputStreamReader(json, "UTF-8"));
        	String str;

        	while ((str=in.readLine()) != null) {
        	 buf.append(str);
        	}
        	
        	    in.close();
        	
        	JSONObject jsonObject = new JSONObject(buf.toString());
        	jsonCont = jsonObject.getString(json_code);
        	
        	JSONArray dataArray = new JSONArray(jsonCont);
			for(int i = 0; i < dataArray.length(); i++){
				Select_Result tmpObject = new Select_Result();
				
				tmpObject.level_1_name = dataArray.getJSONObject(i).getString("level_1_name");
        		tmpObject.level_2_name = dataArray.getJSONObject(i).getString("level_2_name");
        		tmpObject.level_3_name = dataArray.getJSONObject(i).getString("level_3_name");
        		tmpObject.code = dataArray.getJSONObject(i).getString("code");
        		tmpObject.menu_code = dataArray.getJSONObject(i).getString("menu_code");
        		
				works.add(tmpObject);
			}	
      	
        } catch (IOException e) {
          e.printStackTrace();

        } catch (JSONException e) {
          e.printStackTrace();
        }
    
    }
    
    /**
     * Its level selects which name a row shows and what a tap does; the constructor also sets
     * menu_level so the overlay's depth follows the newest adapter.
     */
    class SelectAdapter extends ArrayAdapter<Select_Result>{

		int level;
		private static final int mResource = R.layout.listview_search;
		
		public SelectAdapter(List<Select_Result> items, int level_) {
			super(act, mResource, items);
			
			level = level_;
			menu_level = level_;
		}
		/**
		 * Null observers are ignored; any other is passed to ArrayAdapter.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		    if (observer != null) {
		        super.unregisterDataSetObserver(observer);
		    }
		}
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		
            ViewHolder holder;
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.listview_search, parent, false);
                
                holder = new ViewHolder();
                holder.RL = (RelativeLayout) convertView.findViewById(R.id.RL);
                
                holder.TV = (TextView) convertView.findViewById(R.id.TV);
                holder.IB = (ImageButton) convertView.findViewById(R.id.IB_Check);
                holder.IV = (ImageView) convertView.findViewById(R.id.IV_Next);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Arrow, check icon and background are reset below because a recycled row still
            // carries the previous item's state.
            final Select_Result tmpObject = getItem(position);
            
           
            holder.IV.setVisibility(View.INVISIBLE);
            holder.IB.setVisibility(View.INVISIBLE);
            holder.IB.setBackgroundResource(R.drawable.icon05_02);
            holder.RL.setBackgroundColor(Color.rgb(255, 255, 255));
            
        	switch(level){
        		case 1 : 
        				holder.IV.setVisibility(View.VISIBLE);
        				holder.TV.setText(tmpObject.level_1_name);
        				// A level 1 row is shaded when any pick shares its level 1 name.
        				for(Select_Result sr : results){
                			if(sr.level_1_name.equals(tmpObject.level_1_name)){
                				holder.RL.setBackgroundColor(Color.rgb(238, 238, 238));
                			}
                		}
        				
        				// Builds jobList2 with the distinct level 2 names under this level 1 name;
        				// works entries (A,x), (A,x), (A,y), (B,z) and a tap on A give the first
        				// (A,x) and (A,y).
        				holder.RL.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
  									boolean hasAdd;
									// distinct level 2 names under the chosen level 1
									jobList2 = new ArrayList<Select_Result>();
									for(Select_Result s : works){
										hasAdd = false;
										if(s.level_1_name.equals(tmpObject.level_1_name)){
											for(Select_Result s1 : jobList2){
												if(s.level_2_name.equals(s1.level_2_name)){
													hasAdd = true;
												}
											}
	
										}else{
											hasAdd = true;
										}
										
										if(!hasAdd)
											jobList2.add(s);
									}
									aaAdapter = new SelectAdapter(jobList2, 2);
			            			LV.setAdapter(aaAdapter);
			            			aaAdapter.notifyDataSetChanged();
							}
						});
        			break;
        		case 2 : 
        				// Rows with level 3 names show the drill-in arrow, or the check icon when
        				// a group pick already covers them.
        				if(tmpObject.level_3_name!=null&&tmpObject.level_3_name.length()>0)
        				{
        					if(!tmpObject.isAllSelected)
        						holder.IV.setVisibility(View.VISIBLE);
        					else
        						holder.IB.setVisibility(View.VISIBLE);
        				}
        				holder.TV.setText(tmpObject.level_2_name);
        				
        				final ViewHolder holder1 = holder;
				        holder.RL.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
									boolean hasAdd;
									boolean isSelected = tmpObject.isSelected;
								
									// first row without sub levels toggles the whole group
									if(position==0&&tmpObject.level_3_name.length()==0)
									{
										if(isSelected){
											for(int i = results.size() - 1;i>=0;i--)
											{
												if(results.get(i).equals(tmpObject)){
													results.remove(i);
												}
											}
											results.remove(tmpObject);
										}
										else{
											// At five picks a notice is shown and nothing changes.
											if(results.size()>=5){
												showDialog();
												return;
											}
											tmpObject.Title = tmpObject.level_2_name;
				        					if(results.size()<5)
												results.add(tmpObject);
										}
										
										if(position==0)
										{
											// Sets every other row to the opposite of the group
											// row's old state, then drops any pick now flagged
											// isAllSelected; with (A,y) already picked, selecting
											// the group row flags and removes (A,y), leaving only
											// the group row for this list.
											for(int i=1;i<getCount();i++){
												getItem(i).isSelected = !isSelected;
												getItem(i).isAllSelected = !isSelected;
											}
											for(int i = results.size() - 1;i>=0;i--){
												if(results.get(i).isAllSelected)
													results.remove(i);
											}
										}
									    // Uses the state saved before the loop, so the group row
									    // ends opposite to its old value.
									    tmpObject.isSelected = !isSelected;
									}
									else if(tmpObject.level_3_name!=null&&tmpObject.level_3_name.length()>0){
										
										// Covered rows ignore taps; others open areaList3, the
										// distinct level 3 names sharing both level 1 and level 2
										// names, and setAdapter redraws the list at level 3.
										if(tmpObject.isAllSelected){
											return;
										}else{
											holder1.IV.setVisibility(View.VISIBLE);
	
											areaList3 = new ArrayList<Select_Result>();
											for(Select_Result s : works){
												hasAdd = false;
												if(s.level_1_name.equals(tmpObject.level_1_name)&&s.level_2_name.equals(tmpObject.level_2_name)){
													for(Select_Result s1 : areaList3){
														if(s.level_3_name.equals(s1.level_3_name)){
															hasAdd = true;
														}
													}
			
												}else{
													hasAdd = true;
												}
												
												if(!hasAdd)	 				
													areaList3.add(s);
											}
					            			aaAdapter = new SelectAdapter(areaList3, 3);
					            			LV.setAdapter(aaAdapter);
		
										}
									}
									else
									{
										
										// A leaf row: covered rows ignore taps, and the limit is
										// checked only when adding.
										if(tmpObject.isAllSelected)
										{
											return;
										}
										if(results.size()>=5&&!tmpObject.isSelected)
										{
											showDialog();
											return;
										}
										else
										{
												
											tmpObject.isSelected = !isSelected;
											if(isSelected){
												
												
												for(int i = results.size() - 1;i>=0;i--)
												{
													if(results.get(i).equals(tmpObject)){
														results.remove(i);
													}
												}
												results.remove(tmpObject);
											}
											else{
												// The title joins the level 1 and level 2 names with
												// no separator.
												tmpObject.Title = tmpObject.level_1_name+tmpObject.level_2_name;
												if(results.size()<5)
												results.add(tmpObject);
											}
												
										}
									}
									
		        					aaAdapter.notifyDataSetChanged();
							}
						});
        			break;
        		case 3: 
        				holder.TV.setText(tmpObject.level_3_name);
        				// The title is set to the level 3 name whenever the row is drawn, so it is
        				// in place before a tap adds the entry.
        				tmpObject.Title = tmpObject.level_3_name;
        				if(tmpObject.isAllSelected)
        					holder.IB.setVisibility(View.VISIBLE);
        				holder.RL.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							   // Covered rows ignore taps except row 0, which toggles the whole
							   // list as a group.
							   if(!tmpObject.isAllSelected||position==0){
									 
									 if(results.size()>=5&&!tmpObject.isSelected)
										showDialog();
									 else{
					                
										 final boolean isSelected = tmpObject.isSelected;
				            				    if(isSelected){
				            				    	for(int i = results.size() - 1;i>=0;i--)
													{
														if(results.get(i).equals(tmpObject)){
															results.remove(i);
														}
													}
				            				    	results.remove(tmpObject);
				            				    }
				            				    else{
				            				    	if(results.size()<5)
				            				    		results.add(tmpObject);
				            				    }
										
											if(position==0)
											{
												
												
												// Same group toggle as at level 2: other rows take
												// the opposite of row 0's old state, and any pick
												// now flagged isAllSelected is removed.
												for(int i=1;i<getCount();i++){
													getItem(i).isSelected = !isSelected;
													getItem(i).isAllSelected = !isSelected;
												}
												for(int i = results.size() - 1;i>=0;i--){
													if(results.get(i).isAllSelected)
														results.remove(i);
												}
											}
											tmpObject.isSelected = !isSelected;
				            			    
				            			    aaAdapter.notifyDataSetChanged();
									 }
		            		}
							}
						});
			        	break;
        		default:break;
        	}
            
			// Marks rows from results using Select_Result.equals, which also sets isSelected back
			// to true for any entry still in results.
			for(Select_Result sr : results){
				if(sr.equals(tmpObject)){
					holder.IB.setBackgroundResource(R.drawable.icon05_01);
					tmpObject.isSelected = true;
				}
			}
			
            // Covered rows get a light grey background; a selected row 0 at level 2 or 3 gets a
            // darker grey, and the check icon shows only below level 1.
            if(tmpObject.isAllSelected) holder.RL.setBackgroundColor(Color.rgb(241, 241, 241));
            if(tmpObject.isSelected){
            	holder.RL.setBackgroundColor(position==0&&level>1?Color.rgb(223, 223, 223):Color.rgb(241, 241, 241));
            	holder.IB.setVisibility(level>1?View.VISIBLE:View.INVISIBLE);
            }
            
            
            {
        		// Rebuilds the header on every row draw: the pick count in a highlight colour
        		// between two grey, small-font strings.
        		String st0 = "<small>" + "<font color=#565656>" + act.getString(R.string.Search_Custom_Area_Select_Count1) + "</font>";
        		String st2 = "<font color=#565656>" + act.getString(R.string.Search_Custom_Area_Select_Count2) + "</font>" + "</small>";

				String st1 = "<font color=#e40077> " + results.size() + " </font>";
				
        		TV_Head.setText(Html.fromHtml(st0+st1+st2));
            
        	}
		    return convertView;
		}
    	
    	/**
    	 * Caches a row's child views in its tag so recycled rows skip findViewById.
    	 */
    	class ViewHolder {
            TextView TV;
            ImageButton IB;
            RelativeLayout RL;
            ImageView IV;
        }
    }

    /**
     * Shown when a pick is tried at five picks; the message is formatted with the same limit of 5
     * used by the click handlers.
     */
    private void showDialog() {
        Dialog_B dialog = new Dialog_B(act) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                dismiss();
            }
        };
        dialog.openTwo(false);
        dialog.setDialogBackgroundColor(act.getResources().getColor(R.color.dialog_background));
        dialog.setMessage(String.format("最大搜尋條件%d筆資料", 5));
        dialog.setPositiveText(R.string.OK);
        dialog.setPositive_BackgroundResource(R.drawable.btn01_02);
        dialog.show();
    }
    
}

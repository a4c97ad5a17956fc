/*
 * Shows a full-screen overlay listing saved search-history entries, which are loaded once from the
 * database when the object is built. A row tap stores that entry and closes the overlay, and
 * dismiss passes the stored entry to every listener. The delete button removes an entry from both
 * the list and the database and leaves the overlay open. show attaches the overlay and routes the
 * back key to dismiss. dismiss restores the back key and detaches the view, following the same
 * pattern as the charm picker.
 */
package com.dorbeDor.Search;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.SearchHistoryModel;
import com.dorbeDor.Tool.hideIME;

import java.util.ArrayList;
import java.util.List;

public class Dialog_Search_Custom_History  {
	Activity act;
	
	ListView LV;
	WindowManager WM;
	LayoutInflater mInflater;
	ViewGroup MainView;
	ViewGroup View0;
	ViewGroup View1;
	ViewGroup LastView;
	ViewGroup RootLayout;

	/**
	 * Holds the last tapped entry. It starts as an empty model and is never reset by show, so
	 * closing with Back sends either that empty model or the entry chosen on an earlier open.
	 */
	SearchHistoryModel results=new SearchHistoryModel();
	/**
	 * Loaded only at construction, so later opens show this same list, minus any deletions.
	 */
	ArrayList<SearchHistoryModel> historyResults=new ArrayList<SearchHistoryModel>();
	
	ArrayAdapter<SearchHistoryModel> aaAdapter;
	ArrayList<onSelectedListener> Listeners=new ArrayList<onSelectedListener>();
	RelativeLayout.LayoutParams params;
	
	public interface onSelectedListener{ void Selected(SearchHistoryModel selected);}
	
	public Dialog_Search_Custom_History(Activity activity ) {
        this.act= activity;
        this.init();
    }
    
    
    public void setOnSeletcedListener(onSelectedListener selectedListener)
    {
    	Listeners.add(selectedListener);
    }
    
	/**
	 * Views are built once and reused on every show and dismiss.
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
        
        ((TextView)MainView.findViewById(R.id.TV_Title)).setText("最近查詢條件");
       
        MainView.findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) { dismiss(); }
        });
        
        LV=(ListView) View1.findViewById(R.id.LV);
        View1.findViewById(R.id.RL1).setVisibility(View.GONE);
        
        
        View1.findViewById(R.id.LL_01).setVisibility(View.GONE);
        View1.findViewById(R.id.LL_OK).setVisibility(View.GONE);

        
	}
	
    public void show(){
    	new hideIME(act);
    	act.addContentView(MainView,params);

        RootLayout = (ViewGroup) act.getWindow().getDecorView().getRootView();
        LastView=MainView;
        
        try {
        	if (RootLayout.findFocus() == null) {
        		View1.setFocusableInTouchMode(true);
        		View1.requestFocus();
        	}
        	// Only the ACTION_UP of the back key closes the overlay; if no view can take focus,
        	// the resulting exception is caught.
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
        
        showSelect();
    }

	private void showSelect() {         

		LV.setBackgroundColor(Color.rgb(255,255, 255));
		// The adapter wraps historyResults itself, so removing from that list and notifying the
		// adapter redraws the rows.
		aaAdapter=new SelectAdapter(historyResults);
		LV.setAdapter(aaAdapter);
		
	}
	
	public void dismiss(){
		// Called on every dismiss, including one made with Back or the back button, with whatever
		// results currently holds.
		for(onSelectedListener SL:Listeners){ SL.Selected(results);}
		
  		try {
	  		// Detaches the back-key handling so the focused view stops closing the overlay.
	  		RootLayout.findFocus().setOnKeyListener(new View.OnKeyListener(){
	  			public boolean onKey(View v, int keyCode, KeyEvent event) {return false;}
	  		});
  		} catch (Exception e) {
  			e.printStackTrace();
  		}

  		// A repeated dismiss finds no parent and skips removeView.
  		ViewGroup parent = (ViewGroup) LastView.getParent();
  		if (parent != null)
  			parent.removeView(LastView);
  	};
  	
    /**
     * Opens the database helper, reads the history, and closes the helper right away.
     */
    private void init_job()
	{
    	DBUtility dbUtility=new DBUtility(act);
    	historyResults=dbUtility.getSearchHistory();
		dbUtility.close();
    }
    
	class SelectAdapter extends ArrayAdapter<SearchHistoryModel>
	{
	    public SelectAdapter(List<SearchHistoryModel> items) {
	        super(act, mResource, items);
	      }
	 

	    
	    @Override
	    public void unregisterDataSetObserver(DataSetObserver observer) {
	        if(observer != null)
	        	super.unregisterDataSetObserver(observer);
	    }

		private static final int mResource = R.layout.layout_search_history;
	      class ViewHolder {
	    	  RelativeLayout RL;
	    	  TextView TV;
	    	  ImageButton IB_Del;
	      }
	   ;
		
		public View getView(final int position, View convertView, ViewGroup parent) {
	        final ViewHolder holder;
	 
	        if (convertView == null) {
		          convertView = mInflater.inflate(mResource, parent, false);
		          holder=new  ViewHolder();
		          holder.RL = (RelativeLayout)convertView.findViewById(R.id.RL);
		          holder.TV = (TextView)convertView.findViewById(R.id.TV);
		          holder.IB_Del=(ImageButton) convertView.findViewById(R.id.IB_Del);
		          convertView.setTag(holder);
	        }
	        else
	        {
	        	holder=(ViewHolder) convertView.getTag();
	        }
	      
	        final SearchHistoryModel tmpObject = getItem(position);
	        holder.RL.setBackgroundColor(Color.rgb(255, 255, 255));
	        // Rows show only the entry's key; the rest of the model travels to listeners on
	        // selection.
	        holder.TV.setText(tmpObject.key);
	        
	        
	        holder.RL.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					results=tmpObject;
				Dialog_Search_Custom_History.this.dismiss();}});
		        
	        holder.IB_Del.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Removes the first equal entry, then deletes its stored row by _order, so the
					// other entries keep their order. The overlay stays open.
					historyResults.remove(tmpObject);
	            	DBUtility dbUtility=new DBUtility(act);
	            	dbUtility.del(tmpObject.Order);
	            	dbUtility.close();
	            	
	            	// Redraws from historyResults, which the delete has already shortened.
	            	notifyDataSetChanged();
				}});
	        
	        return convertView;
	      }
	}

}

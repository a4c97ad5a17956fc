/*
 * Shows a paged list of tracked companies fetched with Api_MatchJob: page 0 loads on create, and
 * each later page is appended when the list is scrolled to its last row. STC is the shared backing
 * list; the adapter reads it directly, the load callbacks fill it and the checkboxes mark entries
 * in it. The isLoading flag keeps the scroll listener from starting a second request while one is
 * pending. The bottom menu RL_Menu appears while any entry is checked, slides away during a drag
 * and returns when scrolling stops. Delete sends the checked ids and then reloads from page 0.
 */
package com.dorbeDor.More;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.DividerItemDecoration;
import com.dorbeDor.Search.Dialog_Search_Company_Deatil;
import com.dorbeDor.Search.Search_Trace_Company;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_MatchJob;
import com.dorbeDor.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_More_Trace extends BaseActivity {
    View_Loading vLoading;
    RecyclerView mRecyclerView;
    DividerItemDecoration dividerItemDecoration;
    LinearLayoutManager layoutManager;
    SaveJobListAdapter searchListAdapter;
    TextView total_count;
    /**
     * Paging state copied from each response: LastPage is the page just loaded ("now_page"), and
     * TotalPage and TotalCount drive both the header text and the check for whether more pages
     * remain.
     */
    int TotalPage = 0;
    int LastPage = 0;
    int TotalCount = 0;
    /**
     * Replaced with a new list when page 0 is requested, and appended to for every later page.
     */
    ArrayList<Search_Trace_Company> STC = new ArrayList<>();
    /**
     * Set on entry to MatchJobAPI and cleared in every callback, so only one page request is in
     * flight at a time.
     */
    boolean isLoading = false;
    RelativeLayout RL_Menu,RL_Wait;

    /**
     * Frame index for loadingRunnable, kept in the range 0 to 2.
     */
    int loadingImage = 0;
    Handler loadingHandler = new Handler();
    // Cycles the loading indicator frames every 300 ms
    Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            // Each index picks a frame, and any value outside 1 and 2 shows the first one: 0 shows
            // loading01_01 and moves to 1, 1 shows 02, and 2 shows 03 and then wraps from 3 back
            // to 0.
            switch (loadingImage) {
                case 1:
                    IV_Loading.setImageResource(R.drawable.loading01_02);
                    break;
                case 2:
                    IV_Loading.setImageResource(R.drawable.loading01_03);
                    break;
                default:
                    IV_Loading.setImageResource(R.drawable.loading01_01);
                    break;
            }
            loadingImage++;
            if (loadingImage > 2) {
                loadingImage = 0;
            }
            // The runnable schedules itself again, so the animation runs until removeCallbacks is
            // called in a MatchJobAPI callback.
            loadingHandler.postDelayed(loadingRunnable, 300);
        }
    };
    ImageView IV_Loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_trace);

        vLoading = new View_Loading(this);
        total_count = (TextView) findViewById(R.id.total_count);
        RL_Menu=(RelativeLayout)findViewById(R.id.RL_MENU);
        RL_Wait=(RelativeLayout)findViewById(R.id.RL_Wait);
        IV_Loading=(ImageView)findViewById(R.id.IV_Loading);

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, new ColorDrawable(Color.parseColor("#c8c8c8")));
        dividerItemDecoration.setHeight(1);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hiding the menu while the finger drags and bringing it back at rest keeps it
                // from covering rows during a scroll.
                if(newState==RecyclerView.SCROLL_STATE_DRAGGING){
                    close_bot();
                }else if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    open_bot();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fires only when the last adapter row is visible; the child count check stops an
                // empty list from counting as scrolled to the end.
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 && layoutManager.getChildCount() > 0) {

                    // Page numbers start at 0, so with TotalPage 3 and LastPage 1 the test 1 < 2
                    // requests page 2, while at LastPage 2 it stops.
                    if ((LastPage < (TotalPage - 1)) && !isLoading) {
                        RL_Wait.setVisibility(View.VISIBLE);
                        loadingHandler.post(loadingRunnable);
                        MatchJobAPI(LastPage+1);
                    }
                }
            }
        });


        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.IB_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every selection; the redraw and the menu update happen only when an
                // adapter has already been set.
                for(Search_Trace_Company obj:STC){
                    obj.is_checked=false;
                }
                if(searchListAdapter!=null){
                    searchListAdapter.notifyDataSetChanged();
                    showMenu();
                }

            }
        });


        findViewById(R.id.IB_Delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                postDelete();
            }
        });

        MatchJobAPI(0);
    }

    private void MatchJobAPI(int page) {
        // A pending request makes this call do nothing, which also drops a reload asked for by
        // postDelete while a page is loading.
        if (isLoading) return;
        isLoading=true;
        if (page == 0) {
            vLoading.start();
            // The adapter reads STC itself, so after this swap the notify shows an empty list.
            // Dropping the adapter makes the success callback set up a new one.
            STC=new ArrayList<>();
            if (searchListAdapter != null) searchListAdapter.notifyDataSetChanged();
            searchListAdapter=null;
        }
        Post_method SysMethod = new Post_method() {
            @Override
            public void method_OK(String result) {
                // The counters are reset before parsing, so a failed parse leaves TotalPage at 0
                // and the scroll test 0 < -1 blocks any further paging.
                TotalPage = 0;
                LastPage = 0;
                TotalCount = 0;
                boolean noResult = false;
                try {
                    JSONObject last_Obj = new JSONObject(result);
                    // The array arrives as a JSON string inside the object and is parsed a second
                    // time.
                    String trackerep=last_Obj.getString("trackerep");
                    JSONArray trackerep_arr=new JSONArray(trackerep);

                    TotalPage = last_Obj.getInt("total_page");
                    LastPage = last_Obj.getInt("now_page");
                    TotalCount = last_Obj.getInt("r_count");
                    for (int i = 0; i < trackerep_arr.length(); i++) {
                        JSONObject trackerObj = trackerep_arr.getJSONObject(i);
                        Search_Trace_Company obj=new Search_Trace_Company();
                        obj.record_id=trackerObj.getString("record_id");
                        obj.p_id=trackerObj.getString("id");
                        obj.work_type=trackerObj.getString("work_type");
                        obj.co_name=trackerObj.getString("co_name");
                        try{
                            // A cnt that is not a number is logged and leaves is_on unset; only a
                            // positive count sets it.
                            int cnt=Integer.parseInt(trackerObj.getString("cnt"));
                            if(cnt>0)obj.is_on=true;
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                        STC.add(obj);

                    }
                } catch (JSONException e) {

                    // Entries parsed before the exception stay in STC and are still shown; only
                    // the header switches to the no-result text.
                    noResult = true;
                    total_count.setText(R.string.Search_Trace_NoResult);
                }

                // A null adapter here means a page 0 load, because the reset above cleared it.
                if(searchListAdapter==null) {
                    searchListAdapter = new SaveJobListAdapter();
                    mRecyclerView.setAdapter(searchListAdapter);

                }else {
                    searchListAdapter.notifyDataSetChanged();
                }
                // For example, TotalCount 25 with TotalPage 3 gives the result text for 25, then
                // "/" and the page text for 3; with a count of 0 the page part is left out.
                String Show_Text = String.format(getString(R.string.Search_Trace_Result), String.valueOf(TotalCount));
                if (TotalCount > 0) {
                    Show_Text += "/" + String.format(getString(R.string.Search_SaveJob_Result1), String.valueOf(TotalPage));
                }
                if (!noResult) total_count.setText(Show_Text);
                // Stops the footer animation started by the scroll listener; it is a no-op for the
                // initial load.
                loadingHandler.removeCallbacks(loadingRunnable);
                RL_Wait.setVisibility(View.GONE);
                vLoading.stop();
                isLoading=false;
            }

            @Override
            public void method_Timeout_OK() {
                isLoading=false;
                // isLoading is cleared first so the guard at the top lets the same page be
                // requested again.
                MatchJobAPI(page);
            }

            @Override
            public void method_Timeout_Cancel() {
                // The list and paging counters are left as they were, so scrolling to the end can
                // trigger the same page again.
                isLoading=false;
                loadingHandler.removeCallbacks(loadingRunnable);
                RL_Wait.setVisibility(View.GONE);
                vLoading.stop();
            }

            @Override
            public void method_notConnection() {
                isLoading=false;
                loadingHandler.removeCallbacks(loadingRunnable);
                RL_Wait.setVisibility(View.GONE);
                vLoading.stop();
            }
        };

        new Api_MatchJob(Activity_More_Trace.this, page,SysMethod);
        // Runs as soon as the request is sent; for page 0 STC is already empty, so the menu is
        // hidden.
        showMenu();

    }
    private void postDelete(){
        Post_method SysMethod = new Post_method() {
            @Override
            public void method_OK(String result) {
                vLoading.stop();
                // After a delete the list is rebuilt from page 0, so the removed entries drop out
                // and the paging starts over.
                LastPage=0;
                MatchJobAPI(LastPage);
            }

            @Override
            public void method_Timeout_OK() {
                postDelete();
            }

            @Override
            public void method_Timeout_Cancel() {
                vLoading.stop();
            }

            @Override
            public void method_notConnection() {
                vLoading.stop();
            }
        };
        vLoading.start();
        // Each checked entry becomes {"pid": p_id}; with nothing checked an empty array is sent.
        JSONArray deleteList=new JSONArray();
        for(Search_Trace_Company obj:STC){
            if(obj.is_checked){
                try {
                    deleteList.put(new JSONObject().put("pid",obj.p_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        new Api_MatchJob(Activity_More_Trace.this,deleteList,SysMethod);
    }
    private void showMenu(){

        // Returns at the first checked entry; an empty list or one with no checks hides the menu.
        for(Search_Trace_Company obj:STC){
            if(obj.is_checked){
                RL_Menu.setVisibility(View.VISIBLE);

                return;
            }
        }
        RL_Menu.setVisibility(View.GONE);
    }
    private void open_bot(){
        // Animates the menu's scroll offset back to 0 over 350 ms, which slides its content back
        // into view.
        ObjectAnimator animator=ObjectAnimator.ofInt(RL_Menu,"scrollY",new int[]{RL_Menu.getScrollY(),0});

        animator.setDuration(350).start();
    }
    private void close_bot(){

        // Scrolling to minus its height shifts the content down by a full menu height, moving it
        // out of sight.
        ObjectAnimator animator=ObjectAnimator.ofInt(RL_Menu,"scrollY",new int[]{RL_Menu.getScrollY(),-RL_Menu.getHeight()});
        animator.setDuration(350).start();
    }


    private class SaveJobListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public SaveJobListAdapter() {
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TraceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_search_trace, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TraceViewHolder) {
                // Holders are recycled, so each bind captures the entry for this position and
                // replaces both listeners.
                final Search_Trace_Company tmpObject = STC.get(position);

               TraceViewHolder HD = (TraceViewHolder) holder;
                HD.RL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail dialog for this company, passing its id, is_on flag and
                        // name.
                        new Dialog_Search_Company_Deatil(Activity_More_Trace.this,tmpObject.p_id,tmpObject.is_on,tmpObject.co_name).show();
                    }
                });
               HD.TV_Company.setText(tmpObject.co_name);
               HD.TV_Type.setText(tmpObject.work_type);
               HD.CB.setChecked(tmpObject.is_checked);
               HD.CB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the model flag and sets the box from it, so the list data and
                        // the checkbox stay in step.
                        tmpObject.is_checked=!tmpObject.is_checked;
                        ((TraceViewHolder)holder).CB.setChecked(tmpObject.is_checked);
                        showMenu();
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // Reads the field each time, so replacing STC in MatchJobAPI changes the count at
            // once.
            return STC.size();
        }
    }


    /**
     * Holds the row views from listview_search_trace, looked up once when the row is created.
     */
    private class TraceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout RL;
        TextView TV_Company, TV_Type;
        CheckBox CB;
        public TraceViewHolder(View view) {
            super(view);
            RL=(RelativeLayout)view.findViewById(R.id.RL);
            TV_Company = (TextView) view.findViewById(R.id.TV_Company);
            TV_Type = (TextView) view.findViewById(R.id.TV_Type);
            CB = (CheckBox) view.findViewById(R.id.CB);

        }
    }
}

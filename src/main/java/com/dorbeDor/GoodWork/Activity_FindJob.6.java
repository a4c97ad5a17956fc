package com.dorbeDor.GoodWork;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.SearchHistoryModel;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Adapter.KeywordAdapter;
import com.dorbeDor.GoodWork.Adapter.LeftAdapter;
import com.dorbeDor.GoodWork.Adapter.NoValueAdapter;
import com.dorbeDor.GoodWork.Models.FilterModel;
import com.dorbeDor.GoodWork.Models.KeyWordModel;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Pullable.PullToRefreshLayout;
import com.dorbeDor.Pullable.PullableRecyclerView;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Search.SelectResultMap;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.Tool.Dialog_Please_Login;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_KeyWord;
import com.dorbeDor.apis.Api_Myfavorep;
import com.dorbeDor.apis.Api_Recruitedrecord;
import com.dorbeDor.global.global;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_FindJob extends AppManager implements View.OnClickListener, Interface_View_Loading, HistoryAdapter.OnDeleteClickListener , HistoryAdapter.OnListEmptyListener {
    int page_type = 0;
    int search_type = 0;
    boolean haveUrldl = false;
    View_Loading vLoading;
    JSONObject search_Obj;
    private HistoryAdapter historyAdapter;
    // UI 元件
    RelativeLayout RL_Home, RL_Search, RL_GoodJob, RL_IM, RL_More, RL_f0;

    ImageView search_banner_image,close_search2_banner_image, TV_button1, TV_button2;
    SelectResultMap selectResultMap;
    AppBarLayout app_bar;
    RecyclerView mRecyclerView2;
    PullableRecyclerView mRecyclerView;
    PullToRefreshLayout refreshLayout;
    SwipeRefreshLayout mSwipeRefreshLayout;
    EditText ED_Search;
    DividerItemDecoration dividerItemDecoration;
    TextView total_count2, now_page,total_count3;

    View bottom_line1_2,bottom_line1_3,count_line, item_search_btn_bar,bottom_line5;
    NoNestedRecyclerView mRecyclerView_Top;
    ImageView sd_close,sd_image3;
    //History
     ArrayList<SearchHistoryModel> histories;

     int under_nowPage, under_totalPage, under_totalCount;

    FilterModel filterModel;
    DBUtility dbUtility;
    // 初始化動態列表清單集合

    List<Result_Select> zoneResultList = new ArrayList<>();
    List<Result_Select> schoolResultList = new ArrayList<>();
    List<Result_Select> workResultList = new ArrayList<>();
    List<Result_Select> metroResultList = new ArrayList<>();
    List<Result_Select> jobResultList = new ArrayList<>();
    List<Result_Select> hide_jobResultList = new ArrayList<>();
    List<Result_Select> parkResultList = new ArrayList<>();
    String keyWord = "";

    boolean dontSendKeyWord = false;


    /**
     * This is static, so the active tab is shared by every instance of this activity in the
     * process.
     */
    public static int FunctionSet = 0;//0 無, 1搜尋, 2 Good Job, 3 IM, 4更多


    public enum PageAction {
        BACK,   // 返回
        NEXT,    // 前進
        CHANGE
    }
    PageAction pageAction = PageAction.CHANGE; // 預設為 CHANGE

    /**
     * All keyword, filter and selection state is cleared before the search is reposted with CHANGE
     * and the button counts are refreshed.
     */
    private void resetSearchItem() {
        keyWord = "";
        ED_Search.setText(keyWord);
        filterModel.clean();
        zoneResultList.clear();
        schoolResultList.clear();
        workResultList.clear();
        metroResultList.clear();
        jobResultList.clear();
        hide_jobResultList.clear();
        parkResultList.clear();
        selectResultMap = null;
        setSearch_text();
        pageAction = PageAction.CHANGE;
        postJobListSearch(true);
        updateButtonCounts();
    }

    private void setCanPull() {
        // Pull-to-refresh is enabled only on the first page, because under_nowPage is zero-based.
        mSwipeRefreshLayout.setEnabled(under_nowPage == 0);
    }

    private void setNotPull() {
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Every click hides the banner and its close button. Only the Search tab shows them again,
        // and only when haveUrldl is set.
        search_banner_image.setVisibility(View.GONE);
        close_search2_banner_image.setVisibility(View.GONE);
        bottom_line1_3.setVisibility(View.GONE);

        if (v == RL_Home) {
            finish();
        } else if (v == RL_Search) {
            global.resetToNormalMode();

            // Tapping the tab that is already active does nothing.
            if (FunctionSet != 1) {
                bottom_line5.setVisibility(View.VISIBLE);
                hideItemCondition();
                Activity_IM.IM_in_where = "other";
                setFunction(1);

                if (haveUrldl) {
                    search_banner_image.setVisibility(View.VISIBLE);
                    close_search2_banner_image.setVisibility(View.VISIBLE);
                }
            }
        } else if (v == RL_GoodJob) {
            if (FunctionSet != 2) {
                // Switching tabs happens only inside checkLoginAfter, so a tab that needs login
                // does not change until login completes.
                Dialog_Please_Login dialog_please_login = new Dialog_Please_Login(this) {
                    @Override
                    public void checkLoginAfter() {
                        hideItemCondition();
                        Activity_IM.IM_in_where = "other";
                        setFunction(2);
                    }
                };
                dialog_please_login.show();
            }
        } else if (v == RL_IM) {
            // The login dialog is shown even when IM is already active. The active-tab check runs
            // only after login succeeds.
            Dialog_Please_Login dialog_please_login = new Dialog_Please_Login(this) {
                @Override
                public void checkLoginAfter() {
                    if (FunctionSet != 3) {
                        hideItemCondition();
                        Activity_IM.IM_in_where = "list";
                        setFunction(3);
                    }
                }
            };
            dialog_please_login.show();
        } else if (v == RL_More) {
            if (FunctionSet != 4) {
                Dialog_Please_Login dialog_please_login = new Dialog_Please_Login(this) {
                    @Override
                    public void checkLoginAfter() {
                        hideItemCondition();
                        Activity_IM.IM_in_where = "other";
                        setFunction(4);
                    }
                };
                dialog_please_login.show();
            }
        }else if (v == TV_button1) {
            hideItemCondition();
            setGoodWorkButton(0);
            postRecruitedrecord(0);
        }else if (v == TV_button2) {
            hideItemCondition();
            setGoodWorkButton(1);
            postFavorep(0);
        }


    }




    private void changePage(int newPage) {
        if (global.isTesting) Log.e("get you", "changePage: " + newPage);
        if (page_type == 1) {
            if (global.isTesting) Log.e("get you", "under_totalPage: " + under_totalPage);
            if (global.isTesting) Log.e("get you", "under_nowPage: " + under_nowPage);
            // NEXT loads only while another page exists after the zero-based current one. With 3
            // pages, now_page 1 loads (2 < 3) but now_page 2 does not (3 < 3 fails). A zero page
            // count blocks NEXT entirely, while BACK and CHANGE always reload.
            if (pageAction == PageAction.NEXT && under_totalPage != 0 && under_nowPage + 1 < under_totalPage) {
                postHistorySearch(search_Obj, newPage, true, false);
            } else if (pageAction == PageAction.BACK || pageAction == PageAction.CHANGE) {
                postHistorySearch(search_Obj, newPage, true, false);
            }

        } else {
            // page_type is set to 21 or 22 by postRecruitedrecord and postFavorep before their
            // request returns, so paging follows the last tab asked for. Any other value ignores
            // the page change.
            if (page_type == 21) {
                initCoordinator();
                postRecruitedrecord(newPage);
                setShowAnimation(count_line, 200, false);
            } else if (page_type == 22) {
                initCoordinator();
                postFavorep(newPage);
                setShowAnimation(count_line, 200, false);
            }
        }
    }



    /**
     * Both lists are scrolled to the top and the app bar is expanded before a new page loads, so
     * the new page starts from its first row.
     */
    private void initCoordinator() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
        if (mRecyclerView2 != null) {
            mRecyclerView2.scrollToPosition(0);
        }
        app_bar.setExpanded(true);
    }

    private void setPageBar() {
        // under_nowPage is zero-based, so page 0 is shown as "1".
        now_page.setText("" + (under_nowPage + 1));
    }


    /**
     * Mode 0 highlights the recruited record tab and mode 1 the favorites tab. Any other value
     * shows both as unselected.
     */
    private void setGoodWorkButton(int mode) {
        TV_button1.setBackgroundResource(mode == 0 ? R.drawable.recruited_touch  : R.drawable.tab_btn_goodwork1);
        TV_button2.setBackgroundResource(mode == 1 ?  R.drawable.savedbs_touch : R.drawable.tab_btn_goodwork2);
        setShowAnimation(count_line, 200, false);
    }


    private void postRecruitedrecord(int recruitedPage) {
        vLoading.start();
        // The page type is recorded before the request, so changePage routes to this list even
        // while the reply is still pending.
        page_type = 21;
        refreshLayout.setVisibility(View.GONE);
        total_count2.setText("資料讀取中...");


        Post_method method = new Post_method() {
            @Override
            public void method_OK(String postValue) {
                refreshLayout.setVisibility(View.VISIBLE);
                try {
                    vLoading.stop();
                    JSONObject res_Obj = new JSONObject(postValue);
                    under_totalCount = res_Obj.getInt("r_count");
                    // Page count is the ceiling of r_count over 10 rows per page. For example, 25
                    // gives 2 + 1 = 3, 20 gives exactly 2, and 0 gives 0.
                    under_totalPage = (under_totalCount / 10) + ((under_totalCount % 10 > 0) ? 1 : 0);
                    under_nowPage = res_Obj.getInt("now_page");
                    total_count2.setText(String.format(getString(R.string.GoodJob_Record), String.valueOf(under_totalCount)));
                    setPageBar();
                    // A zero count shows the empty-state adapter (mode 2 here, 3 for favorites)
                    // with no divider height instead of parsing a list.
                    if (under_totalCount == 0) {
                        NoValueAdapter noValueAdapter = new NoValueAdapter(Activity_FindJob.this, 2);
                        mRecyclerView.setAdapter(noValueAdapter);
                        dividerItemDecoration.setHeight(0);
                    } else {
                        String json_data = res_Obj.getString("recordList");
                        JSONArray item_jSONArray = new JSONArray(json_data);
                        setJsonArrAdapter(item_jSONArray, 21);
                    }
                    // The content area becomes visible only after the first successful reply.
                    if (RL_f0.getVisibility() != View.VISIBLE)
                        RL_f0.setVisibility(View.VISIBLE);


                } catch (JSONException e) {

                    if (global.isTesting) e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
                // Choosing retry after a timeout re-runs the whole request for the same page,
                // restarting the loading view and resetting page_type.
                postRecruitedrecord(recruitedPage);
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
        Api_Recruitedrecord api_recruitedrecord = new Api_Recruitedrecord(this, recruitedPage, under_totalPage, under_totalCount, method);
    }

    private void postFavorep(int recruitedPage) {
        vLoading.start();
        page_type = 22;
        refreshLayout.setVisibility(View.GONE);
        total_count2.setText("資料讀取中...");
        Post_method method = new Post_method() {
            @Override
            public void method_OK(String postValue) {
                refreshLayout.setVisibility(View.VISIBLE);
                try {
                    vLoading.stop();
                    JSONObject res_Obj = new JSONObject(postValue);
                    under_totalCount = res_Obj.getInt("r_count");
                    // Unlike the recruited record list, favorites take the page count straight
                    // from total_page instead of deriving it from r_count.
                    under_totalPage = res_Obj.getInt("total_page");
                    under_nowPage = res_Obj.getInt("now_page");

                    total_count2.setText(String.format(getString(R.string.GoodJob_Favority), String.valueOf(under_totalCount)));
                    setPageBar();
                    if (under_totalCount == 0) {
                        NoValueAdapter noValueAdapter = new NoValueAdapter(Activity_FindJob.this, 3);
                        mRecyclerView.setAdapter(noValueAdapter);
                        dividerItemDecoration.setHeight(0);
                    } else {
                        JSONArray jobListArray_array = new JSONArray(res_Obj.getString("FavotEPList"));
                        setJsonArrAdapter(jobListArray_array, 22);
                    }

                    if (RL_f0.getVisibility() != View.VISIBLE)
                        RL_f0.setVisibility(View.VISIBLE);
                } catch (JSONException e) {

                    if (global.isTesting) e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
                // Choosing retry after a timeout re-runs the request for the same favorites page.
                postFavorep(recruitedPage);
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
        Api_Myfavorep api_myfavorep = new Api_Myfavorep(this, recruitedPage, 0, method);
    }



    private List<KeyWordModel> hotSearchList = new ArrayList<>();
    boolean openPostkeyWord = true;
    boolean showKeyWord  = true;
    private void postHotSearch() {
        Post_method method = new Post_method() {
            @Override
            public void method_OK(String postValue) {
                try {
                    JSONObject res_Obj = new JSONObject(postValue);
                    openPostkeyWord = res_Obj.getBoolean("isOpen");
                    JSONArray list = res_Obj.getJSONArray("keywordList");

                    for (int i = 0; i < list.length(); i++) {
                        hotSearchList.add(new KeyWordModel(3, list.get(i).toString()));
                    }
                    // Hot keywords are always kept in hotSearchList. They are pushed into the
                    // visible keyword adapter only while the search panel is showing.
                    if (search_type == 8) {
                        for (KeyWordModel model : hotSearchList) {
                            keywordAdapter.mData.add(model);
                        }
                        keywordAdapter.notifyDataSetChanged(); // 通知Adapter資料變更
                    }
                    // 如果 historyAdapter 已經初始化，就更新它
                    if (historyAdapter != null) {
                        historyAdapter.setHotSearchKeywords(hotSearchList);
                    }
                    else {
                        if (global.isTesting) {
                            Log.e("DEBUG_FINDJOB", "historyAdapter 為 null，無法更新。");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
            }

            @Override
            public void method_Timeout_Cancel() {

            }

            @Override
            public void method_notConnection() {

            }
        };
        Api_KeyWord api_keyWord = new Api_KeyWord(this, method);
        api_keyWord.hotsearch();
    }
    private KeywordAdapter keywordAdapter;

    private void postkeyWord(String keyWorx) {
        String search_text = ED_Search.getText().toString();
        // Empty input, input over 12 characters, or suggestions switched off by the server's
        // isOpen flag all show the history and hot keyword list. Only input of 1 to 12 characters
        // with suggestions on goes to the server.
        if (keyWorx.length() == 0 || keyWorx.length() > 12 || !openPostkeyWord) {
            bottom_line1_2.setVisibility(View.GONE);
            sd_image3.setVisibility(View.VISIBLE);
            sd_close.setVisibility(View.GONE);
            showKeyWord = false;
            // 讓adatper顯示搜尋紀錄
            List<KeyWordModel> models = new ArrayList<>();
            // 反轉迴圈遍歷
            histories = dbUtility.getSearchHistory();
            for (int i = histories.size() - 1; i >= 0; i--) {
                try {
                    JSONObject obj = new JSONObject(histories.get(i).jsonObject);
                    String keyword = obj.getString("keyword");
                    if (keyword.length() > 0) {
                        boolean add = true;
                        for (KeyWordModel mm : models) {
                            String kw = mm.word;
                            if (kw.equals(obj.getString("keyword")))  {
                                add = false;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                   e.printStackTrace();
                }
            }

            // Hot keywords are placed after any history entries in the same list.
            for (KeyWordModel model : hotSearchList) {
                models.add(model);
            }

            keywordAdapter = new KeywordAdapter(this, models, search_text) {
                @Override
                public void funKeyWord(String 關鍵字) {
                    item_search_btn_bar.setVisibility(View.GONE);
                    Activity_FindJob.this.keyWord = 關鍵字;
                    // This is set before setText, so anything reacting to the text change already
                    // sees it as true.
                    dontSendKeyWord = true;
                    ED_Search.setText(Activity_FindJob.this.keyWord);

                    postJobListSearch(true);

                }
            };
            mRecyclerView2.setAdapter(keywordAdapter);
            dividerItemDecoration.setHeight(0);
        } else {
            sd_image3.setVisibility(View.GONE);
            sd_close.setVisibility(View.VISIBLE);
            showKeyWord = true;
            Api_KeyWord api_keyWord = new Api_KeyWord(this, new Post_method() {
                @Override
                public void method_OK(String postValue) {
                   // The text is read when the reply arrives, not when the request was sent, so
                   // the adapter highlights against what is typed now.
                   String ttt =  ED_Search.getText().toString();

                    // A suggestion reply is used only if the search panel is still showing
                    // (search_type 8) and no later call has cleared showKeyWord. A reply that
                    // arrives after the input went empty is dropped, so it does not cover the
                    // history list.
                    if (search_type == 8&&showKeyWord) {
                        try {
                            JSONObject res_Obj = new JSONObject(postValue);
                            // The server's isOpen value is stored for the next postkeyWord call,
                            // where it decides whether suggestions are requested at all.
                            openPostkeyWord = res_Obj.getBoolean("isOpen");
                            List<KeyWordModel> list = new ArrayList<>();
                            JSONArray array = res_Obj.getJSONArray("keywordList");
                            for (int x = 0; x < array.length(); x++) {
                                list.add(new KeyWordModel(1, array.get(x).toString()));
                            }
                            int keywordSize = list.size();
                            total_count3.setText("搜尋結果共"+keywordSize+"筆");
                            bottom_line1_2.setVisibility(View.VISIBLE);
                            List<KeyWordModel> models = new ArrayList<>();
                            for (KeyWordModel model : list) {
                                models.add(model);
                            }

                            keywordAdapter = new KeywordAdapter(Activity_FindJob.this, models,ttt) {
                                @Override
                                public void funKeyWord(String 關鍵字) {
                                    item_search_btn_bar.setVisibility(View.GONE);
                                    Activity_FindJob.this.keyWord = 關鍵字;
                                    ED_Search.setText(Activity_FindJob.this.keyWord);

                                    postJobListSearch(true);

                                }
                            };
                            mRecyclerView2.setAdapter(keywordAdapter);
                            dividerItemDecoration.setHeight(0);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void method_Timeout_OK() {

                }

                @Override
                public void method_Timeout_Cancel() {

                }

                @Override
                public void method_notConnection() {

                }
            });
            api_keyWord.keyword(keyWorx);
        }
    }

    /**
     * An empty id restores the original menu and resets the confirm button label with mode 6.
     * Otherwise the search results for the id are shown.
     */
    private void searchMenuItems(String wordid) {
        if (wordid.length() == 0) {
            bottom_line1_2.setVisibility(View.GONE);
            showOriginalMenu();
            setConfirmButtonText(6);
        } else {
            showSearchResults(wordid);
        }
    }

    private void showOriginalMenu() {
        mRecyclerView_Top.setVisibility(View.VISIBLE);
        // leftAdapter may not be created yet, in which case only the top list is shown again.
        if (leftAdapter != null) leftAdapter.setRightRecyclerView(0);


    }

    private LeftAdapter leftAdapter;


}

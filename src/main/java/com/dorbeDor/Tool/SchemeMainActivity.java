/*
 * Handles ACTION_VIEW deep links by reading targetUrl, p_id and sub_id from the intent extras, or
 * from the data URI's query when there are no extras. The first matching case wins: both p_id and
 * sub_id open a job detail dialog, and a targetUrl either opens the list screen after a delay or
 * goes to openView. Otherwise the raw URI goes to openView, and with none of these the activity
 * finishes. Each navigation first passes through getkey, which runs Api_Sign for logged-in users
 * and continues on every outcome. finish() is overridden to start Activity_Home when no main
 * context exists, unless openBrowser is set.
 */
package com.dorbeDor.Tool;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.dorbeDor.More.Activity_More_RecycleView;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Sign;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.global;

public class SchemeMainActivity extends BaseActivity {

    private String uri = "";
    private String targetUrl = null;
    private String pid = null;
    private String job_id = null;
    /**
     * Set only after the external-link path has already started Activity_Home with the URL, so
     * finish() does not start it a second time.
     */
    boolean openBrowser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalish);
        findViewById(R.id.IV_Loading).setVisibility(View.GONE);
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action)) {
            Bundle b = intent.getExtras();
            Bundle newExtras = new Bundle();

            // Query parameters are copied only when there are no extras. For example, a link with
            // query p_id=5&sub_id=7 and no extras yields pid "5" and job_id "7". When extras exist
            // they are used exclusively.
            if (b == null && data != null) {

                for (String key : data.getQueryParameterNames()) {
                    newExtras.putString(key, data.getQueryParameter(key));

                    if (global.isTesting)
                        Log.e("yabelove", "newExtras " + key + ": " + data.getQueryParameter(key));
                }
            }
            if (b != null || data != null) {
                // With no data URI, uri becomes null, so the raw-URI branch below is skipped.
                uri = data == null ? null : data.toString();
                if (b != null) {
                    targetUrl = b.getString("targetUrl", null);
                    pid = b.getString("p_id", null);
                    job_id = b.getString("sub_id", null);
                } else {
                    targetUrl = newExtras.getString("targetUrl", null);
                    pid = newExtras.getString("p_id", null);
                    job_id = newExtras.getString("sub_id", null);
                }

                // Both ids are required; one alone falls through to the targetUrl check.
                if (pid != null && job_id != null) {
                    getkey(new Scheme() {
                        @Override
                        public void getKey_OK() {
                            new Dialog_Search_Result_Deatil(SchemeMainActivity.this, pid, job_id, "", false) {
                                @Override
                                public void close_Dialog() {
                                    // Closing the detail dialog ends this activity, which goes
                                    // through the overridden finish().
                                    SchemeMainActivity.this.finish();
                                }

                                @Override
                                public void notifyDataSetChanging(String s, boolean b) {

                                }
                            }.show();
                        }
                    });
                } else if (targetUrl != null) {
                    getkey(new Scheme() {
                        @Override
                        public void getKey_OK() {
                            // This is a substring match anywhere in the URL.
                            if (targetUrl.contains("push_job.asp")) {
                                Intent intent = new Intent(SchemeMainActivity.this, Activity_Home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent = new Intent(SchemeMainActivity.this, Activity_More_RecycleView.class).putExtra("itemType", 1);
                                // The list screen is started 500 ms later, while finish() below
                                // runs at once. The delayed start therefore comes after this
                                // activity has begun finishing, and after finish() may already
                                // have started Activity_Home.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(SchemeMainActivity.this, Activity_More_RecycleView.class);
                                        intent.putExtra("itemType", 1);
                                        startActivity(intent);
                                    }
                                }, 500);

                                finish();
                            } else {
                                openView(targetUrl);
                            }
                        }
                    });

                } else if (uri != null) {
                    getkey(new Scheme() {
                        @Override
                        public void getKey_OK() {
                            openView(uri);
                        }
                    });

                } else {
                    finish();
                }
            }
        }
        if (intent.getExtras() != null) {
            intent.getExtras().clear();
        }
    }

    private void openView(String url) {

        // URLs whose host passes isJobsiteHost open through open_browser_webview, and its
        // openBrowserMethod override finishes this activity after the default behaviour.
        if (open_browser_webview.isJobsiteHost(Uri.parse(url).getHost())) {
            new open_browser_webview(SchemeMainActivity.this, url) {
                @Override
                protected void openBrowserMethod() {
                    super.openBrowserMethod();
                    SchemeMainActivity.this.finish();
                }
            };


        } else {
            Dialog_B dialog_b = new Dialog_B(SchemeMainActivity.this) {
                @Override
                protected void ok_BtnkListener() {
                    super.ok_BtnkListener();
                    // With no main context, the URL travels to Activity_Home as extras ("msg" plus
                    // "openBrowserUrl"), and openBrowser is set so finish() does not start
                    // Activity_Home again. Otherwise the URL goes straight to an ACTION_VIEW
                    // intent.
                    if (!AppManager.haveMainContext()) {
                        SchemeMainActivity.this.openBrowser = true;
                        Intent intent = new Intent(SchemeMainActivity.this, Activity_Home.class);
                        intent.putExtra("msg", "openBrowserUrl");
                        intent.putExtra("openBrowserUrl", url);
                        SchemeMainActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        SchemeMainActivity.this.startActivity(intent);
                    }
                    SchemeMainActivity.this.finish();
                }

                @Override
                protected void cancal_BtnListener() {
                    super.cancal_BtnListener();
                    // Declining the external link still ends the activity, through the overridden
                    // finish().
                    SchemeMainActivity.this.finish();
                }
            };
            dialog_b.setMessage("離開「yes123找工作」?");
            dialog_b.setMessage2("此頁面正嘗試在「yes123找工作」以外開啟網頁，確定要開啟嗎？");
            dialog_b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
            // Shows both buttons so the user can confirm or decline.
            dialog_b.openTwo(true);
            dialog_b.show();
        }
    }


    /**
     * Callback used to continue navigation once getkey has finished.
     */
    interface Scheme {
        void getKey_OK();
    }

    /**
     * Every Post_method outcome, including timeouts and no connection, calls getKey_OK, so
     * navigation never waits on a successful sign-in. A user who is not logged in skips the
     * request entirely.
     */
    private void getkey(Scheme scheme) {
        if (global.CheckLogin(SchemeMainActivity.this)) {
            Post_method post_method = new Post_method() {
                @Override
                public void method_OK(String json) {
                    scheme.getKey_OK();
                }

                @Override
                public void method_Timeout_OK() {
                    scheme.getKey_OK();
                }

                @Override
                public void method_Timeout_Cancel() {
                    scheme.getKey_OK();
                }

                @Override
                public void method_notConnection() {
                    scheme.getKey_OK();
                }
            };
            // The callbacks are handed to the Api_Sign constructor, and the instance is not kept.
            new Api_Sign(SchemeMainActivity.this, post_method);
        } else {
            scheme.getKey_OK();
        }
    }

    @Override
    public void finish() {
        // For example, a deep link opened with the app not running and no browser hand-off brings
        // up Activity_Home, clearing anything above it, before this activity closes.
        if (!openBrowser && !AppManager.haveMainContext()) {
            Intent intent = new Intent(SchemeMainActivity.this, Activity_Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
        // Zero animation ids remove the exit transition of this short-lived screen.
        overridePendingTransition(0, 0);
    }


}

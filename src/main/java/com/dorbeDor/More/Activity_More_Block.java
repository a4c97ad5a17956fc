/*
 * Maintains a server-side list of blocked company names. On create it shows the loading view and
 * posts action "list" to the blocklist endpoint, then turns each non-empty compname in the reply
 * into a BlockList row shown through BlockAdapter, along with a count label. Rows the user checks
 * are removed with one "pnamedel" request each, and text typed in the field is added with
 * "pnameadd". Each success also updates the local DBUtilityIMList flag for that name and reloads
 * the list through refreshScreen. The field lists is shared by the adapter, the clear and cancel
 * handlers and refreshScreen, and is replaced on every reload.
 */
package com.dorbeDor.More;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_More_Block extends BaseActivity {

    ListView LV;
    EditText ET;
    BlockAdapter BA;
    /**
     * Each successful load replaces this list, and the checkboxes write isCancel straight onto its
     * items, so any checks are lost on reload.
     */
    ArrayList<BlockList> lists;
    ImageView IV_Status, IV_Business;
    LayoutInflater mInflater;
    /**
     * Counts failed delete replies within one postCancel batch so the loading view is stopped and
     * the retry dialog opened only for the first failure; it is reset to 0 when each batch starts.
     */
    int first = 0;
    View_Loading VL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_block);

        VL = new View_Loading(this);

        lists = new ArrayList<BlockList>();
        LV = (ListView) findViewById(R.id.LV);
        // The inflater comes from the application context and is used by BlockAdapter to build
        // every row.
        mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.IV_Clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear unchecks every row by resetting isCancel on the model; the adapter then
                // redraws the checkboxes from those flags.
                for (BlockList l : lists)
                    l.isCancel = false;

                BA.notifyDataSetChanged();
            }
        });

        findViewById(R.id.IV_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postCancel();
            }
        });

        ET = (EditText) findViewById(R.id.ET_Block);

        findViewById(R.id.TV_Block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty field is posted; whitespace-only text still passes this check.
                if (ET.getEditableText().toString().length() > 0)
                    postBlock();
            }
        });

        // The loading view stays up until refreshScreen's reply stops it.
        VL.start();
        refreshScreen();
    }

    /**
     * Posts action "list" to ServerIP + "blocklist". On timeout-retry it calls itself again; on
     * timeout-cancel or no connection it closes the screen.
     */
    private void refreshScreen() {
        Post_method m = new Post_method() {
            @Override
            public void method_Timeout_OK() {
                // 逾時重試
                refreshScreen();
            }

            @Override
            public void method_Timeout_Cancel() {
                // 逾時取消
                finish();
            }

            @Override
            public void method_notConnection() {
                // 沒網路離開
                finish();
            }

            @Override
            public void method_OK(String result) {
                VL.stop();
                // A fresh list is built here, so if parsing throws partway, the rows parsed before
                // the error are still shown.
                lists = new ArrayList<BlockList>();

                try {
                    // Example: {"blockList":[{"compname":"A"},{"compname":""}]} yields one row,
                    // "A", and the count label is built with 1.
                    JSONArray array = new JSONObject(result).getJSONArray("blockList");
                    for (int i = 0; i < array.length(); i++) {
                        // getString throws when compname is missing, which ends the loop through
                        // the catch below.
                        String comp = array.getJSONObject(i).getString("compname");
                        if (comp == null || "".equals(comp))
                            continue;

                        BlockList list = new BlockList();
                        list.company = comp;
                        lists.add(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is created on every load, so rows never carry check state over
                // from an earlier list.
                BA = new BlockAdapter(lists);
                LV.setAdapter(BA);
                BA.notifyDataSetChanged();

                // The count text is the number of rows placed between two string resources.
                String msg = getString(R.string.GoodJob_More_Block_Count1) +
                        String.valueOf(lists.size()) +
                        getString(R.string.GoodJob_More_Block_Count2);
                ((TextView) findViewById(R.id.TV_Count)).setText(msg);
            }
        };


        JSONObject json = new JSONObject();
        try {
            json.put("action", "list");
            new PostJsonApi(Activity_More_Block.this, global.ServerIP + "blocklist", json, m).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one delete per checked row. The shared callback's timeout-retry re-runs the whole
     * batch, which resends every row that is still checked.
     */
    private void postCancel() {
        Post_method m = new Post_method() {
            @Override
            public void method_Timeout_OK() {
                postCancel();
            }

            @Override
            public void method_Timeout_Cancel() {
            }

            @Override
            public void method_notConnection() {
            }

            @Override
            public void method_OK(String result) {
            }
        };

        // The counter is reset before sending so that only the first failure of this batch reacts.
        first = 0;
        // The loading view is started once if any row is checked; with nothing checked, no request
        // is sent and no loading is shown.
        for (final BlockList l : lists) {
            if (l.isCancel) {
                VL.start();
                break;
            }
        }

        // Requests are sent back to back for every checked row without waiting for earlier
        // replies.
        for (final BlockList l : lists) {
            if (l.isCancel) {
                JSONObject json = new JSONObject();
                try {
                    json.put("action", "pnamedel");
                    json.put("p_name", l.company);

                    // onPostExecute is overridden so each reply is sorted here using PostJsonApi's
                    // isTimeout and isConnection checks.
                    new PostJsonApi(Activity_More_Block.this, global.ServerIP + "blocklist", json, m) {
                        @Override
                        protected void onPostExecute(String result) {
                            if (isTimeout(result)) {
                                first++;
                                VL.stop();
                                // Later timeouts in the same batch only bump the counter, so just
                                // one retry dialog appears.
                                if (first == 1)
                                    showRepeatDialog();
                            } else if (isConnection(result)) {
                                if (++first == 1) VL.stop();
                            } else {
                                if (global.isTesting)
                                    Log.d("yabe.More_Block", "result + " + result);

                                // On success the local flag for this company is set to 0 and the
                                // list is reloaded, so a batch of n successes triggers n reloads.
                                DBUtilityIMList db = new DBUtilityIMList(Activity_More_Block.this);
                                db.setIsBlockEP(0, l.company);
                                refreshScreen();
                            }

                        }
                    }.execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Adds the typed name to the block list. A timeout-retry calls this method again, which
     * rereads the field rather than reusing p_name.
     */
    private void postBlock() {

        final String p_name = ET.getEditableText().toString();

        Post_method m = new Post_method() {
            @Override
            public void method_Timeout_OK() {
                postBlock();
            }

            @Override
            public void method_Timeout_Cancel() {
                VL.stop();
            }

            @Override
            public void method_notConnection() {
                VL.stop();
            }

            @Override
            public void method_OK(String result) {
                VL.stop();

                try {
                    JSONObject m = new JSONObject(result);
                    // Status is compared as the string "200"; a reply without status throws, and
                    // it is only logged because the loading view has already stopped.
                    if (m.getString("status").equals("200")) {
                        ET.setText("");
                        new hideIME(Activity_More_Block.this);

                        DBUtilityIMList db = new DBUtilityIMList(Activity_More_Block.this);
                        // The local flag is set to 1 for the exact text that was sent, before the
                        // list reloads.
                        db.setIsBlockEP(1, p_name);
                        refreshScreen();
                    } else {
                        // Any other status shows the server's msg in a dialog whose positive
                        // button just dismisses it.
                        Dialog_B DB = new Dialog_B(Activity_More_Block.this) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                dismiss();
                            }
                        };

                        DB.setMessage(m.getString("msg"));
                        DB.setPositiveText("確認");
                        // An alpha of 178 out of 255 gives a black backdrop at about 70% opacity.
                        DB.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        DB.openTwo(false);
                        DB.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        VL.start();
        JSONObject json = new JSONObject();
        try {
            json.put("action", "pnameadd");
            json.put("p_name", p_name);
            new PostJsonApi(Activity_More_Block.this, global.ServerIP + "blocklist", json, m).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Row model; isCancel marks a company the user has checked for removal.
     */
    class BlockList {
        boolean isCancel = false;
        String company;
    }

    class BlockAdapter extends ArrayAdapter<BlockList> {

        public BlockAdapter(List<BlockList> tDatas) {
            // 初始化父類別實作
            super(Activity_More_Block.this, 0, tDatas);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is skipped instead of being passed to the superclass.
            if (observer != null)
                super.unregisterDataSetObserver(observer);
        }

        //實作getView()
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BlockList tmpObject = getItem(position);
            // Every call inflates a new row and ignores convertView, so each row view gets its own
            // listener bound to its item.
            convertView = mInflater.inflate(R.layout.listview_block, parent, false);

            TextView TV = (TextView) convertView.findViewById(R.id.TV);
            TV.setText(tmpObject.company);

            CheckBox CB = (CheckBox) convertView.findViewById(R.id.CB);
            // The stored state is set before the listener is attached, so restoring it does not
            // write back to the model.
            CB.setChecked(tmpObject.isCancel);

            CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    tmpObject.isCancel = isChecked;
                }
            });

            return convertView;
        }

    }
}

/*
 * Supplies the JSON lists for six pickers: work modes, job kinds, three kinds of location and
 * schools. Each getter first reads a file of a fixed name from the app's internal files directory
 * and, if that yields nothing, falls back to a bundled asset. getJsonAssets regroups flat asset
 * rows into the level_1_name/list_2 shape. Errors in either reader are printed and give an empty
 * string, so a getter returns "" when both sources fail.
 */
package com.dorbeDor.global;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SP_Json_data {
    Context mContext;

    public SP_Json_data(Context context) {
        super();
        mContext = context;
    }

    /**
     * 上班型態
     */
    public String getWork_mode() {
        String jsonContent = getJsonFile("w_code.json");
        // A missing or empty file gives "", so the asset is used; a non-empty file is returned
        // as-is without being parsed or checked.
        if (jsonContent != null && jsonContent.length() > 0) {
            return jsonContent;
        } else {
            return getJsonAssets("work_mode.json");
        }
    }

    /**
     * 工作性質
     */
    public String getJob_mode() {
        String jsonContent = getJsonFile("j_code.json");
        if (jsonContent != null && jsonContent.length() > 0) {
            return jsonContent;
        } else {
            return getJsonAssets("job_mode.json");
        }
    }

    /**
     * 工作地點(外部區域)
     */
    public String getLocation_ex() {
        String jsonContent = getJsonFile("z_code.json");
        if (jsonContent != null && jsonContent.length() > 0) {
            return jsonContent;
        } else {
            return getJsonAssets("location_ex.json");
        }
    }

    /**
     * 工作地點(捷運)
     */
    public String getLocation_metro() {
        String jsonContent = getJsonFile("metro_code.json");
        if (jsonContent != null && jsonContent.length() > 0) {
            return jsonContent;
        } else {
            return getJsonAssets("location_metro.json");
        }
    }

    /**
     * 工作地點(景點)
     */
    public String getLocation_park() {
        String jsonContent = getJsonFile("park.json");
        if (jsonContent != null && jsonContent.length() > 0) {
            return jsonContent;
        } else {
            return getJsonAssets("location_park.json");
        }
    }

    /**
     * 學校名稱
     */
    public String getSchool_location() {
        String jsonContent = getJsonFile("school_code.json");
        if (jsonContent != null && jsonContent.length() > 0) {
            return jsonContent;
        } else {
            return getJsonAssets("location_school.json");
        }
    }

    /**
     * 取 assets內 json 檔的 listObj 字串
     *
     * @param sFileName assets 內的檔名
     * @return listObj 字串，失敗時為空字串
     */
    private String getJsonAssets(String sFileName) {
        // 失敗時回傳的預設值
        String sJsonAssets = "";
        // The asset must be a JSON object with a "listObj" key; only that value (grouped when its rows are flat) is returned, while
        // the file branch returns the whole file content.
        try {
            StringBuilder result = new StringBuilder("");

            // 讀取 Asset(sFileName) 檔案
            InputStream input = mContext.getAssets().open(sFileName);

            // 利用BufferedReader將ＪＳＯＮ轉換成字串
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(input, "UTF-8"));
            String line;
            // readLine drops line breaks, so asset lines are joined with nothing between them,
            // which JSON tolerates outside string values.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            // 關閉流
            reader.close();

            // 處理字串為JSON物件
            JSONObject data = new JSONObject(result.toString());
            // work_mode.json and job_mode.json hold flat rows (the older pickers read them so); the callers of these
            // getters take the downloaded lists' shape: rows grouped by level_1_name under list_2.
            JSONArray rows = data.getJSONArray("listObj"), groups = new JSONArray();
            // Grouping example: rows with level_1_name A, A, B give
            // [{level_1_name:A,list_2:[row1,row2]},{level_1_name:B,list_2:[row3]}]; only
            // neighbouring rows merge, so A, B, A yields three groups.
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i), last = groups.length() > 0 ? groups.getJSONObject(groups.length() - 1) : null;
                // A row that already carries list_2 means the asset is already grouped; the raw
                // listObj string is returned and any groups built so far are discarded.
                if (row.has("list_2")) return data.getString("listObj");
                // A row lacking level_1_name throws JSONException, which makes the method return
                // "".
                if (last == null || !last.getString("level_1_name").equals(row.getString("level_1_name")))
                    groups.put(last = new JSONObject().put("level_1_name", row.getString("level_1_name")).put("list_2", new JSONArray()));
                last.getJSONArray("list_2").put(row);
            }
            // An empty listObj array gives "[]".
            return groups.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sJsonAssets;
    }

    /**
     * 取 app 內部檔案目錄中的 json 字串
     *
     * @param sFileName 檔名
     * @return 檔案內容，檔案不存在時為空字串
     */
    private String getJsonFile(String sFileName) {
        // json檔內容
        String sJsonFile = "";

        // Java檔案操作
        BufferedReader reader = null;
        // Resolved under getFilesDir(), the app's internal storage, not the assets folder.
        File jsonFile = new File(mContext.getFilesDir(), sFileName);

        // 先確認有無檔案
        if (jsonFile.exists()) {
            try {
                reader = new BufferedReader(new FileReader(jsonFile));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are concatenated without separators, and each += copies the whole
                    // content read so far.
                    sJsonFile += line;
                }
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // Stays "" when the file does not exist, which makes the caller fall back to the asset.
        return sJsonFile;
    }
}

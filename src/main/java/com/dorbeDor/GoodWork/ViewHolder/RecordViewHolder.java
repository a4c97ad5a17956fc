/*
 * Caches the views of one record row so the adapter can bind text and attach listeners without
 * calling findViewById on every bind. The row has a container, date, company, job title,
 * department, and read date with its icon, plus block and delete icons.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;

public class RecordViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout LL;
    public TextView TV_Date;
    public TextView TV_Company;
    public TextView TV_JobName;
    public TextView TV_Department;
    public ImageView IV_Block;
    public ImageView IV_Delete;
    public TextView TV_ReadDate;
    public ImageView IV_ReadDate;

    public RecordViewHolder(View itemView) {
        super(itemView);
        LL = itemView.findViewById(R.id.LL);
        TV_Date = itemView.findViewById(R.id.TV_Date);
        // TV_Company is looked up under the id TV_CompanyName, so field names and layout ids do
        // not always match here.
        TV_Company = itemView.findViewById(R.id.TV_CompanyName);
        TV_JobName = itemView.findViewById(R.id.TV_JobName);
        TV_Department = itemView.findViewById(R.id.TV_Department);
        IV_Block = itemView.findViewById(R.id.IV_Block);
        IV_Delete = itemView.findViewById(R.id.IV_Delete);
        TV_ReadDate = itemView.findViewById(R.id.TV_ReadDate);
        IV_ReadDate = itemView.findViewById(R.id.IV_ReadDate);
    }
}

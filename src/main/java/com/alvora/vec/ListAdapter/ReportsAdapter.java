/*
 * Adapts a list of reports for a list view, showing each report's notes as the title, its VIN as
 * the subtitle and a ready image only for reports marked ready. Callers fill or replace the public
 * reportes list directly; the adapter starts with an empty one.
 */
package com.alvora.vec.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvora.vec.R;
import com.alvora.vec.models.Report;

import java.util.ArrayList;

public class ReportsAdapter extends BaseAdapter {

    public ArrayList<Report> reportes;
    public Context context;

    public ReportsAdapter(Context context) {
        reportes = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return reportes.size();
    }

    @Override
    public Report getItem(int i) {
        return reportes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All ids are 0, so rows are told apart by position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call and the recycled view argument is ignored.
        View v = inflater.inflate(R.layout.item_reportcar, viewGroup, false);
        TextView txtTitle = (TextView)v.findViewById(R.id.txtTitle);
        TextView txtSubTitle = (TextView)v.findViewById(R.id.txtSubTitle);
        ImageView imgReady = (ImageView)v.findViewById(R.id.imgReady);
        Report report = getItem(i);
        txtTitle.setText(report.notes);
        txtSubTitle.setText(report.VIN);
        if(report.ready){
            imgReady.setVisibility(View.VISIBLE);
        }else {
            imgReady.setVisibility(View.GONE);
        }
        return v;
    }
}

/*
 * Shows a list of decree records in a RecyclerView, one inflated decrease_item_layout row per
 * DecreesModel. onBindViewHolder copies each model's fields into the row's text views. It also
 * sets two icon labels in a font loaded from resources, and wires the row's two tappable layouts
 * to the OnQuestionClick callback with the row's position. The adapter holds a reference to the
 * list it was given, not a copy, so clear and refresh empty the caller's list too.
 */
package com.ralrizo.apps.smcportal.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.apps.smcportal.Models.DecreesModel;
import com.ralrizo.apps.smcportal.R;

import java.util.List;

public class DecreaseAdapter extends RecyclerView.Adapter<DecreaseAdapter.MyViewHolder> {
    private Context context;
    private List<DecreesModel> decreesModels;
    /**
     * Receives row taps; only the three-argument constructor assigns it, so with the two-argument
     * constructor it stays null.
     */
    OnQuestionClick onQuestionClick;
    /**
     * Reassigned from R.font.maghraby on every bind and then applied to both icon labels of that
     * row.
     */
    Typeface typeface;



    /**
     * Both methods get the adapter position the row had when it was bound: onItemClick for taps on
     * btn, onReportClick for taps on reportLin.
     */
    public interface OnQuestionClick {
        void onItemClick(int pos);
        void onReportClick(int pos);
    }


    public DecreaseAdapter(Context context, List<DecreesModel> decreesModels,OnQuestionClick onQuestionClick) {
        this.context = context;
        this.decreesModels = decreesModels;
        this.onQuestionClick =onQuestionClick;

    }

    public DecreaseAdapter(Context context, List<DecreesModel> decreesModels) {
        this.context = context;
        this.decreesModels = decreesModels;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView decreaseNum, decreaseDate, symptom
                , procedure, destination, cost ,codeActivateTv,surveyIcon,reportIcon,surveyTv;
        LinearLayout btn,reportLin;


        public MyViewHolder(View view) {
            super(view);
            reportLin  = view.findViewById(R.id.reportLin);
            decreaseNum = view.findViewById(R.id.decreaseNum);
            decreaseDate = view.findViewById(R.id.decreaseDate);
            symptom = view.findViewById(R.id.symptom);
            procedure = view.findViewById(R.id.procedure);
            destination = view.findViewById(R.id.destination);
            cost = view.findViewById(R.id.cost);
            btn = view.findViewById(R.id.btn);
            codeActivateTv = view.findViewById(R.id.codeActivateTv);
            surveyIcon = view.findViewById(R.id.surveyIcon);
            reportIcon = view.findViewById(R.id.reportIcon);
            surveyTv = view.findViewById(R.id.surveyTv);

        }
    }




    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.decrease_item_layout, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Keeps only the text before the first dot of the id's string form, so "123.0" shows
        // "123"; an id with no dot is shown whole.
        String[] decree = decreesModels.get(position).getDecreeid().toString().split("\\.");
        String decreeNum = decree[0];
        holder.decreaseNum.setText(decreeNum);
        holder.decreaseDate.setText(decreesModels.get(position).getDecreedate());
        holder.symptom.setText(decreesModels.get(position).getDiagnosisarabicname());
        holder.procedure.setText(decreesModels.get(position).getProcedurearabicname());
        holder.destination.setText(decreesModels.get(position).getHospitalarabicname());
        holder.cost.setText(String.valueOf(decreesModels.get(position).getCost()));
        holder.codeActivateTv.setText(decreesModels.get(position).getSmscode());

        typeface  = ResourcesCompat.getFont(context,R.font.maghraby);

        holder.surveyIcon.setText(context.getString(R.string.survey_icon));
        holder.surveyIcon.setTypeface(typeface);
        holder.reportIcon.setText(context.getString(R.string.report_icon));
        holder.reportIcon.setTypeface(typeface);

        // A non-null survey id selects the show_survey label, and a null one selects questionnait;
        // both branches set the text so a recycled row never keeps the other label.
        if(decreesModels.get(position).getSurveyid()!=null){
            holder.surveyTv.setText(context.getString(R.string.show_survey));
        }else{
            holder.surveyTv.setText(context.getString(R.string.questionnait));
        }

        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound, not a value looked up at
                // tap time.
                onQuestionClick.onItemClick(position);
            }
        });
        holder.reportLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuestionClick.onReportClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return decreesModels.size();
    }

    /**
     * Empties the backing list without calling notifyDataSetChanged.
     */
    public void clear() {

    decreesModels.clear();

    }

    /**
     * Empties the backing list and then notifies the RecyclerView, so the displayed rows disappear
     * at once.
     */
    public void refresh(){
        decreesModels.clear();
        this.notifyDataSetChanged();
    }



}

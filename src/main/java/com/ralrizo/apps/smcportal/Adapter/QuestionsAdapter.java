/*
 * Lists question-and-answer entries with like and dislike controls in a RecyclerView. Each bind
 * fills the question, answer, vote counts and modification date. It then reads the stored votes
 * from SessionManager to decide which icon is active and whether voting is still allowed. Tapping
 * an icon for a question with no stored vote calls the OnClickListener, marks that icon active and
 * disables both icons, so a row takes one vote per display. Stored votes are keyed by the question
 * id as a string, with true for a like and false for a dislike.
 */
package com.ralrizo.apps.smcportal.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.apps.smcportal.Models.QuestionModel;
import com.ralrizo.apps.smcportal.Preferences.SessionManager;
import com.ralrizo.apps.smcportal.R;

import java.util.HashMap;
import java.util.List;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.MyViewHolder> {
    private Context context;
    private List<QuestionModel> mainQuestion;
    SessionManager sessionManager;
    /**
     * Each holds the position last passed to onLikeClick or onDisLikeClick; -1 means no such vote
     * has gone through this adapter yet.
     */
    int likePos = -1 , disLikePos = -1;
    public   interface OnClickListener{
        void onLikeClick(int position);
        void onDisLikeClick(int position);
    }
    private OnClickListener onClickListener;
    /**
     * Maps question id string to vote, true for a like and false for a dislike. It is replaced by
     * the session's map on each bind and on each tap.
     */
    HashMap<String, Boolean> likeModels = new HashMap<>();

    public QuestionsAdapter(Context context, List<QuestionModel> mainQuestion,OnClickListener onClickListener) {
        this.context = context;
        this.mainQuestion = mainQuestion;
        this.onClickListener = onClickListener ;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView questionTv, answerTv, dislikeCountTv, likeCountTv ,  modifyDate;
        ImageView dislike_img , like_img;


        public MyViewHolder(View view) {
            super(view);
            questionTv = view.findViewById(R.id.questionTv);
            answerTv = view.findViewById(R.id.answerTv);
            dislikeCountTv = view.findViewById(R.id.dislikeCountTv);
            likeCountTv = view.findViewById(R.id.likeCountTv);
            dislike_img = view.findViewById(R.id.dislike_img);
            like_img = view.findViewById(R.id.like_img);
            modifyDate = view.findViewById(R.id.modifyDate);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.question_layout, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A new SessionManager is made on every bind. The click listeners use whichever instance
        // the field holds when they run.
        sessionManager = new SessionManager(context);

        holder.questionTv.setText(mainQuestion.get(position).getQuestion());
        holder.answerTv.setText(mainQuestion.get(position).getAnswer());
        // A null count shows as "0" rather than leaving a recycled row's old count in place.
        if (mainQuestion.get(position).getRateup() !=  null  ){
            holder.likeCountTv.setText(String.valueOf(mainQuestion.get(position).getRateup()));
        }else {
            holder.likeCountTv.setText("0");
        }

        if (mainQuestion.get(position).getRatedown() !=  null  ){
            holder.dislikeCountTv.setText(String.valueOf(mainQuestion.get(position).getRatedown()));
        }else {
            holder.dislikeCountTv.setText("0");
        }

        // Only the text before the first "T" is shown, so "AT B" displays "A". Without a "T",
        // modifyDate is emptied, so a recycled row shows no other question's date.
        if (mainQuestion.get(position).getMODDATE() != null   &&  mainQuestion.get(position).getMODDATE().contains("T")  ){
            String date = mainQuestion.get(position).getMODDATE().split("T")[0];
            holder.modifyDate.setText(context.getString(R.string.modif_date)+ " "+date);
        }else {
            holder.modifyDate.setText("");
        }

       holder.like_img.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               // Stored votes are reread at tap time, so a vote saved after this row was bound
               // still blocks a second one. For an already-voted question the tap only disables
               // both icons.
               likeModels.clear();
               likeModels = sessionManager.getLikes();
               if (likeModels.containsKey(mainQuestion.get(position).getId().toString() ) ){
                   holder.like_img.setEnabled(false);
                   holder.dislike_img.setEnabled(false);
               }else{
                   Log.e("posssss"," "+position);
                   // Records the position and sends the like. It then shows the active like icon
                   // and disables both icons so this row cannot vote again.
                   likePos = position;
                   onClickListener.onLikeClick(position) ;
                   holder.like_img.setImageResource(R.drawable.active_like);
                   holder.like_img.setEnabled(false);
                   holder.dislike_img.setEnabled(false);
               }




           }
       });

       holder.dislike_img.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               likeModels.clear();
               likeModels = sessionManager.getLikes();
               if (likeModels.containsKey(mainQuestion.get(position).getId().toString() )){
                   holder.like_img.setEnabled(false);
                   holder.dislike_img.setEnabled(false);
               }else{
                   // Sends the dislike, records its position, then shows the active dislike icon
                   // and disables both icons.
                   onClickListener.onDisLikeClick(position) ;
                   disLikePos = position;
                   holder.dislike_img.setImageResource(R.drawable.active_dislike);
                   holder.like_img.setEnabled(false);
                   holder.dislike_img.setEnabled(false);
               }

           }
       });

        // This row's status decides whether inactive icons are drawn. "y" (its vote was just sent)
        // keeps the icons the view already has; any other resets a recycled row's icons.
        if (mainQuestion.get(position).getStatus().equals("y")){

        }else {
            holder.like_img.setImageResource(R.drawable.inactive_like);
            holder.dislike_img.setImageResource(R.drawable.inactive_dislike);
        }

        // Restore the stored vote for this question, if any
        likeModels.clear();
        likeModels = sessionManager.getLikes();
        // Enabled state is only changed when the stored map is non-null and non-empty; otherwise
        // the icons keep whatever state the view already had.
        if (likeModels != null ){
            if (likeModels.size() > 0){
                if (likeModels.containsKey(mainQuestion.get(position).getId().toString() )){
                    holder.like_img.setEnabled(false);
                    holder.dislike_img.setEnabled(false);
                    // The stored Boolean picks the icon: true lights the like icon, and false
                    // lights the dislike icon.
                    if (likeModels.get(mainQuestion.get(position).getId().toString() )){
                        holder.like_img.setImageResource(R.drawable.active_like);
                    }else {
                        holder.dislike_img.setImageResource(R.drawable.active_dislike);
                    }
                }else {
                    // With no stored vote for this question, both icons are re-enabled, undoing a
                    // disabled state a recycled row may carry.
                    holder.like_img.setEnabled(true);
                    holder.dislike_img.setEnabled(true);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return mainQuestion.size();
    }

    /**
     * Empties the caller's list and notifies the RecyclerView, which then shows no rows.
     */
    public void clear() {

        mainQuestion.clear();
        notifyDataSetChanged();

    }



}

/*
 * Screen that lists questions, filters them by category and text, loads further pages on scroll
 * and lets the user vote like or dislike. onCreate wires everything to a view model: categories
 * are requested first, and their arrival fills the spinner and requests page 1 of all questions.
 * The search button and reaching the list bottom request more pages, and each non-empty response
 * is appended to one shared list that backs the adapter. A vote click stores its position, id and
 * kind in fields. The vote-result observer later reads those fields to set the question's status
 * and record the vote in session preferences.
 */
package com.ralrizo.apps.smcportal.UI;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.apps.smcportal.Adapter.QuestionsAdapter;
import com.ralrizo.apps.smcportal.Models.CategoriesModel;
import com.ralrizo.apps.smcportal.Models.MainQuestion;
import com.ralrizo.apps.smcportal.Models.QuestionModel;
import com.ralrizo.apps.smcportal.Models.ResultModel;
import com.ralrizo.apps.smcportal.Preferences.SessionManager;
import com.ralrizo.apps.smcportal.R;
import com.ralrizo.apps.smcportal.ViewModels.FQViewModel;
import com.ralrizo.apps.smcportal.ViewModels.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FQActivity extends AppCompatActivity
{
    // Views
    Spinner categorySpinner;
    EditText questionET;
    /**
     * Shared by category and question loading; whichever flag arrives last decides visibility.
     */
    ProgressBar pp;
    Button searchBtn;
    RecyclerView questionRec;
    ProgressBar recPP;

    // viewmodel
    FQViewModel fqViewModel;

    // spinner
    List<String> categoryStrings = new ArrayList<>();
    /**
     * Kept in step with categoryStrings but offset by one, because spinner position 0 is a fixed
     * entry with no model behind it.
     */
    List<CategoriesModel> categoriesModels = new ArrayList<>();
    /**
     * 0 means no category filter; it is set when spinner position 0 is chosen and is used for the
     * initial load.
     */
    int categoryID = 0;

    // pagination
    int pageNum = 0;
    /**
     * pageNum is the next page to request: set to 1 on a new search or the initial load, and
     * incremented after each non-empty response. hasNext comes from the latest response and gates
     * scroll loading.
     */
    boolean hasNext = false;

    // recyclerview
    List<QuestionModel> questionModels = new ArrayList<>();
    /**
     * Created when page 1 arrives and reused for later pages; it wraps questionModels itself, so
     * appends show up after a notify.
     */
    QuestionsAdapter questionsAdapter;

    SessionManager sessionManager;
    /**
     * id, likeClicked and pos describe the vote in flight. The click handlers set them and the
     * result observer reads them, so if a second vote is made before the first result arrives, the
     * first result is applied to the second vote's question.
     */
    String id = "";
    boolean likeClicked = false;
    int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_q);

        // initiate views
        categorySpinner = findViewById(R.id.categorySpinner);
        questionET = findViewById(R.id.questionET);
        pp = findViewById(R.id.pp);
        searchBtn = findViewById(R.id.searchBtn);
        questionRec = findViewById(R.id.questionRec);
        recPP = findViewById(R.id.recPP);

        sessionManager = new SessionManager(this);

        // The view model is scoped to this activity. Categories are requested at once; the
        // question list is first loaded from the category observer, not from here.
        fqViewModel = ViewModelProviders.of(FQActivity.this).get(FQViewModel.class);
        fqViewModel.getCategories();

        searchBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideSoftKeyboard(FQActivity.this);
                String question = questionET.getText().toString();
                // Only a leading space is rejected, and the text is otherwise sent untrimmed: "
                // car" shows the warning, while "car " searches for "car ". Scroll paging trims
                // instead.
                if (question.startsWith(" "))
                {
                    new WarningDialog(FQActivity.this).showDialog(getString(R.string.dont_start_q_with_space),false,false);
                }
                else
                {
                    // A new search restarts at page 1 and clears the existing adapter. Because
                    // pageNum is 1 when the response arrives, the response branch builds a new
                    // adapter rather than notifying.
                    pageNum = 1;
                    if (questionsAdapter != null)
                    {
                        questionsAdapter.clear();
                    }
                    fqViewModel.getQuestions(question,categoryID,"",pageNum,true);
                }
            }
        });

        fqViewModel.getCategoryMLD().observe(FQActivity.this, new Observer<Resource<List<CategoriesModel>>>() {
            @Override
            public void onChanged(Resource<List<CategoriesModel>> listResource)
            {
                if (listResource != null)
                {
                    // A non-null message marks a failed request; only the generic error text is
                    // shown, and the message itself is not displayed.
                    if (listResource.message != null)
                    {
                        new ErrorDialog(FQActivity.this).showDialog(getString(R.string.something_went_wrong),false);
                    }
                    else
                    {
                        if (listResource.data != null)
                        {
                            // Both lists are cleared before refilling so a repeated delivery does
                            // not duplicate entries or misalign their indexes.
                            categoriesModels.clear();
                            categoryStrings.clear();
                            categoriesModels.addAll(listResource.data);
                            // The fixed label takes position 0, so spinner position n maps to
                            // categoriesModels index n-1. For example, position 3 maps to index 2.
                            categoryStrings.add("الكل");
                            for (int i = 0; i < listResource.data.size(); i++)
                            {
                                categoryStrings.add(listResource.data.get(i).getName());
                            }
                            ArrayAdapter<String> sAdapter = new ArrayAdapter<>(FQActivity.this,
                                    android.R.layout.simple_spinner_item, categoryStrings);
                            sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            categorySpinner.setAdapter(sAdapter);
                            // The first question load runs only when at least one category came
                            // back: page 1, empty text, category 0.
                            if (categoriesModels != null && categoriesModels.size() > 0)
                            {
                                pageNum = 1;
                                fqViewModel.getQuestions("",0,"",pageNum,true);
                            }
                        }
                    }
                }
            }
        });

        fqViewModel.getCategoryPP().observe(FQActivity.this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean aBoolean)
            {
                if (aBoolean)
                {
                    pp.setVisibility(View.VISIBLE);
                }
                else
                {
                    pp.setVisibility(View.GONE);
                }
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Selecting only updates categoryID; no request is made until the next search or
                // scroll page.
                if (position == 0)
                {
                    categoryID = 0;
                }
                else
                {
                    String theId = categoriesModels.get(position-1).getId().toString();
                    // The id's string form may carry a fraction, such as "12.0". split takes a
                    // regex, so the dot is escaped, and "12.0" becomes ["12","0"], giving 12.
                    if (theId.contains("."))
                    {
                        String[] idsArr = theId.split("\\.");
                        categoryID = Integer.parseInt(idsArr[0]);
                    }
                    else
                    {
                        categoryID = Integer.parseInt(theId);
                    }

                    Log.e("oooo"," " + categoryID);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        fqViewModel.getQuestionMLD().observe(FQActivity.this, new Observer<Resource<MainQuestion>>() {
            @Override
            public void onChanged(Resource<MainQuestion> listResource)
            {
                if (listResource != null)
            {
                if (listResource.message != null)
                {
                    new ErrorDialog(FQActivity.this).showDialog(getString(R.string.something_went_wrong),false);
                }
                else
                {
                    if (listResource.data != null)
                    {
                        // An empty or missing page shows the no-questions warning and leaves
                        // pageNum and hasNext unchanged.
                        if (listResource.data.getQuestions() != null && listResource.data.getQuestions().size() > 0)
                        {
                            questionModels.addAll(listResource.data.getQuestions());
                            hasNext = listResource.data.getHasnext();
                            // Later pages only notify the existing adapter. Page 1, or a later
                            // page with no adapter yet, sets a fresh layout manager and a new
                            // adapter over the same list.
                            if (pageNum > 1 && questionsAdapter != null)
                            {
                                questionsAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                questionRec.setLayoutManager(new LinearLayoutManager(FQActivity.this));
                                questionsAdapter = new QuestionsAdapter(FQActivity.this, questionModels, new QuestionsAdapter.OnClickListener() {
                                    @Override
                                    public void onLikeClick(int position) {
                                        // Position and kind are stored for the result observer,
                                        // which cannot tell which question the result is for.
                                        pos = position;
                                        likeClicked = true;
                                        id = questionModels.get(position).getId().toString();
                                        // The field id keeps the full string, such as "7.0", which
                                        // becomes the session key later. The local int shadows it
                                        // with the whole part, 7, which is sent with the vote.
                                        String[] strings = id.split("\\.");
                                        int id = Integer.parseInt(strings[0]);
                                        fqViewModel.saveVotes(id,1); // 1 => like
                                    }

                                    @Override
                                    public void onDisLikeClick(int position) {
                                        pos = position;
                                        likeClicked = false;
                                        id = questionModels.get(position).getId().toString();
                                        String[] strings = id.split("\\.");
                                        int id = Integer.parseInt(strings[0]);
                                        fqViewModel.saveVotes(id,2); // 2 => Dislike
                                    }
                                });
                                questionRec.setAdapter(questionsAdapter);
                            }
                            // Advances only after a non-empty page: page 1 loads, pageNum becomes
                            // 2, and the next scroll requests page 2.
                            pageNum++;
                        }
                        else
                        {
                            new WarningDialog(FQActivity.this).showDialog(getString(R.string.no_question),false,false);
                        }
                    }
                }
            }
            }
        });

        // Question loading drives the same progress bar as category loading.
        fqViewModel.getQuestionPP().observe(FQActivity.this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean aBoolean)
            {
                if (aBoolean)
                {
                    pp.setVisibility(View.VISIBLE);
                }
                else
                {
                    pp.setVisibility(View.GONE);
                }
            }
        });

        questionRec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once nothing more can scroll downward. Requiring
                // the idle state fires one check when a fling stops, not one per scroll frame.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    // Uses the current text box contents trimmed, which can differ from the text
                    // of the search that started this paging.
                    String question = questionET.getText().toString().trim();
                    // hasNext starts false and is only set by a non-empty response, so no paging
                    // happens before the first page arrives.
                    if (hasNext)
                    {
                        fqViewModel.getQuestions(question,categoryID,"",pageNum,false);
                    }

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        fqViewModel.getResultMLD().observe(FQActivity.this, new Observer<Resource<ResultModel>>() {
            @Override
            public void onChanged(Resource<ResultModel> result)
            {
                if (result != null)
                {
                    // On a request error the voted question is marked "n" and the list is redrawn.
                    // pos always refers to the most recent click.
                    if (result.message != null)
                    {
                        new ErrorDialog(FQActivity.this).showDialog(getString(R.string.something_went_wrong),false);
                        if (questionModels != null)
                        {
                            if (questionModels.size() > 0)
                            {
                                questionModels.get(pos).setStatus("n");
                                if (questionsAdapter != null)
                                {
                                    questionsAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                    }
                    else
                    {
                        if (result.data != null)
                        {
                            String resultCode = result.data.getCode();
                            // The code is compared after lowercasing, so "Success" and "SUCCESS"
                            // both count; any other code falls to the failure branch.
                            if (resultCode.toLowerCase().equals("success")) // success
                            {
                                if (questionModels != null)
                                {
                                    if (questionModels.size() > 0)
                                    {
                                        // The question is marked "y", and the vote is merged into
                                        // the stored map under the full id string: true for like,
                                        // false for dislike. The map is then saved back, so
                                        // earlier votes are kept.
                                        questionModels.get(pos).setStatus("y");
                                        HashMap<String,Boolean> map = new HashMap<>();
                                        if (likeClicked)
                                        {
                                            map.clear();
                                            map = sessionManager.getLikes();
                                            map.put(id, true);
                                            sessionManager.saveLikes(map);
                                        }
                                        else
                                        {
                                            map.clear();
                                            map = sessionManager.getLikes();
                                            map.put(id, false);
                                            sessionManager.saveLikes(map);
                                        }
                                    }
                                }
                            }
                            else // failed
                            {
                                if (questionModels != null)
                                {
                                    if (questionModels.size() > 0)
                                    {
                                        // The server answered with a non-success code, which is
                                        // handled like a request error: status "n" and a redraw.
                                        questionModels.get(pos).setStatus("n");
                                        if (questionsAdapter != null)
                                        {
                                            questionsAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Hides the keyboard only while an input method is accepting text, using the window token of
     * the currently focused view.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),
                    0
            );
        }
    }
}

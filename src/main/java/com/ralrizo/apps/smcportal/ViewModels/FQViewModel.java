/*
 * Backs a questions screen with three requests: loading categories, loading one page of questions
 * filtered by text, category and answer, and submitting a vote. Each request is a repository
 * Single whose outcome is posted as a Resource into a SingleLiveEvent. A request posts true to a
 * progress event first, then false and the value or error message when the Single ends. Category
 * and question loads both report progress on categoryPP, while a vote reports on questionPP and
 * its result on resultMLD. The subscriptions share one CompositeDisposable, cleared in onCleared.
 */
package com.ralrizo.apps.smcportal.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.ralrizo.apps.smcportal.Models.CategoriesModel;
import com.ralrizo.apps.smcportal.Models.MainQuestion;
import com.ralrizo.apps.smcportal.Models.ResultModel;
import com.ralrizo.apps.smcportal.Repositories.FQRepository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

public class FQViewModel extends ViewModel {

    private FQRepository fqRepository;
    private CompositeDisposable disposable;

    /**
     * Category list of the latest getCategories call, or its error message with null data.
     */
    private SingleLiveEvent<Resource<List<CategoriesModel>>> categoryMLD;
    private SingleLiveEvent<Boolean> categoryPP;
    /**
     * Filled by getQuestions with a single MainQuestion per page request.
     */
    private SingleLiveEvent<Resource<MainQuestion>> questionMLD;
    /**
     * Set only by saveVotes; question loads report progress on categoryPP instead.
     */
    private SingleLiveEvent<Boolean> questionPP;

    private SingleLiveEvent<Resource<ResultModel>> resultMLD;

    public FQViewModel() {
        fqRepository = FQRepository.getInstance();
        disposable = new CompositeDisposable();

        categoryMLD = new SingleLiveEvent<>();
        categoryPP = new SingleLiveEvent<>();
        questionMLD = new SingleLiveEvent<>();
        questionPP = new SingleLiveEvent<>();

        resultMLD = new SingleLiveEvent<>();
    }

    // category
    public LiveData<Resource<List<CategoriesModel>>> getCategoryMLD() {
        return categoryMLD;
    }

    public LiveData<Boolean> getCategoryPP() {
        return categoryPP;
    }

    public void getCategories() {
        categoryPP.postValue(true);
        // subscribeWith hands back the observer, a Disposable, so the composite can cancel the
        // request if the ViewModel is cleared.
        disposable.add(
                fqRepository.getCategories()
                        .subscribeWith(new DisposableSingleObserver<List<CategoriesModel>>() {
                            @Override
                            public void onSuccess(List<CategoriesModel> categoriesModels) {
                                categoryPP.postValue(false);
                                categoryMLD.postValue(Resource.success(categoriesModels));
                            }

                            @Override
                            public void onError(Throwable e) {
                                categoryPP.postValue(false);
                                // An error keeps only the message, possibly null, with no data
                                // attached.
                                categoryMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    // question
    public LiveData<Boolean> getQuestionPP() {
        return questionPP;
    }

    public LiveData<Resource<MainQuestion>> getQuestionMLD() {
        return questionMLD;
    }

    public void getQuestions(String question, int categoryID, String answer, int page, boolean firstTime) {
        // Progress for this request is posted on categoryPP, so category and question loads drive
        // the same progress observer.
        categoryPP.postValue(true);
        disposable.add(
                fqRepository.getQuestions(question, categoryID, answer, page)
                        .subscribeWith(new DisposableSingleObserver<MainQuestion>() {
                            @Override
                            public void onSuccess(MainQuestion qus) {
                                categoryPP.postValue(false);
                                questionMLD.postValue(Resource.success(qus));
                            }

                            @Override
                            public void onError(Throwable e) {
                                categoryPP.postValue(false);
                                questionMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    // result
    public LiveData<Resource<ResultModel>> getResultMLD() {
        return resultMLD;
    }

    /**
     * Success and failure both arrive on getResultMLD; both hide the progress shown through
     * getQuestionPP first.
     */
    public void saveVotes(int id, int rateType) {
        questionPP.postValue(true);
        disposable.add(
                fqRepository.saveVotes(id, rateType)
                        .subscribeWith(new DisposableSingleObserver<ResultModel>() {
                            @Override
                            public void onSuccess(ResultModel resultModel) {
                                questionPP.postValue(false);
                                resultMLD.postValue(Resource.success(resultModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                questionPP.postValue(false);
                                resultMLD.postValue(Resource.error(e.getMessage(), null));
                            }
                        })
        );
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear cancels the current subscriptions but keeps the composite usable, so a request
        // added afterwards would still be tracked.
        disposable.clear();
    }
}
